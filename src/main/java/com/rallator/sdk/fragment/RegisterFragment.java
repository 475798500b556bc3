/*
 * Runs the account registration screen, which offers a manual form and a one-tap quick
 * registration that fills the form with credentials from the server. Both requests go through
 * HttpTool with this fragment as the listener, and onHttpSuccess routes each reply by request code
 * to getFastDataSuccess or getRegisterDataSuccess. A successful registration saves the account,
 * its session fields and a remembered-account list into the "xdsdk_info" preferences. getCerType
 * then picks a cer_type, which decides whether checkToCer opens InfoActivity or
 * CertificateActivity. The shared dialog field is created in onHttpStart and cancelled on every
 * success and error path.
 */
package com.rallator.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltazo.sdk.DataUtil;
import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.CertificateActivity;
import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.FastRegisterBean;
import com.rallator.sdk.bean.User;
import com.rallator.sdk.bean.UserBean;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.FastRegisterParams;
import com.rallator.sdk.params.UserParams;
import com.rallator.sdk.tools.AESHelper;
import com.rallator.sdk.tools.ApkInfo;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.InterTool;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.LoginCheckValid;
import com.rallator.sdk.tools.ToastTool;
import com.rallator.sdk.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterFragment extends Fragment implements View.OnClickListener, TextWatcher,
		HttpCallBackListener {
	/**
	 * Request codes passed to postJson and matched in onHttpSuccess. Any code other than
	 * REQUEST_FAST_REGISTER is handled as a normal registration.
	 */
	private static final int REQUEST_FAST_REGISTER = 0;
	private static final int REQUEST_REGISTER = 1;
	private SharedPreferences sharedPreferences;
	private Dialog dialog;
	private Button read_btn;
	private Button regist_btn;
	private Button regist_fast_btn;
	private TextView to_service_txt;
	private ImageView top_back;
	private ImageView top_logo;
	private TextView top_name;
	/**
	 * State of the agreement checkbox. It starts as true, so registration is allowed unless the
	 * user toggles it off.
	 */
	private boolean has_read = true;
	private String user_name;
	private String user_pwd;
	private EditText edit_re_name;
	private EditText edit_re_pwd;
	private ImageView name_clear;
	private ImageView pass_clear;
	private String fast_name;
	private String fast_pass;

	/**
	 * Remembered accounts, newest first. Each map holds "username" and the encrypted "userpass".
	 * It is loaded from "userlist" in initView and capped at 10 entries in saveData.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private RelativeLayout top_view;

	private LinearLayout lin;
	/**
	 * The default of 24 sends checkToCer down the bind path; the 25 or 26 that getCerType can set
	 * sends it to the certificate screen instead.
	 */
	private int cer_type = 24;
	private String cer_msg = "";
	/**
	 * Copied from identify_status in saveData. When it is 1, getCerType leaves cer_type unchanged
	 * for ask values 2 and 3.
	 */
	private int has_cer = 2;

	public RegisterFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "xdsy_fragment_register"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		lin = (LinearLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_register_line"));
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		int width;
		// The form width is 85% of the display width in portrait and 48% in landscape. For
		// example, 1080 px in portrait gives 918, and 1920 px in landscape gives 921 (921.6
		// truncated).
		if (!Tool.isLandscape(getActivity())) {
			width = (int) (d.getWidth() * 0.85);
		} else {
			width = (int) (d.getWidth() * 0.48);
		}
		ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
		layoutParams.width = width;
		lin.setLayoutParams(layoutParams);
		initView(v);
		return v;
	}

	private void initView(View v) {
		top_view = (RelativeLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_top_view_register"));
		top_back = (ImageView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_back"));
		top_logo = (ImageView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_logo"));
		top_name = (TextView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_name"));
		edit_re_name = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_regist_account"));
		edit_re_pwd = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_regist_pass"));
		regist_btn = (Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_regist_confirm"));
		read_btn = (Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_regist_agreement_check"));
		regist_fast_btn = (Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_regist_fast"));
		to_service_txt = (TextView) v.findViewById(Helper.getResId(getActivity(), "xdsy_regist_agreement_btn"));
		name_clear = (ImageView) v.findViewById(Helper.getResId(getActivity(), "xdsy_regist_account_clear"));
		pass_clear = (ImageView) v.findViewById(Helper.getResId(getActivity(), "xdsy_regist_pass_clear"));
		if (XDSdk.isHideLogo) {
			top_logo.setVisibility(View.GONE);
			top_name.setVisibility(View.VISIBLE);
			top_name.setText("注册帐号");
		}
		read_btn.setOnClickListener(this);
		name_clear.setOnClickListener(this);
		pass_clear.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		to_service_txt.setClickable(true);
		to_service_txt.setOnClickListener(this);
		regist_fast_btn.setOnClickListener(this);
		top_back.setOnClickListener(this);
		edit_re_name.addTextChangedListener(this);
		edit_re_pwd.addTextChangedListener(this);
		// This is null when nothing has been saved, and list then stays an empty ArrayList.
		String stringlist = sharedPreferences.getString("userlist", null);
		if (stringlist != null)
			list = Tool.String2AccountList(stringlist);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "xdsy_regist_agreement_check")) {
			doAgree(v);
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_regist_account_clear")) {
			edit_re_name.setText("");
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_regist_pass_clear")) {
			edit_re_pwd.setText("");
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_regist_confirm")) {
			// The values are captured into fields here because saveData reads user_name and
			// user_pwd again after the reply arrives.
			user_name = edit_re_name.getText().toString();
			user_pwd = edit_re_pwd.getText().toString();
			regist();
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_regist_agreement_btn")) {
			Helper.createServiceDialog(this.getActivity(), sharedPreferences);
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_regist_fast")) {
			doFastTask();
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_top_back")) {
			// Both fields are cleared before asking the host to show fragment 0. The cast means
			// the host must be LoginActivity.
			edit_re_name.setText("");
			edit_re_pwd.setText("");
			((LoginActivity) getActivity()).setCurFragment(0);

		}
	}

	private void doFastTask() {
		FastRegisterParams frParams = new FastRegisterParams();
		// A stored channel_ad_id takes priority; the configured channelAdId is used only when
		// nothing is stored.
		frParams.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id",
				Tool.getConfigId(getActivity(), "channelAdId")));
		String sign = DesTool.getSign(getActivity(),
				GsonUtils.GsonString(frParams), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_FAST_REGISTER,
				"https://api.sdkhost.example/v3/user/quickreg?sign=" + sign,
				GsonUtils.GsonString(frParams), this);
	}

	/**
	 * errno is compared as the string "1". On success, the password from the server is decrypted
	 * and both fields are filled; nothing is saved locally at this point. A parse or decryption
	 * exception shows a generic error toast.
	 */
	protected void getFastDataSuccess(String data) {
		LogUtils.i(20, "一键注册back>>>>>>>>>>" + data);
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			try {
				FastRegisterBean bean = GsonUtils.GsonToBean(data,
						FastRegisterBean.class);
				fast_name = bean.data.username;
				fast_pass = AESHelper.decrypt(bean.data.password,getActivity(), sharedPreferences);
				// The dialog is cancelled on every branch of this method, including the exception
				// path.
				dialog.cancel();
				edit_re_name.setText(fast_name);
				edit_re_pwd.setText(fast_pass);
			} catch (Exception e) {
				dialog.cancel();
				ToastTool.showToast(getActivity(), "服务器数据错误2！", 2500);
			}
		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(),
					GsonUtils.getNoteGsonString(data, "msg"), 2500);
		}
	}

	/**
	 * Flips has_read and swaps the checkbox drawable to match, so what is shown always follows the
	 * flag.
	 */
	private void doAgree(View v) {
		if (!has_read) {
			has_read = true;
			v.setBackgroundResource(Helper.getResDraw(getActivity(), "xdsy_re_checked"));

		} else {
			has_read = false;
			v.setBackgroundResource(Helper.getResDraw(getActivity(), "xdsy_re_check"));
		}

	}

	/**
	 * The checks run in order: name, password, agreement. Only the first failure is shown, and the
	 * request is sent only when all three pass.
	 */
	protected void regist() {
		if (!LoginCheckValid.checkValid(user_name, 8)) {
			ToastTool.showToast(getActivity(), "用户名格式错误,正确格式:3-18位字母数字或下划线！", 2500);
		} else if (!LoginCheckValid.checkValid(user_pwd, 9)) {
			ToastTool.showToast(getActivity(), "密码格式错误,正确格式：6-20位字母数字！", 2500);
		} else if (!has_read) {
			ToastTool.showToast(getActivity(), "是否同意游戏协议？", 2500);
		} else {
			doRegisterTask();
		}
	}

	/**
	 * Each device field prefers its stored value, but the ApkInfo default is still evaluated on
	 * every call because Java evaluates arguments eagerly. If any step throws, the exception is
	 * printed and no request is posted.
	 */
	private void doRegisterTask() {
		try {
			UserParams userParams = new UserParams();
			userParams.setChannel_ad_id(sharedPreferences.getInt(
					"channel_ad_id",
					Tool.getConfigId(getActivity(), "channelAdId")));
			userParams.setRandom_id(sharedPreferences.getString("random_id",
					ApkInfo.getRandomId(getActivity(), sharedPreferences)));
			userParams.setImei(sharedPreferences.getString("imei",
					ApkInfo.getImei(getActivity())));
			userParams.setMac(sharedPreferences.getString("mac",
					ApkInfo.getMac(getActivity())));
			userParams.setUsername(user_name);

			// The password is sent AES-encrypted, using the same helper that saveData uses when it
			// stores it.
			userParams.setPassword(AESHelper.encrypt(user_pwd, getActivity(),
					sharedPreferences));

			userParams.setSdk_version("4.1.0");
			String sign = DesTool.getSign(getActivity(),
					GsonUtils.GsonString(userParams), sharedPreferences);
			HttpTool.getInstance().postJson(REQUEST_REGISTER,
					"https://api.sdkhost.example/v3/user/register?sign=" + sign,
					GsonUtils.GsonString(userParams), this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * saveData has to run before checkToCer, because saveData calls getCerType, which sets the
	 * cer_type that checkToCer reads.
	 */
	protected void getRegisterDataSuccess(String data) {
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			UserBean bean = GsonUtils.GsonToBean(data, UserBean.class);
			saveData(bean.data);
			dialog.cancel();
			checkToCer(bean.data);

		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(),
					GsonUtils.getNoteGsonString(data, "msg"), 2500);
		}

	}

	public void saveData(UserBean.UserData data) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", user_name);
		// The same encrypted string goes into both the remembered list and the "password" key.
		String saved_pwd = AESHelper.encrypt(user_pwd, getActivity(), sharedPreferences);
		map.put("userpass", saved_pwd);
		// New entries are inserted at index 0, and a name that is already in the list is added
		// again rather than moved. The loop trims from the end down to index 10: for example, 12
		// entries removes indices 11 and 10, leaving 10.
		list.add(0, map);
		// keep at most 10 remembered accounts
		if (list.size() > 10) {
			for (int i = list.size() - 1; i >= 10; i--) {
				list.remove(i);
			}
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", user_name);
		editor.putString("password", saved_pwd);
		editor.putInt("uid", data.userid);
		editor.putString("phone", data.phone);
		editor.putBoolean("hasCount", true);
		editor.putBoolean("remember", true);
		editor.putString("token", data.token);
		// From here on, the unread flags and update timestamps are reset to zero for the new
		// account.
		editor.putInt("isF", 1);
		editor.putString("bind_qq", data.qq);
		editor.putInt("is_pay_user", data.is_pay_user);
		editor.putInt("login_tstamp", data.tstamp);
		editor.putString("login_sign", data.sign);
		editor.putInt("isred_mes", 0);
		editor.putInt("isred_kf", 0);
		editor.putInt("isred_ac", 0);
		editor.putInt("isred", 0);
		editor.putInt("isred_peck", 0);
		editor.putString("recommend_update_time", "0");
		editor.putString("ac_update_time", "0");
		editor.putString("peck_update_time", "0");
		editor.putInt("message_update_time", 0);
		editor.putInt("service_update_time", 0);

		editor.putString("userlist", Tool.AccountList2String(list));
		// has_cer must be set before getCerType is called further down, because getCerType reads
		// it.
		has_cer = data.identify_status;
		if (has_cer == 1) {
			editor.putBoolean("is_cer_user", true);
		} else
			editor.putBoolean("is_cer_user", false);
		editor.commit();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("username", user_name);
		dataMap.put("userid", String.valueOf(data.userid));
		// DataUtil receives the username and the userid as a string.
		DataUtil.setRegister(getActivity(), dataMap);
		getCerType(data);
		XDSdk.isLogin = true;
		Tool.GetandSaveCurrentImage(getActivity());
	}

	private void getCerType(UserBean.UserData data) {

		cer_msg = data.identify_msg;
		// ask 1 always sets 24. ask 2 sets 26 and ask 3 sets 25, but only when has_cer is not 1;
		// any other value keeps cer_type as it was. Example: ask 3 with status 0 gives 25, which
		// goes to toCer. ask 3 with status 1 keeps 24, which goes to the bind path.
		switch (data.identify_ask) {
		case 1:
			cer_type = 24;
			break;
		case 2:
			if (has_cer != 1)
				cer_type = 26;
			break;
		case 3:
			if (has_cer != 1)
				cer_type = 25;
			break;

		default:
			break;
		}
	}

	public void checkToCer(UserBean.UserData data) {
		if (cer_type == 24) {
			checkToBind(data);
		} else
			toCer(data);
	}

	/**
	 * Stores bind_from 1, opens InfoActivity with 2, and finishes the current activity.
	 */
	private void checkToBind(UserBean.UserData data) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("bind_from", 1);
		editor.commit();
		InfoActivity.show(getActivity(), 2);
		getActivity().finish();
	}

	/**
	 * Passes cer_type, cer_from 22, cer_msg and a serializable User (sign, uid, tstamp) to
	 * CertificateActivity, after storing bind_from 1.
	 */
	private void toCer(UserBean.UserData data) {
		User user = new User();
		user.setSign(data.sign);
		user.setUid(data.userid);
		user.setTstamp(data.tstamp);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("bind_from", 1);
		editor.commit();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("cer_type", cer_type);
		bundle.putInt("cer_from", 22);
		bundle.putString("cer_msg", cer_msg);
		bundle.putSerializable("user", user);
		intent.putExtras(bundle);
		intent.setClass(getActivity(), CertificateActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Reports the login through XDSdk.userListener, finishes the activity and then calls
	 * getFloatParams. If the listener is null, only an error toast is shown and the activity stays
	 * open.
	 */
	public void toGame(UserBean.UserData data) {
		if (XDSdk.userListener != null) {
			User user = new User();
			user.setSign(data.sign);
			user.setTstamp(data.tstamp);
			user.setUid(data.userid);
			XDSdk.userListener.onLoginSuccess(user);
			getActivity().finish();
			InterTool.getInstance(getActivity()).getFloatParams(getActivity());
		} else {
			ToastTool.showToast(getActivity(), "程序发生未知错误，请退出游戏重新登录！", 2500);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields are checked on every change, because one watcher serves both EditTexts and
		// the callback does not say which one changed.
		if (edit_re_name.getText().length() > 0) {
			name_clear.setVisibility(View.VISIBLE);
		}
		if (edit_re_name.getText().length() == 0) {
			name_clear.setVisibility(View.INVISIBLE);
		}
		if (edit_re_pwd.getText().length() > 0) {
			pass_clear.setVisibility(View.VISIBLE);
		}
		if (edit_re_pwd.getText().length() == 0) {
			pass_clear.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onHttpStart(int requestCode) {
		// This dialog is shared by both request types, and every response path cancels it.
		dialog = Helper.loadingDialog(getActivity(), "正在获取数据...");
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		if (requestCode == REQUEST_FAST_REGISTER) {
			getFastDataSuccess(data);
		} else {
			getRegisterDataSuccess(data);
		}
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// Covers failures of both request types, because the request code is ignored here.
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:" + msg, 2500);
	}
}
