/*
 * Password-reset screen: the user enters a phone number, requests an SMS code, then submits the
 * phone, the code and a new password. Each request serializes a params object with Gson, signs
 * that JSON with DesTool, and posts it through HttpTool under a request code. HttpTool calls back
 * into this fragment. onHttpStart opens a loading dialog, and the success and error callbacks
 * cancel it and route by request code. A sent code starts CodeCountDown. A successful reset saves
 * the returned username and the encrypted password, then switches LoginActivity back to fragment
 * 0.
 */
package com.rallator.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.BaseBean;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.FindPassParams;
import com.rallator.sdk.params.SmsParams;
import com.rallator.sdk.tools.AESHelper;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.LoginCheckValid;
import com.rallator.sdk.tools.ToastTool;
import com.rallator.sdk.tools.Tool;


/**
 * 找回密码页面
 */
public class FindPassFragment extends Fragment implements OnClickListener, HttpCallBackListener {

	/**
	 * Request codes travel through HttpTool and come back in the callbacks. Every code other than
	 * REQUEST_FINDPASS is handled as a code request.
	 */
	private static final int REQUEST_GETCODE = 0;
	private static final int REQUEST_FINDPASS = 1;

	/**
	 * The xdsdk_info preferences, opened in onCreateView. They supply the sign key and the AES
	 * key, and they receive the saved credentials.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Set by onHttpStart and cancelled by onHttpSuccess or onHttpError. HttpTool calls onHttpStart
	 * before either of the others.
	 */
	private Dialog dialog;

	private Button getCode, confirm;

	private EditText edit_phone, edit_code, edit_pass;

	/**
	 * Holds the new password in plain text between submit and response, so getFindDataSuccess can
	 * encrypt and save the same value.
	 */
	private String user_pwd;

	// 验证码倒计时
	private CodeCountDown countDown;

	// findpass 的返回数据：data.username
	static class FindPassBean extends BaseBean {
		/**
		 * Read only when errno is 1, and then only for username.
		 */
		Data data;

		static class Data {
			String username;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so onTick and onFinish no longer update the button once the fragment is
		// destroyed.
		if(countDown != null){
			countDown.cancel();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the XML root's layout attributes are not applied, so
		// the container width is set in code below.
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "xdsy_fragment_findaccount"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		LinearLayout lin = (LinearLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_findaccount_line"));
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The container takes 85% of the display width in portrait and 48% in landscape. For
		// example, a 1080 px portrait width gives 918 px, and a 1920 px landscape width gives 921
		// px.
		int width = (int) (display.getWidth() * 0.85);
		if(Tool.isLandscape(getActivity())){
			width = (int) (display.getWidth() * 0.48);
		}
		ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
		layoutParams.width = width;
		lin.setLayoutParams(layoutParams);

		View top_view = v.findViewById(Helper.getResId(getActivity(), "xdsy_top_view_findpass"));
		ImageView top_back = (ImageView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_back"));
		ImageView top_logo = (ImageView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_logo"));
		TextView top_name = (TextView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_name"));
		edit_phone = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_findpass_mobile"));
		edit_code = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_findpass_code"));
		edit_pass = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_findpass_newpass"));
		getCode = (Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_findpass_getcode"));
		confirm = (Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_findpass_confirm"));
		// When isHideLogo is set, a text title replaces the logo image.
		if(XDSdk.isHideLogo){
			top_logo.setVisibility(View.GONE);
			top_name.setVisibility(View.VISIBLE);
			top_name.setText("找回密码");
		}
		top_back.setOnClickListener(this);
		getCode.setOnClickListener(this);
		confirm.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// IDs are resolved by name at runtime through Helper.getResId instead of R constants, so
		// each click repeats the lookup.
		if (v.getId() == Helper.getResId(getActivity(), "xdsy_top_back")) {
			((LoginActivity) getActivity()).setCurFragment(0);
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_findpass_getcode")) {
			getCodeTask();
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_findpass_confirm")) {
			onConfirmClick();
		}
	}

	//获取验证码
	private void getCodeTask() {
		String phone = edit_phone.getText().toString();
		// An invalid phone number shows a toast and sends no request.
		if(!LoginCheckValid.isMobileNO(phone)){
			ToastTool.showToast(getActivity(), "手机号码格式错误!", 2500);
			return;
		}
		SmsParams params = new SmsParams();
		// The token is sent as an empty string, and type 2 is the value this screen sends.
		params.setToken("");
		// Type 2 asks the sms endpoint for a find-password code.
		params.setType(2);
		params.setPhone(phone);
		// The sign covers the exact JSON text that is posted. Both are produced from the same
		// unchanged object, so no setter may run between the two GsonString calls.
		String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_GETCODE, "https://api.gamesdk.example/v3/user/sms?sign="+sign, GsonUtils.GsonString(params), this);
	}

	private void onConfirmClick() {
		String phone = edit_phone.getText().toString();
		String code = edit_code.getText().toString();
		// Kept in a field because the success callback needs it after the request returns.
		user_pwd = edit_pass.getText().toString();
		if(!LoginCheckValid.isMobileNO(phone)){
			ToastTool.showToast(getActivity(), "手机号码格式错误!", 2500);
			return;
		}
		// The checks run in order, and the first failure shows its toast and stops. Nothing is
		// sent unless the phone, the code and the password all pass.
		if(!LoginCheckValid.isCheckNO(code)){
			ToastTool.showToast(getActivity(), "验证码格式错误!", 2500);
			return;
		}
		if(!LoginCheckValid.checkValid(user_pwd, 9)){
			ToastTool.showToast(getActivity(), "密码格式错误,正确格式：6-20位字母数字！", 2500);
			return;
		}
		FindPassParams params = new FindPassParams();
		params.setPhone(phone);
		params.setSms_code(code);
		// The password is encrypted before signing, so the sign covers the ciphertext, not the
		// plain password.
		params.setPassword(AESHelper.encrypt(user_pwd, getActivity(), sharedPreferences));
		String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_FINDPASS, "https://api.gamesdk.example/v3/user/findpass?sign="+sign, GsonUtils.GsonString(params), this);
	}

	protected void getCodeDataSuccess(String json) {
		LogUtils.i(20, "验证码back>>>>>>>>>>" + json);
		BaseBean bean = GsonUtils.GsonToBean(json, BaseBean.class);
		// errno 1 means success. Any other value shows the server's msg, and the button stays
		// enabled for another try.
		if(bean.errno == 1){
			// A new countdown is created for each successful send. It disables the button for 60
			// seconds.
			countDown = new CodeCountDown(getCode);
			countDown.start();
			ToastTool.showToast(getActivity(), "验证码已发送，请注意查收！", 2500);
		}else{
			ToastTool.showToast(getActivity(), bean.msg, 2500);
		}
	}

	protected void getFindDataSuccess(String json) {
		LogUtils.i(20, "找回密码back>>>>>>>>>>" + json);
		FindPassBean bean = GsonUtils.GsonToBean(json, FindPassBean.class);
		if(bean.errno == 1){
			// The username comes from the response, not from the phone field. AES/ECB with the
			// same key and input gives the same ciphertext that was sent, so the stored password
			// matches the submitted one.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("name", bean.data.username);
			editor.putString("password", AESHelper.encrypt(user_pwd, getActivity(), sharedPreferences));
			// commit writes synchronously, so the values are stored before
			// LoginFragment.findAccount runs.
			editor.commit();
			LoginFragment.findAccount();
			ToastTool.showToast(getActivity(), "密码重置成功！", 2500);
			((LoginActivity) getActivity()).setCurFragment(0);
		}else{
			ToastTool.showToast(getActivity(), bean.msg, 2500);
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		// Only the loading message depends on the request code.
		if(requestCode == REQUEST_FINDPASS){
			dialog = Helper.loadingDialog(getActivity(), "正在提交数据...");
		}else{
			dialog = Helper.loadingDialog(getActivity(), "正在获取验证码...");
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, String json) {
		// The dialog is closed before dispatch, on both the success and the error path.
		dialog.cancel();
		if(requestCode == REQUEST_FINDPASS){
			getFindDataSuccess(json);
		}else{
			getCodeDataSuccess(json);
		}
	}

	@Override
	public void onHttpError(int requestCode, String err) {
		dialog.cancel();
		// err is either HttpTool's "status message" text or an exception's toString.
		ToastTool.showToast(getActivity(), "请求失败:" + err, 2500);
	}

}
