/*
 * Shows the account login form inside LoginActivity, fills it from the "xdsdk_info" preferences,
 * and posts the credentials to the login endpoint. A tap on the login button checks the name and
 * password, builds a signed UserParams JSON body and posts it with this fragment as the
 * HttpCallBackListener. onHttpStart opens a loading dialog, and onHttpSuccess or onHttpError
 * closes it. When errno is "1", saveData writes the account, token and identity status to
 * preferences and to the recent-account list, and getCerType picks cer_type. checkToCer then opens
 * CertificateActivity, opens InfoActivity for binding, or hands the user to the game through
 * XDSdk.userListener. The edit fields and preferences are static so findAccount can refill the
 * form without an instance.
 */
package com.rallator.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltazo.sdk.DataUtil;
import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.CertificateActivity;
import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.User;
import com.rallator.sdk.bean.UserBean;
import com.rallator.sdk.inter.HttpCallBackListener;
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

@SuppressLint("HandlerLeak")
public class LoginFragment extends Fragment implements View.OnClickListener, HttpCallBackListener{
	//登录界面Fragment
	private static EditText edit_name = null;
	/**
	 * Static, like edit_name and sharedPreferences, so the static findAccount can reach them; they
	 * point at the views of the most recently created instance.
	 */
	private static EditText edit_pwd = null;
	private Button login_btn = null;
	private TextView toregist_btn = null;
	private TextView to_find_txt = null;
	private ImageButton see_btn = null;
	/**
	 * True while the password is shown in clear text; doPwdSee flips it.
	 */
	private boolean see = false;
	private ImageButton more_btn = null;
	/**
	 * Starts true, so the first tap shows the pressed arrow icon; being static, its value carries
	 * over to later fragment instances.
	 */
	public static boolean more = true;
	private  LinearLayout lin = null;
	private  RelativeLayout top_view = null;
	private  ImageView top_back = null;
	private  TextView top_name = null;
	private ImageView top_logo ;
	private static SharedPreferences sharedPreferences;
	private PopupWindow popupWindow;
	/**
	 * Recent accounts as maps with keys username and userpass, newest first; initView loads it
	 * from the userlist preference and saveData caps it at ten.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private String user_name;
	private String user_pwd;
	private Dialog dialog;
	/**
	 * Keeps 26 unless getCerType changes it; only 24 makes checkToCer go through checkToBind, and
	 * any other value goes to CertificateActivity.
	 */
	private int cer_type = 26;
	private String cer_msg = "";
	/**
	 * Set from identify_status in saveData; a value of 1 stops getCerType from changing cer_type
	 * for asks 2 and 3.
	 */
	private int has_cer = 2;//是否实名认证用户
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "xdsy_fragment_login"), null, false);
		// Assigns the static preferences field; every later read and write in this fragment goes
		// through it.
		sharedPreferences = getActivity().getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		lin = (LinearLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_manual_line"));
		WindowManager windowManager = getActivity().getWindowManager();      
        Display display = windowManager.getDefaultDisplay();
		// The form width is 85% of the screen in portrait and 48% in landscape, e.g. 1080 px gives
		// 918 px and 1920 px gives 921 px after the int cast.
		int	width = (int) (display.getWidth() * 0.85);
		if(Tool.isLandscape(getActivity())){
			width = (int) (display.getWidth() * 0.48);	
		}
		ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
	    layoutParams.width = width;
	    lin.setLayoutParams(layoutParams);
		
		initView(v);
		return v;
	}
	
	private void initView(View v) {
		top_view = (RelativeLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_top_view_login"));
		top_back = (ImageView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_back"));
		top_logo = (ImageView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_logo"));
		top_name = (TextView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_name"));
		
		edit_name = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_account"));
		edit_pwd = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_pass"));
		login_btn = (Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_login"));
		toregist_btn = (TextView) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_regist"));
		to_find_txt = (TextView) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_findpass"));
		see_btn = (ImageButton) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_pass_see"));
		more_btn = (ImageButton) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_account_more"));
		to_find_txt.setClickable(true);
		to_find_txt.setOnClickListener(this);
		toregist_btn.setOnClickListener(this);
		see_btn.setOnClickListener(this);
		more_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		top_back.setVisibility(View.GONE);
		// When the SDK hides its logo, the header shows a text title instead.
		if(XDSdk.isHideLogo){
			top_logo.setVisibility(View.GONE);
			top_name.setVisibility(View.VISIBLE);
			top_name.setText("帐号登录");
		}
		// The saved list is one string decoded by Tool.String2AccountList; with nothing saved the
		// list stays empty and the dropdown button is hidden.
		String stringlist = sharedPreferences.getString("userlist", null);
		if(stringlist!=null) {
			list = Tool.String2AccountList(stringlist);
		}
		if(list.size() == 0) {
			more_btn.setVisibility(View.INVISIBLE);
		}
		
		// Prefills the last name used and puts the cursor at its end.
		edit_name.setText(sharedPreferences.getString("name", ""));
		edit_name.setSelection(sharedPreferences.getString("name", "").length());
		// The password is stored encrypted and goes through AESHelper.decryptSaved before it is
		// shown.
		edit_pwd.setText(AESHelper.decryptSaved(sharedPreferences.getString("password", ""), getActivity(), sharedPreferences));
		
	}

	
	/**
	 * Refills the form from preferences without an instance; it needs onCreateView to have run
	 * first so the static views and preferences are set.
	 */
	public static void findAccount() {
		edit_name.setText(sharedPreferences.getString("name", ""));
		edit_pwd.setText(AESHelper.decryptSaved(sharedPreferences.getString("password", ""), (Activity) edit_pwd.getContext(), sharedPreferences));
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked id with an id looked up by name at runtime; register
		// and find-password ask LoginActivity to switch to fragments 1 and 2.
		if(v.getId() == Helper.getResId(getActivity(), "xdsy_login_login")) {
			doLogin();
		}else if(v.getId() == Helper.getResId(getActivity(), "xdsy_login_regist")) {
			((LoginActivity)getActivity()).setCurFragment(1);
		}else if(v.getId() == Helper.getResId(getActivity(), "xdsy_login_pass_see")) {
			doPwdSee();
		}else if(v.getId() == Helper.getResId(getActivity(), "xdsy_login_account_more")) {
			doAccountMore();
		}else if(v.getId() == Helper.getResId(getActivity(), "xdsy_login_findpass")) {
			((LoginActivity)getActivity()).setCurFragment(2);
		}
	}

	/**
	 * Flips the arrow icon and the static flag, then builds a new popup on every tap from the
	 * fields, button and list, and shows it below the name field at offset -20, 1.
	 */
	private void doAccountMore() {
		if(more) {
			more_btn.setImageResource(Helper.getResDraw(getActivity(), "xdsy_more_pressed"));
			more = false;
		}else {
			more_btn.setImageResource(Helper.getResDraw(getActivity(), "xdsy_more_press"));
			more = true;
		}
		popupWindow = Helper.getAccountPopupWindow(getActivity(),sharedPreferences,edit_name,edit_pwd,more_btn,list);
		popupWindow.showAsDropDown(edit_name, -20, 1);
	}

	/**
	 * HideReturnsTransformationMethod shows the text in clear, and PasswordTransformationMethod
	 * masks it again.
	 */
	private void doPwdSee() {
		if(!see) {
			see_btn.setImageResource(Helper.getResDraw(getActivity(), "xdsy_pwd_see"));
			//可见
			edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			see = true;
		}else {
			see_btn.setImageResource(Helper.getResDraw(getActivity(), "xdsy_pwd_nosee"));
			//不可见
			edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			see = false;
		}
	}

	/**
	 * Keeps the typed text in user_name and user_pwd, which saveData reuses later; a failed check
	 * shows a toast and returns before any request is made.
	 */
	private void doLogin() {
		//校验
		user_name = edit_name.getText().toString();
		user_pwd = edit_pwd.getText().toString();
		if(!LoginCheckValid.checkValid(user_name, 8)) {
			ToastTool.showToast(getActivity(), "用户名格式错误,正确格式:3-18位字母数字或下划线！", 2500);
			return;
		}
		if(!LoginCheckValid.checkValid(user_pwd, 9)) {
			ToastTool.showToast(getActivity(), "密码格式错误,正确格式：6-20位字母数字！", 2500);
			return;
		}
		doLoginTask();
	}

	private void doLoginTask() {
		try {
			UserParams userParams = new UserParams();//参数实体类
			// Each device field uses the value stored in preferences and falls back to a freshly
			// computed one; the fallback expression is evaluated on every call, even when a stored
			// value exists.
			userParams.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")));
			userParams.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(getActivity(),sharedPreferences)));
			userParams.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(getActivity())));
			userParams.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(getActivity())));
			userParams.setUsername(user_name);
			// The password is sent after AESHelper.encrypt, not as typed.
			userParams.setPassword(AESHelper.encrypt(user_pwd, getActivity(), sharedPreferences));
			userParams.setSdk_version("4.1.0");
			// The sign is computed over the same JSON string that is posted, so the params must
			// not change between the two GsonString calls.
			String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(userParams), sharedPreferences);
			// The result comes back through onHttpStart, onHttpSuccess and onHttpError of this
			// fragment.
			HttpTool.getInstance().postJson("https://api.sdk.example/v3/user/login"+"?sign="+sign, GsonUtils.GsonString(userParams), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理登录返回数据
	 * @param data
	 */
	protected void getLoginDataSuccess(String data) {
		LogUtils.i(20, "登录back>>>>>>>>>>"+GsonUtils.getNoteGsonString(data, "errno"));
			// errno "1" in the response means success; any other value shows the server's msg
			// field as a toast.
			if(GsonUtils.getNoteGsonString(data, "errno").equals("1")){
				UserBean userBean = GsonUtils.GsonToBean(data, UserBean.class);
				saveData(userBean.data);
				// Closes the dialog opened by onHttpStart after saving but before navigating.
				dialog.cancel();
				checkToCer(userBean.data);
			}else{
				dialog.cancel();
				ToastTool.showToast(getActivity(), GsonUtils.getNoteGsonString(data, "msg"), 2500);
			}
	}
	
	/**
	 * Updates the recent-account list and the preferences for this user, then reports the login to
	 * DataUtil and sets cer_type. Example: a list of [b, a, c] with user a drops a to give [b, c],
	 * then puts the new entry on top, giving [a, b, c].
	 */
	public void saveData(UserBean.UserData userdata){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", user_name);
		String saved_pwd = AESHelper.encrypt(user_pwd, getActivity(), sharedPreferences);
		map.put("userpass", saved_pwd);
		if(list.size()>0){
			for (int i = list.size() - 1; i >= 0; i--) {
				if(user_name.equals(list.get(i).get("username"))){
					list.remove(i);
				}
			}
		}
		// Keeps at most nine older entries before the new one goes in at index 0, so the list
		// holds at most ten; e.g. 12 entries lose indices 11 down to 9, leaving 9.
		if(list.size()>=10){
			for (int i = list.size() - 1; i >= 9; i--) {
				list.remove(i);
			}
		}
		list.add(0, map);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", user_name);
		editor.putString("password", saved_pwd);
		editor.putInt("uid", userdata.userid);
		editor.putString("phone", userdata.phone);
		editor.putBoolean("hasCount", true);
		editor.putString("bind_qq", userdata.qq);
		editor.putString("token", userdata.token);
		editor.putInt("is_pay_user", userdata.is_pay_user);
		editor.putInt("login_tstamp", userdata.tstamp);
		editor.putString("login_sign", userdata.sign);
		// Runs before commit, so getInt still returns the previous user's uid; switching to a
		// different account resets the isred flags and the update times.
		if(sharedPreferences.getInt("uid", 0)!=userdata.userid){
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
		}
		// The list is written in the same commit as the login fields.
		editor.putString("userlist", Tool.AccountList2String(list));
		has_cer = userdata.identify_status;
		if(has_cer == 1){
			editor.putBoolean("is_cer_user", true);
		}else{
			editor.putBoolean("is_cer_user", false);
		}
		editor.commit();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("username", user_name);
		dataMap.put("userid", String.valueOf(userdata.userid));
		DataUtil.setLoginer(getActivity(), dataMap);
		// Must come after has_cer is set above, because getCerType reads it.
		getCerType(userdata);
		XDSdk.isLogin = true;
	}
	/**
	 * identify_ask 1 sets 24, while 2 and 3 set 26 and 25 only when has_cer is not 1; any other
	 * value keeps the current cer_type. E.g. ask 3 with has_cer 1 leaves the default 26.
	 */
	private void getCerType(UserBean.UserData userdata) {
		cer_msg = userdata.identify_msg;
		switch (userdata.identify_ask) {
		case 1:
			cer_type = 24;
			break;
		case 2:
			if(has_cer!=1) {
				cer_type = 26;
			}
			break;
		case 3:
			if(has_cer!=1) {
				cer_type = 25;
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Only cer_type 24 skips CertificateActivity and goes through checkToBind.
	 */
	public void checkToCer(UserBean.UserData userdata){
		if(cer_type == 24){
			checkToBind(userdata);
		}else {
			toCer(userdata);
		}
	}
	/**
	 * All three branches open CertificateActivity with the same cer_type, cer_msg and user, then
	 * finish. cer_from is 22 when the phone is empty and isF or is_pay_user is 1, and 21
	 * otherwise.
	 */
	private void toCer(UserBean.UserData userdata) {
		User user = new User();
		user.setSign(userdata.sign);
		user.setUid(userdata.userid);
		user.setTstamp(userdata.tstamp);
		// isF is cleared once it has been used here, and bind_from is set to 1 before the activity
		// switch.
		if(sharedPreferences.getInt("isF", 0) == 1&&userdata.phone.equals("")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("isF", 0);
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
		}else if(sharedPreferences.getInt("is_pay_user", 0) == 1&&userdata.phone.equals("")){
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
		}else{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("cer_type", cer_type);
			bundle.putInt("cer_from", 21);
			bundle.putString("cer_msg", cer_msg);
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), CertificateActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}
	/**
	 * Hands the login back through XDSdk.userListener with sign, tstamp and uid, finishes the
	 * activity, then calls InterTool.getFloatParams. Without a listener it only shows a toast, and
	 * the activity stays open.
	 */
	private void toGame(UserBean.UserData userdata) {
		if(XDSdk.userListener!=null) {
			User user = new User();//实体类
			user.setSign(userdata.sign);
			user.setTstamp(userdata.tstamp);
			user.setUid(userdata.userid);
			XDSdk.userListener.onLoginSuccess(user);
			getActivity().finish();
			InterTool.getInstance(getActivity()).getFloatParams(getActivity());//登录成功后小窗相关
		}else{
			ToastTool.showToast(getActivity(), "程序发生未知错误，请退出游戏重新登录！", 2500);
		}
	}
	
	/**
	 * Uses the same conditions as toCer: an account with an empty phone and isF or is_pay_user
	 * equal to 1 goes to InfoActivity page 2, and every other account goes to toGame.
	 */
	private void checkToBind(UserBean.UserData userdata) {
		if(sharedPreferences.getInt("isF", 0) == 1&&userdata.phone.equals("")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("isF", 0);
			editor.putInt("bind_from", 1);
			editor.commit();
			InfoActivity.show(getActivity(), 2);
			getActivity().finish();
		}else if(sharedPreferences.getInt("is_pay_user", 0) == 1&&userdata.phone.equals("")){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("bind_from", 1);
			editor.commit();
			InfoActivity.show(getActivity(), 2);
			getActivity().finish();
		}else{
			toGame(userdata);
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		// Kept in a field so the success and error callbacks can close it.
		dialog = Helper.loadingDialog(getActivity(), "正在登录...");
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		getLoginDataSuccess(data);
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:"+msg, 2500);
	}
}
