package com.rallator.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.UserBean;
import com.rallator.sdk.fragment.BindPhoneFragment;
import com.rallator.sdk.params.SetPhoneParams;
import com.rallator.sdk.params.SmsParams;
import com.rallator.sdk.params.UserParams;
import com.rallator.sdk.tools.AESHelper;
import com.rallator.sdk.tools.ApkInfo;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.Tool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.StandInServer;

public class LoginTest extends SdkTestBase {

	private LoginActivity open(String name) {
		register(name, "pass123");
		init();
		await(() -> prefs.contains("userlist"));
		sdk().login(game);
		return next(LoginActivity.class);
	}

	private void send(LoginActivity a, String button, String expectedToast) {
		click(a, button);
		// Waiting for the toast, not checking it once, lets the server round trip finish.
		await(() -> expectedToast.equals(toast()));
	}

	@Test
	public void aRegisteredAccountLogsIn() {
		String name = unique("l");
		LoginActivity a = open(name);
		// "a!" fails the 3-18 letters, digits or underscore rule twice over, being too short and
		// containing "!", so only a toast appears and no dialog opens.
		type(a, "xdsy_login_account", "a!");
		click(a, "xdsy_login_login");
		assertEquals("用户名格式错误,正确格式:3-18位字母数字或下划线！", toast());
		assertNull(ShadowDialog.getLatestDialog());
		type(a, "xdsy_login_account", name);
		type(a, "xdsy_login_pass", "wrong12");
		send(a, "xdsy_login_login", "用户名或密码错误");
		type(a, "xdsy_login_pass", "pass123");
		click(a, "xdsy_login_login");
		await(() -> user != null && XDSdk.mFloatView != null);
		String uid = StandInServer.userField(name, "userid");
		// events.subList(1, ...) skips the first event, leaving exactly one login carrying the
		// server's uid.
		assertEquals("[login " + uid + "]", events.subList(1, events.size()).toString());
		assertEquals(name, prefs.getString("name", null));
		// The plain password must appear nowhere in the stored preferences.
		assertFalse(prefs.getAll().toString().contains("pass123"));
		assertEquals(uid, "" + prefs.getInt("uid", 0));
		assertEquals(name, Tool.String2AccountList(prefs.getString("userlist", "")).get(0).get("username"));
		assertTrue(XDSdk.isLogin);
		assertEquals("[]", StandInServer.plainPaths().toString());
		sdk().login(game);
		// The next login screen still refills the password, even though the preferences never hold
		// its plain text.
		assertEquals("pass123", text(next(LoginActivity.class), "xdsy_login_pass"));
	}

	@Test
	public void registerAndOneTapRegisterLogInAndAskForAPhone() {
		String taken = unique("t"), name = unique("r");
		LoginActivity a = open(taken);
		click(a, "xdsy_login_regist");
		type(a, "xdsy_regist_account", name);
		type(a, "xdsy_regist_pass", "pass123");
		// The agreement box starts checked: this click unchecks it, so confirm is refused with the
		// agreement toast, and the next click checks it again.
		click(a, "xdsy_regist_agreement_check");
		click(a, "xdsy_regist_confirm");
		assertEquals("是否同意游戏协议？", toast());
		click(a, "xdsy_regist_agreement_check");
		// A name that is already taken is refused by the server.
		type(a, "xdsy_regist_account", taken);
		send(a, "xdsy_regist_confirm", "用户名已存在");
		type(a, "xdsy_regist_account", name);
		click(a, "xdsy_regist_confirm");
		await(() -> name.equals(prefs.getString("name", null)));
		// Registering logs in and opens InfoActivity at page 2 with BindPhoneFragment.
		bindPageOpens(name, "pass123");
		sdk().login(game);
		a = next(LoginActivity.class);
		assertEquals("pass123", text(a, "xdsy_login_pass"));
		click(a, "xdsy_login_regist");
		// One-tap register fills both fields asynchronously, hence the await, and the account does
		// not exist on the server until confirm is pressed.
		click(a, "xdsy_regist_fast");
		LoginActivity b = a;
		// b is an effectively final copy of a, so that the lambda can use it.
		await(() -> !text(b, "xdsy_regist_pass").isEmpty());
		String fast = text(a, "xdsy_regist_account"), pass = text(a, "xdsy_regist_pass");
		assertNull(StandInServer.userField(fast, "userid"));
		click(a, "xdsy_regist_confirm");
		await(() -> fast.equals(prefs.getString("name", null)));
		bindPageOpens(fast, pass);
		assertEquals("[]", StandInServer.plainPaths().toString());
	}

	private void bindPageOpens(String name, String pass) {
		assertTrue(XDSdk.isLogin);
		assertFalse(prefs.getAll().toString().contains(pass));
		assertEquals(StandInServer.userField(name, "userid"), "" + prefs.getInt("uid", 0));
		InfoActivity info = next(InfoActivity.class);
		assertEquals(2, info.getIntent().getIntExtra("page", 0));
		assertTrue(info.getSupportFragmentManager().findFragmentById(Helper.getResId(info, "xdsy_info_content")) instanceof BindPhoneFragment);
	}

	@Test
	public void rememberedAccountsAndThePasswordEye() {
		String first = unique("m"), second = unique("n");
		register(first, "pass123");
		register(second, "pass123");
		init();
		await(() -> prefs.contains("userlist"));
		// After second logs in, it is listed first in the remembered accounts, ahead of first.
		loginAs(second, "pass123");
		sdk().login(game);
		LoginActivity a = next(LoginActivity.class);
		type(a, "xdsy_login_account", "");
		type(a, "xdsy_login_pass", "");
		click(a, "xdsy_login_account_more");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = pop.getContentView().findViewById(Helper.getResId(a, "xdsy_account_listview"));
		assertEquals(2, list.getCount());
		assertEquals(second, ((Map<?, ?>) list.getItemAtPosition(0)).get("username"));
		assertEquals(first, ((Map<?, ?>) list.getItemAtPosition(1)).get("username"));
		// Choosing an entry fills both the account and its password, and closes the popup.
		list.performItemClick(null, 0, 0);
		assertEquals(second, text(a, "xdsy_login_account"));
		assertEquals("pass123", text(a, "xdsy_login_pass"));
		assertFalse(pop.isShowing());
		EditText pass = view(a, "xdsy_login_pass");
		// The eye button switches between hidden and shown password transformations.
		assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(a, "xdsy_login_pass_see");
		assertTrue(pass.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(a, "xdsy_login_pass_see");
		assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void aBoundPhoneFindsThePassword() {
		String name = unique("f"), phone = phone();
		// The account is registered, sent an SMS and bound to the phone directly through the
		// server API, with the password encrypted by AESHelper, so only the find-password flow
		// goes through the UI.
		UserParams u = new UserParams();
		u.setRandom_id(ApkInfo.getRandomId(game, prefs));
		u.setUsername(name);
		u.setPassword(AESHelper.encrypt("pass123", game, prefs));
		SmsParams s = new SmsParams();
		s.token = GsonUtils.GsonToBean(post("/v3/user/register", u), UserBean.class).data.token;
		s.type = 1;
		s.phone = phone;
		post("/v3/user/sms", s);
		SetPhoneParams p = new SetPhoneParams();
		p.token = s.token;
		p.type = 1;
		p.phone = phone;
		p.sms_code = StandInServer.smsCode(phone);
		assertEquals("1", GsonUtils.getNoteGsonString(post("/v3/user/setphone", p), "errno"));
		init();
		sdk().login(game);
		LoginActivity a = next(LoginActivity.class);
		click(a, "xdsy_login_findpass");
		// A 10-digit number fails the 11-digit mobile format, giving a toast.
		type(a, "xdsy_findpass_mobile", "1380013800");
		click(a, "xdsy_findpass_getcode");
		assertEquals("手机号码格式错误!", toast());
		type(a, "xdsy_findpass_mobile", phone);
		// A 2-digit code is shorter than the 4 to 6 digits isCheckNO accepts, so a toast appears
		// and no dialog opens.
		type(a, "xdsy_findpass_code", "12");
		type(a, "xdsy_findpass_newpass", "newpass1");
		click(a, "xdsy_findpass_confirm");
		assertEquals("验证码格式错误!", toast());
		assertNull(ShadowDialog.getLatestDialog());
		send(a, "xdsy_findpass_getcode", "验证码已发送，请注意查收！");
		type(a, "xdsy_findpass_code", StandInServer.smsCode(phone));
		send(a, "xdsy_findpass_confirm", "密码重置成功！");
		// A successful reset fills the account and the new password into the login form, and
		// logging in with them works.
		assertEquals(name, text(a, "xdsy_login_account"));
		assertEquals("newpass1", text(a, "xdsy_login_pass"));
		click(a, "xdsy_login_login");
		await(() -> user != null && XDSdk.mFloatView != null);
		assertEquals(StandInServer.userField(name, "userid"), "" + user.getUid());
	}
}
