package com.rallator.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.rallator.sdk.activity.CertificateActivity;
import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class CertificateTest extends SdkTestBase {
	/**
	 * Seventeen digits then X, which matches LoginCheckValid's ID-number pattern.
	 */
	private static final String ID = "11010119900101123X";

	/** Logs in (or registers on the register page) through the login screen; the screen the SDK opens next. */
	private <T extends Activity> T via(String name, boolean reg, Class<T> c) {
		sdk().login(game);
		LoginActivity l = next(LoginActivity.class);
		String p = reg ? "xdsy_regist_" : "xdsy_login_";
		// Registering first switches the login screen to its register form, whose fields use the
		// xdsy_regist_ prefix.
		if (reg) click(l, "xdsy_login_regist");
		type(l, p + "account", name);
		type(l, p + "pass", "pass123");
		click(l, reg ? "xdsy_regist_confirm" : "xdsy_login_login");
		// The login screen finishing marks the answer as received before the next activity is
		// looked for.
		await(() -> l.isFinishing());
		return next(c);
	}

	/** Waits for the game to get the user and the float view; the user's uid. */
	private int game() {
		await(() -> user != null && XDSdk.mFloatView != null);
		int uid = user.getUid();
		// Clearing user makes the next call wait for a new login result instead of seeing this
		// one.
		user = null;
		return uid;
	}

	private static int uid(String name) {
		return Integer.parseInt(StandInServer.userField(name, "userid"));
	}

	@Test
	public void realNameCheckAfterLogin() {
		init();
		String a = unique("c"), b = unique("d");
		register(a, "pass123");
		register(b, "pass123");
		try {
			// With ask level 3 the check is forced: there is no cancel button and back does not
			// finish the activity; level 2 makes it optional, and finally puts back 1 for the
			// other tests.
			StandInServer.setIdentifyAsk(3);
			CertificateActivity c = via(a, false, CertificateActivity.class);
			assertEquals("根据国家规定，游戏用户需进行实名认证", text(c, "xdsy_cer_note_mes"));
			assertEquals(View.GONE, view(c, "xdsy_cer_cancel").getVisibility());
			c.onBackPressed();
			assertFalse(c.isFinishing());
			// The latest dialog is kept so that later assertSame calls show that input errors open
			// no new dialog.
			Dialog d = ShadowDialog.getLatestDialog();
			type(c, "xdsy_cer_num", ID);
			click(c, "xdsy_cer_confirm");
			// A filled number with an empty name is refused with the toast asking for the real
			// name.
			assertEquals("请输入真实姓名", toast());
			type(c, "xdsy_cer_name", "张三");
			// A 10-digit number is refused with the ID-format toast, and no new dialog appears.
			type(c, "xdsy_cer_num", "1101011990");
			click(c, "xdsy_cer_confirm");
			assertEquals("身份证号码格式错误", toast());
			assertSame(d, ShadowDialog.getLatestDialog());
			type(c, "xdsy_cer_num", ID);
			click(c, "xdsy_cer_confirm");
			// Success hands the login to the game, stores is_cer_user locally and marks the
			// account as identified on the server.
			assertEquals(uid(a), game());
			assertTrue(prefs.getBoolean("is_cer_user", false));
			assertEquals("1", StandInServer.userField(a, "identify_status"));
			// Logging in again with the identified account still opens CertificateActivity, but
			// without a confirm button, and the game gets the login.
			c = via(a, false, CertificateActivity.class);
			assertNull(view(c, "xdsy_cer_confirm"));
			assertEquals(uid(a), game());
			StandInServer.setIdentifyAsk(2);
			c = via(b, false, CertificateActivity.class);
			assertEquals(View.VISIBLE, view(c, "xdsy_cer_cancel").getVisibility());
			// Cancelling the optional check still logs b in, but leaves is_cer_user false.
			click(c, "xdsy_cer_cancel");
			assertEquals(uid(b), game());
			assertFalse(prefs.getBoolean("is_cer_user", true));
		} finally {
			StandInServer.setIdentifyAsk(1);
		}
	}

	@Test
	public void bindPhoneAfterRegistration() {
		init();
		String a = unique("r"), p = phone();
		// Registration leads to InfoActivity, not straight back to the game.
		InfoActivity i = via(a, true, InfoActivity.class);
		Dialog d = ShadowDialog.getLatestDialog();
		// A 7-digit number is refused locally with a toast and no new dialog.
		type(i, "xdsy_bindphone_phone", "1380013");
		click(i, "xdsy_bindphone_getcode");
		assertEquals("手机号码格式错误!", toast());
		assertSame(d, ShadowDialog.getLatestDialog());
		type(i, "xdsy_bindphone_phone", p);
		click(i, "xdsy_bindphone_getcode");
		await(() -> "验证码已发送，请注意查收！".equals(toast()));
		type(i, "xdsy_bindphone_code", StandInServer.smsCode(p));
		click(i, "xdsy_bindphone_submit");
		// The user is kept before game() clears it, so that its sign and tstamp can be compared
		// with the stored login_sign and login_tstamp.
		await(() -> user != null);
		User u = user;
		assertEquals(uid(a), game());
		assertEquals(p, prefs.getString("phone", null));
		assertEquals(p, StandInServer.userField(a, "phone"));
		assertEquals(prefs.getString("login_sign", null), u.getSign());
		assertEquals(prefs.getInt("login_tstamp", 0), u.getTstamp());
		String b = unique("s");
		// Leaving the bind page by its back button still logs the game in, and the account keeps
		// an empty phone.
		click(via(b, true, InfoActivity.class), "xdsy_common_back_btn");
		assertEquals(uid(b), game());
		assertEquals("", StandInServer.userField(b, "phone"));
		String c = unique("t");
		i = via(c, true, InfoActivity.class);
		// A hardware back press, sent as down then up, also ends in the game getting the login.
		i.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		i.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(uid(c), game());
	}
}
