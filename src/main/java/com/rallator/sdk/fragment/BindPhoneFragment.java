/*
 * Runs the two-step phone binding. getCodeTask validates the number and posts a signed request for
 * an SMS code; onSubmitClick validates the number and code and posts the bind request. Both share
 * the HTTP callbacks, told apart by REQUEST_GETCODE and REQUEST_BIND, which pick the loading text
 * and the handler. A sent code starts a CodeCountDown on the get-code button, and a successful
 * bind stores the phone in preferences. Both the back button and a successful bind go through
 * leave, which picks the next screen from the stored bind_from value.
 */
package com.rallator.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.bean.BaseBean;
import com.rallator.sdk.bean.User;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.SetPhoneParams;
import com.rallator.sdk.params.SmsParams;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.LoginCheckValid;
import com.rallator.sdk.tools.ToastTool;


/**
 * 绑定手机页面
 */
public class BindPhoneFragment extends Fragment implements OnClickListener, HttpCallBackListener {

	/**
	 * Request codes pass through HttpTool and come back in every callback. They are the only way
	 * onHttpStart and onHttpSuccess know which request is running.
	 */
	private static final int REQUEST_GETCODE = 0;
	private static final int REQUEST_BIND = 1;

	private SharedPreferences sharedPreferences;

	private Dialog dialog;

	private Button getCode;

	private EditText edit_phone, edit_code;

	/**
	 * Kept in a field because getBindDataSuccess stores it after the reply. It holds the number
	 * last sent, so editing the input after submitting does not change what is saved.
	 */
	private String phone;

	// 验证码倒计时
	private CodeCountDown countDown;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// countDown is created only after a code was sent, so it can still be null here.
		if(countDown != null){
			countDown.cancel();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout params of the XML root are not applied against
		// the container.
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "xdsy_fragment_bind_phone"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);

		View title_layout = v.findViewById(Helper.getResId(getActivity(), "xdsy_layout_title_bindphone"));
		ImageView back = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_back_btn"));
		ImageView logo = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_top_logo"));
		TextView title_name = (TextView) title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_title_name"));
		edit_phone = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_bindphone_phone"));
		edit_code = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_bindphone_code"));
		getCode = (Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_bindphone_getcode"));

		if(XDSdk.isHideLogo) logo.setVisibility(View.INVISIBLE);
		title_name.setText("绑定手机");
		back.setOnClickListener(this);
		getCode.setOnClickListener(this);
		v.findViewById(Helper.getResId(getActivity(), "xdsy_bindphone_submit")).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "xdsy_common_back_btn")) {
			leave();
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_bindphone_getcode")) {
			getCodeTask();
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_bindphone_submit")) {
			onSubmitClick();
		}
	}

	//获取验证码
	private void getCodeTask() {
		// Assigned before validation, so a rejected number still replaces the previous value of
		// phone.
		phone = edit_phone.getText().toString();
		if(!LoginCheckValid.isMobileNO(phone)){
			ToastTool.showToast(getActivity(), "手机号码格式错误!", 2500);
			return;
		}
		SmsParams params = new SmsParams();
		params.setToken(sharedPreferences.getString("token", ""));
		// Type 1 asks the sms endpoint for a bind code.
		params.setType(1);
		params.setPhone(phone);
		// The params are serialized twice, once for the sign and once for the body. Both calls
		// must produce the same string for the sign to match.
		String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_GETCODE, "https://api.gamesdk.example/v3/user/sms?sign="+sign, GsonUtils.GsonString(params), this);
	}

	// 提交绑定手机
	private void onSubmitClick() {
		phone = edit_phone.getText().toString();
		String code = edit_code.getText().toString();
		if(!LoginCheckValid.isMobileNO(phone)){
			ToastTool.showToast(getActivity(), "手机号码格式错误!", 2500);
			return;
		}
		// The phone is checked first, so when both fields are bad only the phone message is shown.
		if(!LoginCheckValid.isCheckNO(code)){
			ToastTool.showToast(getActivity(), "验证码格式错误!", 2500);
			return;
		}
		SetPhoneParams params = new SetPhoneParams();
		params.setToken(sharedPreferences.getString("token", ""));
		// Type 1 is the bind action on the setphone endpoint.
		params.setType(1);
		params.setPhone(phone);
		params.setSms_code(code);
		String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_BIND, "https://api.gamesdk.example/v3/user/setphone?sign="+sign, GsonUtils.GsonString(params), this);
	}

	protected void getCodeDataSuccess(String json) {
		LogUtils.i(20, "验证码back>>>>>>>>>>" + json);
		BaseBean bean = GsonUtils.GsonToBean(json, BaseBean.class);
		// errno 1 starts a countdown, errno 2 takes the token-error path, and any other value
		// shows the server message and leaves the button as it is.
		if(bean.errno == 1){
			// Each successful send creates a new CodeCountDown, and only the latest is kept for
			// onDestroy to cancel.
			countDown = new CodeCountDown(getCode);
			countDown.start();
			ToastTool.showToast(getActivity(), "验证码已发送，请注意查收！", 2500);
		}else if(bean.errno == 2){
			Helper.showTokenErrorAndFinish(getActivity());
		}else{
			ToastTool.showToast(getActivity(), bean.msg, 2500);
		}
	}

	protected void getBindDataSuccess(String json) {
		LogUtils.i(20, "绑定手机back>>>>>>>>>>" + json);
		BaseBean bean = GsonUtils.GsonToBean(json, BaseBean.class);
		if(bean.errno == 1){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("phone", phone);
			// commit writes synchronously, so the phone is saved before leave opens another
			// screen.
			editor.commit();
			ToastTool.showToast(getActivity(), "手机绑定成功!", 2500);
			leave();
		}else if(bean.errno == 2){
			Helper.showTokenErrorAndFinish(getActivity());
		}else{
			ToastTool.showToast(getActivity(), bean.msg, 2500);
		}
	}

	// 从登录来的(bind_from 1)进游戏，否则回个人中心
	public void leave() {
		// bind_from and the login uid, sign and tstamp come from preferences written elsewhere;
		// missing values become 0 or empty. With bind_from 1 the rebuilt user goes to
		// Helper.toGame and this activity does not finish itself. Any other value, including an
		// unset 0, reopens InfoActivity on page 0 and finishes this one.
		if(sharedPreferences.getInt("bind_from", 0) == 1){
			User user = new User();
			user.setUid(sharedPreferences.getInt("uid", 0));
			user.setSign(sharedPreferences.getString("login_sign", ""));
			user.setTstamp(sharedPreferences.getInt("login_tstamp", 0));
			Helper.toGame(getActivity(), user);
		}else{
			InfoActivity.show(getActivity(), 0);
			getActivity().finish();
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		// Any request code other than REQUEST_BIND is treated as the code request.
		if(requestCode == REQUEST_BIND){
			dialog = Helper.loadingDialog(getActivity(), "正在提交数据...");
		}else{
			dialog = Helper.loadingDialog(getActivity(), "正在获取验证码...");
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, String json) {
		// The dialog opened in onHttpStart is closed before parsing, on both branches.
		dialog.cancel();
		if(requestCode == REQUEST_BIND){
			getBindDataSuccess(json);
		}else{
			getCodeDataSuccess(json);
		}
	}

	@Override
	public void onHttpError(int requestCode, String err) {
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:" + err, 2500);
	}

}
