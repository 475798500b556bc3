package com.rallator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.os.Looper;
import android.view.View;

import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.RoleInfo;
import com.rallator.sdk.tools.Helper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;

public class GameLifecycleTest extends SdkTestBase {

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** The role uploads that the server has answered. */
	private static long uploads() {
		// Counts log lines with the upload-success text, so each answered upload adds one.
		return logs("xdsy").stream().filter(m -> m.contains("上传游戏角色信息成功")).count();
	}

	private void press(String id) {
		ShadowDialog.getLatestDialog().findViewById(Helper.getResId(game, id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Dialog offered() {
		Dialog old = ShadowDialog.getLatestDialog();
		sdk().initSdk(game, (c, m) -> events.add("init " + c + " " + m));
		// Comparing with the dialog that was latest before the call waits for a new one, not one
		// left over from earlier.
		await(() -> ShadowDialog.getLatestDialog() != old);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Server 3, level 12 and a name built from the id let each saved field be checked, while type
	 * decides whether the role is uploaded.
	 */
	private RoleInfo role(int type, String id) {
		RoleInfo r = new RoleInfo();
		r.setType(type);
		r.setRoleId(id);
		r.setServerId(3);
		r.setServerName("三区");
		r.setGameRole("剑客" + id);
		r.setRoleLevel(12);
		return r;
	}

	@Test
	public void logoutEndsTheSessionOnlyWhenLoggedIn() {
		sdk().logout(game);
		// Before login, logout only logs the please-log-in message and reports nothing to the
		// game.
		assertTrue(events.isEmpty() && logs("xdsy").contains("(SDK_4.1.0)请先登录帐号>>>>>>"));
		loggedIn();
		sdk().logout(game);
		assertTrue(events.contains("logout"));
		assertNull(XDSdk.mFloatView);
		List<String> tea = logs("TeaAgent");
		// Logout also clears the analytics user id, logged last as setUserUniqueID null.
		assertEquals("setUserUniqueID null", tea.get(tea.size() - 1));
	}

	@Test
	public void rolesAreSavedAndOnlyTheCreatedOneUploaded() {
		String name = loggedIn();
		// Every role is saved to prefs, but only type 42 is uploaded; after r1, r2 (type 43) and
		// r3 there are two uploads, and the server holds r3.
		sdk().setRoleInfo(game, role(42, "r1"));
		assertEquals("r1", prefs.getString("roleId", null));
		assertEquals(3, prefs.getInt("serverId", 0));
		assertEquals("三区", prefs.getString("serverName", null));
		assertEquals("剑客r1", prefs.getString("gameRole", null));
		assertEquals(12, prefs.getInt("roleLevel", 0));
		await(() -> StandInServer.role(name) != null);
		assertTrue(StandInServer.role(name).contains("\"role_id\":\"r1\""));
		sdk().setRoleInfo(game, role(43, "r2"));
		assertEquals("r2", prefs.getString("roleId", null));
		sdk().setRoleInfo(game, role(42, "r3"));
		// Waiting for at least 2 and then asserting exactly 2 shows that r2 added no upload.
		await(() -> uploads() >= 2);
		assertEquals(2, uploads());
		assertTrue(StandInServer.role(name).contains("\"role_id\":\"r3\""));
		// With the server's tokens forgotten, the next upload is refused, and the SDK logs the
		// game out with the expired-login toast.
		StandInServer.forgetTokens();
		sdk().setRoleInfo(game, role(42, "r4"));
		await(() -> events.contains("logout"));
		assertEquals("登录已过期，请重新登录！", toast());
	}

	@Test
	public void exitAsksOnceInitialised() {
		List<String> exits = new ArrayList<>();
		sdk().exitSDK(game, (c, m) -> exits.add(c + " " + m));
		// Before init, exitSDK answers 6 at once without a dialog.
		assertEquals("[6 exit game]", exits.toString());
		loggedIn();
		sdk().exitSDK(game, (c, m) -> exits.add(c + " " + m));
		Dialog d = ShadowDialog.getLatestDialog();
		// Continue closes the dialog without calling back, while exit calls back with 6 and
		// removes the float.
		press("xdsy_exit_continue");
		assertFalse(d.isShowing());
		assertEquals(1, exits.size());
		sdk().exitSDK(game, (c, m) -> exits.add(c + " " + m));
		press("xdsy_exit_exit");
		assertEquals("[6 exit game, 6 exit game]", exits.toString());
		assertNull(XDSdk.mFloatView);
	}

	@Test
	public void anAnnouncedUpdateIsOfferedOnInit() {
		try {
			// With a first setUpdate argument of 1 the offer can be dismissed, and init finishes
			// either way, confirming also starting the APK download. With 2 the dismiss button is
			// hidden, and confirming leaves init unfinished.
			StandInServer.setUpdate(1, 99, "新版本", "http://api.gamesdk.example/web/game.apk");
			offered();
			assertTrue(events.isEmpty());
			press("xdsy_loading_odimiss");
			assertEquals("[init 1 初始化成功]", events.toString());
			offered();
			press("xdsy_loading_osure");
			DownloadManager dm = game.getSystemService(DownloadManager.class);
			assertEquals("http://api.gamesdk.example/web/game.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
			assertEquals("init 1 初始化成功", events.get(1));
			StandInServer.setUpdate(2, 99, "必须更新", "http://api.gamesdk.example/web/game.apk");
			assertEquals(View.GONE, offered().findViewById(Helper.getResId(game, "xdsy_loading_odimiss")).getVisibility());
			press("xdsy_loading_osure");
			// Still two events, because the second kind of update reports no init result and
			// hasInit stays false.
			assertEquals(2, events.size());
			assertFalse(XDSdk.hasInit);
		} finally {
			StandInServer.setUpdate(0, 0, "", "");
		}
	}

	@Test
	public void theAnalyticsFollowTheGame() {
		// The analytics are started by XdApplication at app startup, before any test code runs.
		assertTrue(RuntimeEnvironment.getApplication() instanceof XdApplication);
		assertTrue(logs("TeaAgent").contains("init appName=xdgame channel=xd_official aid=160001"));
		sdk().onResume();
		sdk().onPause();
		// The game's onResume and onPause are passed on to the analytics.
		assertTrue(logs("TeaAgent").containsAll(List.of("onResume", "onPause")));
		loggedIn();
		assertTrue(logs("TeaAgent").contains("setUserUniqueID " + user.getUid()));
		sdk().login(game);
		LoginActivity login = next(LoginActivity.class);
		click(login, "xdsy_login_regist");
		type(login, "xdsy_regist_account", unique("r"));
		type(login, "xdsy_regist_pass", "pass123");
		click(login, "xdsy_regist_confirm");
		// A registration made through the login screen is reported to EventUtils as a platform
		// register.
		await(() -> logs("EventUtils").contains("setRegister platform true"));
	}
}
