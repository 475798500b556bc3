/*
 * Exercises InfoActivity's user-center pages after a real login against StandInServer. center()
 * opens the page, row(i) clicks the i-th list entry and rows() reads each row's name and
 * description. Tests check what the pages show, what they write to the SDK's prefs and what
 * StandInServer stored, and follow any newly started InfoActivity through next().
 */
package com.rallator.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.params.SetPhoneParams;
import com.rallator.sdk.params.SmsParams;
import com.rallator.sdk.tools.AESHelper;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.Tool;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class UserCenterTest extends SdkTestBase {
	private InfoActivity center() {
		// Opened with argument 0. next() checks that InfoActivity is the activity started and
		// builds it.
		InfoActivity.show(game, 0);
		return next(InfoActivity.class);
	}

	private InfoActivity row(int i) {
		InfoActivity a = center();
		ListView list = view(a, "xdsy_fra_account_list");
		// Clicks with position and id both set to i, then idles so the page change has run.
		list.performItemClick(list.getChildAt(i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private String rows(InfoActivity a) {
		ListView list = view(a, "xdsy_fra_account_list");
		// Each row becomes "name description|", so four rows give four bars.
		String s = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			s += ((TextView) v.findViewById(Helper.getResId(a, "xdsy_listview_name"))).getText() + " "
					+ ((TextView) v.findViewById(Helper.getResId(a, "xdsy_listview_des"))).getText() + "|";
		}
		return s;
	}

	@Test
	public void theCenterShowsTheAccountAndItsRowsOpenTheirPages() {
		String name = loggedIn();
		// Seeded before opening, so the first row shows the new-message text. Opening that row
		// sets the value back to 0.
		prefs.edit().putInt("isred_mes", 1).commit();
		InfoActivity a = center();
		assertEquals(name, text(a, "xdsy_account_account"));
		assertEquals("我的消息 您有新消息|修改密码 去设置|绑定手机 去设置|绑定QQ 去设置|", rows(a));
		// The list is rebuilt on the same fragment and must still hold four rows.
		remakeView(a);
		assertEquals(4, ((ListView) view(a, "xdsy_fra_account_list")).getCount());
		InfoActivity m = row(0);
		assertNotNull(view(m, "xdsy_mes_center_webview"));
		assertEquals(0, prefs.getInt("isred_mes", 1));
		// The back button returns to the account list inside the same activity.
		click(m, "xdsy_common_back_btn2");
		assertNotNull(view(m, "xdsy_fra_account_list"));
		assertNotNull(view(row(1), "xdsy_changepass_curpass"));
		// Row 2 finishes this activity and starts another InfoActivity that shows the bind-phone
		// form.
		assertTrue(row(2).isFinishing());
		assertNotNull(view(next(InfoActivity.class), "xdsy_bindphone_phone"));
		assertNotNull(view(row(3), "xdsy_bindqq_edit"));
	}

	@Test
	public void changingThePasswordUpdatesThePrefsAndTheServer() {
		String name = loggedIn();
		InfoActivity a = row(1);
		type(a, "xdsy_changepass_curpass", "pass123");
		type(a, "xdsy_changepass_newpass", "ab");
		click(a, "xdsy_changepass_submit");
		// "ab" fails the format check at once, so the toast is read without waiting.
		assertEquals("密码格式错误,正确格式：6-20位字母数字！", toast());
		type(a, "xdsy_changepass_curpass", "wrong123");
		type(a, "xdsy_changepass_newpass", "newpass1");
		click(a, "xdsy_changepass_submit");
		// A wrong current password reaches the server, which answers /v3/user/setpass with errno
		// 0. The toast comes asynchronously.
		await(() -> "原密码错误".equals(toast()));
		type(a, "xdsy_changepass_curpass", "pass123");
		click(a, "xdsy_changepass_submit");
		// The saved password decrypts to the new one, yet no pref value holds it in plain text.
		await(() -> "newpass1".equals(AESHelper.decryptSaved(prefs.getString("password", ""), game, prefs)));
		assertFalse(prefs.getAll().toString().contains("newpass1"));
		// The saved account list entry for this name carries the new password as well.
		assertTrue(Tool.String2AccountList(prefs.getString("userlist", "")).stream()
				.anyMatch(m -> name.equals(m.get("username")) && "newpass1".equals(AESHelper.decryptSaved(m.get("userpass"), game, prefs))));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(name, text(a, "xdsy_account_account"));
		// Cleared so that loginAs() waits for this new login instead of returning at once.
		user = null;
		loginAs(name, "newpass1");
		assertEquals("login " + user.getUid(), events.get(events.size() - 1));
	}

	@Test
	public void unbindingThePhoneClearsIt() {
		String name = loggedIn();
		// The phone is bound by direct requests: sms type 1 makes a code, and setphone type 1 with
		// that code binds the number. The phone pref is then seeded by hand.
		String ph = phone(), token = prefs.getString("token", "");
		SmsParams sms = new SmsParams();
		sms.setToken(token);
		sms.setType(1);
		sms.setPhone(ph);
		post("/v3/user/sms", sms);
		SetPhoneParams set = new SetPhoneParams();
		set.setToken(token);
		set.setType(1);
		set.setPhone(ph);
		set.setSms_code(StandInServer.smsCode(ph));
		assertEquals("1", GsonUtils.getNoteGsonString(post("/v3/user/setphone", set), "errno"));
		prefs.edit().putString("phone", ph).commit();
		assertTrue(row(2).isFinishing());
		InfoActivity a = next(InfoActivity.class);
		// Shows the first three and last four digits. For example, 13567890123 shows as
		// 135****0123.
		assertEquals("已绑定手机：" + ph.substring(0, 3) + "****" + ph.substring(7), text(a, "xdsy_unbindphone_num"));
		// A two-digit code fails the format check at once.
		type(a, "xdsy_unbindphone_code", "12");
		click(a, "xdsy_unbindphone_submit");
		assertEquals("验证码格式错误!", toast());
		click(a, "xdsy_unbindphone_getcode");
		await(() -> "验证码已发送，请注意查收！".equals(toast()));
		// Enters the code the server stored for this phone after the get-code request.
		type(a, "xdsy_unbindphone_code", StandInServer.smsCode(ph));
		click(a, "xdsy_unbindphone_submit");
		// On success the phone pref becomes an empty string rather than being removed, hence the
		// null default.
		await(() -> "".equals(prefs.getString("phone", null)));
		assertTrue(a.isFinishing());
		// The server's user record has an emptied phone field too.
		assertEquals("", StandInServer.userField(name, "phone"));
		assertTrue(rows(next(InfoActivity.class)).contains("|绑定手机 去设置|"));
	}

	@Test
	public void bindingQQShowsTheNumber() {
		String name = loggedIn();
		InfoActivity a = row(3);
		// A two-digit QQ number is rejected locally.
		type(a, "xdsy_bindqq_edit", "12");
		click(a, "xdsy_bindqq_submit");
		assertEquals("qq号码格式错误", toast());
		type(a, "xdsy_bindqq_edit", "123456789");
		click(a, "xdsy_bindqq_submit");
		await(() -> "123456789".equals(prefs.getString("bind_qq", "")));
		assertEquals("您已绑定QQ号:123456789", text(a, "xdsy_hasbang_qq_view"));
		assertEquals("123456789", StandInServer.userField(name, "qq"));
		assertEquals("更换QQ", text(a, "xdsy_bindqq_submit"));
		// Once bound, the button offers a change. Pressing it re-enables the input and clears it.
		click(a, "xdsy_bindqq_submit");
		assertTrue(view(a, "xdsy_bindqq_edit").isEnabled());
		assertEquals("", text(a, "xdsy_bindqq_edit"));
	}

	@Test
	public void switchingTheAccountLogsOut() {
		loggedIn();
		InfoActivity a = center();
		click(a, "xdsy_account_switch");
		// The confirm button lives in the dialog the switch opens, so it is found through
		// ShadowDialog.
		ShadowDialog.getLatestDialog().findViewById(Helper.getResId(a, "xdsy_switch_ok")).performClick();
		assertEquals("logout", events.get(events.size() - 1));
		assertFalse(XDSdk.isLogin);
		assertNull(XDSdk.mFloatView);
		assertTrue(a.isFinishing());
	}

	@Test
	public void anExpiredTokenLogsOutAndClosesThePage() {
		loggedIn();
		InfoActivity a = row(3);
		// Without tokens, every token-checked request gets errno 2. The next submit therefore logs
		// out, removes the float view and closes the page.
		StandInServer.forgetTokens();
		type(a, "xdsy_bindqq_edit", "123456789");
		click(a, "xdsy_bindqq_submit");
		await(() -> "登录已过期，请重新登录！".equals(toast()));
		assertEquals("logout", events.get(events.size() - 1));
		assertNull(XDSdk.mFloatView);
		assertTrue(a.isFinishing());
	}
}
