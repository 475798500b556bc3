/*
 * Shared setup for the Robolectric tests. Each test starts StandInServer, whose start() returns
 * early once it has run in this JVM, and wipes the SDK's static singletons and flags. It then
 * builds a plain host activity and registers a user listener that records callbacks in events and
 * keeps the logged-in user. Helpers find views by resource name and idle the main looper after
 * actions. await() polls for asynchronous network results. loggedIn() chains init(), a direct
 * registration request and a login through the screen.
 */
package com.rallator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.User;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.inter.UserCallBackListener;
import com.rallator.sdk.params.UserParams;
import com.rallator.sdk.tools.AESHelper;
import com.rallator.sdk.tools.ApkInfo;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.InterTool;
import com.rallator.sdk.tools.Tool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The game's side for the tests: a plain host activity, the SDK's callbacks recorded, the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	/**
	 * The host activity that is passed to every SDK call.
	 */
	protected Activity game;
	protected SharedPreferences prefs;
	/**
	 * Callbacks in arrival order, as strings such as "logout", "login " plus the uid, or "init "
	 * plus code and message.
	 */
	protected final List<String> events = new ArrayList<>();
	/**
	 * Null until onLoginSuccess runs. loginAs() waits for it, so a test clears it before logging
	 * in a second time.
	 */
	protected User user;

	@Before
	public void setUpGame() {
		StandInServer.start();
		// StandInServer keeps its state in System properties across tests, so the recorded
		// plain-http paths are emptied here.
		StandInServer.plainPaths().clear();
		// These statics outlive a test. Without resetting them, a test would see the previous
		// test's instance, init state, listeners or float view.
		XDSdk.instance = null;
		InterTool.instance = null;
		InterTool.list.clear();
		XDSdk.mFloatView = null;
		XDSdk.hasInit = false;
		XDSdk.isShake = false;
		XDSdk.isHideLogo = false;
		Tool.resetData();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = game.getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		XDSdk.getInstance(game).setUserListener(game, new UserCallBackListener() {
			public void onLoginSuccess(User u) {
				user = u;
				events.add("login " + u.getUid());
			}

			public void onLogout() {
				events.add("logout");
			}

			public void onLoginFailed(String msg) {
				events.add("failed " + msg);
			}
		});
	}

	protected XDSdk sdk() {
		return XDSdk.getInstance(game);
	}

	protected void await(BooleanSupplier done) {
		// Deadline of 15 s. Each round first idles the main looper so posted callbacks run, then
		// checks the condition, then sleeps 10 ms so network threads can progress. A timeout fails
		// with the events and latest toast in the message.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out; events " + events + ", toast " + ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void init() {
		sdk().initSdk(game, (code, msg) -> events.add("init " + code + " " + msg));
		// Waits for the exact success event, code 1, which StandInServer's /v3/game/init returns.
		await(() -> events.contains("init 1 初始化成功"));
	}

	/** The activity the SDK started last, built and shown. */
	protected <T extends Activity> T next(Class<T> cls) {
		// Takes the oldest started intent not yet consumed. If none was started the intent is null
		// and the next line throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The activity is built from the SDK's own intent, so it sees the extras the SDK put
		// there.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	protected static <V extends View> V view(Activity a, String id) {
		// Resolves the id by resource name through Helper.getResId, so tests need no generated R
		// constants.
		return a.findViewById(Helper.getResId(a, id));
	}

	protected static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	protected static void type(Activity a, String id, String text) {
		((TextView) view(a, id)).setText(text);
	}

	protected void click(Activity a, String id) {
		view(a, id).performClick();
		// Idled so that work posted by the click handler has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page's view made again on the same fragment, as when it comes back from a back stack. */
	protected static void remakeView(FragmentActivity a) {
		FragmentManager fm = a.getSupportFragmentManager();
		Fragment f = fm.findFragmentById(Helper.getResId(a, "xdsy_info_content"));
		// Detach then attach, each executed at once, so the fragment's view is destroyed and
		// rebuilt synchronously.
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String unique(String prefix) {
		// nanoTime in base 36 gives a fresh name per call. register() needs this, because the
		// server refuses a taken name with errno 0 and the assert there then fails.
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	protected static String phone() {
		// "13" plus nanoTime's last nine digits, zero-padded to 11 digits. For example, nanoTime
		// 1234567890123 gives 567890123 and then "13567890123".
		return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	/** A signed request straight to the stand-in, answered synchronously. */
	protected String post(String path, Object params) {
		String json = GsonUtils.GsonString(params);
		String[] out = new String[1];
		// The body is signed with DesTool.getSign and the sign goes in the query. StandInServer
		// recomputes the sign from the body and answers errno 0 on a mismatch. The reply or error
		// message lands in out, which await() polls.
		HttpTool.getInstance().postJson(0, "https://api.gamesdk.example" + path + "?sign=" + DesTool.getSign(game, json, prefs), json,
				new HttpCallBackListener() {
					public void onHttpStart(int code) {
					}

					public void onHttpSuccess(int code, String data) {
						out[0] = data;
					}

					public void onHttpError(int code, String msg) {
						out[0] = msg;
					}
				});
		await(() -> out[0] != null);
		return out[0];
	}

	protected void register(String name, String pass) {
		UserParams params = new UserParams();
		params.setRandom_id(ApkInfo.getRandomId(game, prefs));
		params.setUsername(name);
		// Encrypted as the SDK does it; the server decrypts it before storing it.
		params.setPassword(AESHelper.encrypt(pass, game, prefs));
		assertEquals("1", GsonUtils.getNoteGsonString(post("/v3/user/register", params), "errno"));
	}

	/** Logs in through the login screen; returns once the game has the user and the float view shows. */
	protected LoginActivity loginAs(String name, String pass) {
		sdk().login(game);
		LoginActivity login = next(LoginActivity.class);
		type(login, "xdsy_login_account", name);
		type(login, "xdsy_login_pass", pass);
		click(login, "xdsy_login_login");
		// Waits for the float view as well as the user, because tests later assert on
		// XDSdk.mFloatView.
		await(() -> user != null && XDSdk.mFloatView != null);
		return login;
	}

	/** Init, a new account on the stand-in, and its login. */
	protected String loggedIn() {
		init();
		String name = unique("u");
		register(name, "pass123");
		loginAs(name, "pass123");
		return name;
	}
}
