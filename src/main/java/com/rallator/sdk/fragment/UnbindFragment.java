/*
 * Unbinds the phone number stored in preferences. The user first requests an SMS code (type 3),
 * which on success starts a 60-second countdown on the code button, then submits the code with
 * token and phone (type 2). Both requests go through HttpTool with this fragment as callback:
 * onHttpStart opens the loading dialog, and onHttpSuccess routes by request code to a result
 * method that closes it. The countdown state (timer, task, count) is shared by the timer thread
 * and the handler, and is reset on back, on success and in onDestroy. A successful unbind clears
 * the stored phone and reopens InfoActivity at page 0.
 */
package com.rallator.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.bean.BaseBean;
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
import com.rallator.sdk.tools.Tool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 解绑手机页面
 */
@SuppressLint("HandlerLeak")
public class UnbindFragment extends Fragment implements OnClickListener,HttpCallBackListener {

	/**
	 * Request codes passed to HttpTool and handed back in every callback to tell the two calls
	 * apart.
	 */
	private static final int REQUEST_GETCODE = 0;
	private static final int REQUEST_UNBIND = 1;

	public SharedPreferences sharedPreferences;

	/**
	 * Created in onHttpStart and cancelled by the result and error paths; a newer request replaces
	 * the reference.
	 */
	private Dialog dialog;

	private ImageView back, logo;

	private TextView title_name;

	private Button submit, getCode;

	private EditText edit_code;

	private TextView num_txt;

	//计时器
	private Timer timer;
	//异步线程
	private TimerTask task;
	//计时
	private int count = 60;

	/**
	 * Each tick disables the button and shows the remaining count; at 0 it stops timer and task,
	 * resets count to 60 and restores the button. The first tick runs at once and decrements 60 to
	 * 59, so the label counts 59 down to 0, about one minute.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getCode.setEnabled(false);
				String mes = "可重取("+String.valueOf(count)+")";
				getCode.setText(mes);
				// At 0 the label "可重取(0)" set just above is replaced at once by the default text.
				if(count <= 0){
					timer.cancel();// 取消/结束定时器
					task.cancel();// 取消/结束任务
					count = 60;
					getCode.setEnabled(true);
					getCode.setText("获取验证码");
				}
				break;
			}
		}
	};


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes tick messages already queued, and the cancels below stop new ones.
		handler.removeCallbacksAndMessages(null);
		if(timer != null){
			timer.cancel();
		}
		if(task != null){
			task.cancel();
		}
		count = 60;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(Helper.getLayoutId(getActivity(),"xdsy_fragment_unbind_phone"), null, false);

		sharedPreferences = getActivity().getSharedPreferences("xdsdk_info",Context.MODE_PRIVATE);

		LinearLayout title_layout=(LinearLayout)v.findViewById(Helper.getResId(getActivity(), "xdsy_layout_title_unbind"));
		back = (ImageView)title_layout.findViewById(Helper.getResId(getActivity(),"xdsy_common_back_btn"));
		logo = (ImageView)title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_top_logo"));
		title_name = (TextView)title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_title_name"));

		submit = (Button)v.findViewById(Helper.getResId(getActivity(), "xdsy_unbindphone_submit"));
		edit_code = (EditText)v.findViewById(Helper.getResId(getActivity(), "xdsy_unbindphone_code"));
		num_txt = (TextView)v.findViewById(Helper.getResId(getActivity(), "xdsy_unbindphone_num"));
		getCode = (Button)v.findViewById(Helper.getResId(getActivity(), "xdsy_unbindphone_getcode"));

		// INVISIBLE hides the logo but keeps its space in the title bar.
		if(XDSdk.isHideLogo) logo.setVisibility(View.INVISIBLE);

		back.setOnClickListener(this);
		getCode.setOnClickListener(this);
		submit.setOnClickListener(this);
		title_name.setText("解绑手机");
		num_txt.setText("已绑定手机："+Tool.replaceString(sharedPreferences.getString("phone", ""),4));

		return v;
	}

	// 提交解绑手机
	protected void onSubmitClick() {
		// 格式验证
		boolean checkCode = LoginCheckValid.isCheckNO(edit_code.getText().toString());
		// A bad format returns before any request, so no dialog is opened.
		if(!checkCode){
			ToastTool.showToast(getActivity(), "验证码格式错误!",2500);
			return;
		}
		// The keyboard is hidden before the request starts.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(edit_code.getWindowToken(), 0);
		
		doUnbindTask();
	}

	/**
	 * Posts token, phone and code with type 2; the sign is computed over the same JSON string that
	 * is posted and appended to the URL.
	 */
	private void doUnbindTask() {
		SetPhoneParams params=new SetPhoneParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setType(2);
		params.setPhone(sharedPreferences.getString("phone", ""));
		params.setSms_code(edit_code.getText().toString());
		String sign=DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_UNBIND, "https://api.gamesdk.example/v3/user/setphone?sign="+sign, GsonUtils.GsonString(params), this);
	}

	/**
	 * errno 1 means success and loadSuccess closes the dialog; 2 means a token error and finishes
	 * the page; any other value shows the server's msg.
	 */
	protected void getUnbindDataSuccess(String json) {
		LogUtils.i(20,"解绑手机back>>>>>>>>>>" + json);
		BaseBean bean=GsonUtils.GsonToBean(json, BaseBean.class);

		if(bean.errno == 1){
			loadSuccess();
		}else if(bean.errno == 2){
			dialog.cancel();
			Helper.showTokenErrorAndFinish(getActivity());
		}else{
			dialog.cancel();
			ToastTool.showToast(getActivity(),bean.msg,2500);
		}
	}

	/**
	 * Stops the countdown so no ticks arrive after the page closes, then reopens InfoActivity at
	 * page 0 and finishes this one.
	 */
	protected void onBackClick() {
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;

		InfoActivity.show(getActivity(),0);
		getActivity().finish();
	}

	/**
	 * With "phone" emptied, UserCenterFragment's getBindStatus reads it as unbound and offers
	 * binding again.
	 */
	public void loadSuccess(){
		//清除手机号
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putString("phone", "");
		// commit writes synchronously, so the cleared phone is stored before the activity is
		// restarted.
		editor.commit();
		//如果还在转加载，清除对话框
		dialog.cancel();
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;
		ToastTool.showToast(getActivity(), "手机解绑成功!", 2500);
		InfoActivity.show(getActivity(), 0);
		getActivity().finish();
	}

	// 获取验证码倒计时
	private void startTask() {
		// 创建一个异步线程
		task = new TimerTask() {
			@Override
			public void run() {
				count --;
				Message message = new Message();
				// what 1 matches the only case the handler handles.
				message.what = 1; // 消息(一个整型值)
				handler.sendMessage(message);
			}
		};
	}

	@Override
	public void onClick(View v) {
		// 返回
		if (v.getId() == Helper.getResId(getActivity(), "xdsy_common_back_btn")) {
			onBackClick();
		}
		// 获取验证码
		if (v.getId() == Helper.getResId(getActivity(), "xdsy_unbindphone_getcode")) {
			getCodeTask();
		}
		//提交
		if(v.getId() == Helper.getResId(getActivity(), "xdsy_unbindphone_submit")){
			onSubmitClick();
		}
	}

	//获取验证码
	private void getCodeTask() {
		// Only the token and type 3 are sent; no phone number is included.
		SmsParams params=new SmsParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setType(3);
		String sign=DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_GETCODE, "https://api.gamesdk.example/v3/user/sms?sign="+sign, GsonUtils.GsonString(params), this);
	}

	protected void getCodeDataSuccess(String json) {
		LogUtils.i(20,"验证码back>>>>>>>>>>" + json);
		// The dialog is closed first, whatever errno is returned.
		dialog.cancel();
		BaseBean bean=GsonUtils.GsonToBean(json, BaseBean.class);
		if(bean.errno == 1){
			// A new Timer is made on every successful request; a running one is cancelled first.
			if (timer != null) {
				timer.cancel();
			}
			count = 60;
			// A cancelled java.util.Timer cannot schedule again, so each successful request needs
			// a fresh one.
			timer = new Timer();

			startTask();

			// Delay 0 and period 1000 ms: the first tick runs at once, then one per second.
			timer.schedule(task, 0, 1000);
			ToastTool.showToast(getActivity(), "验证码已发送，请注意查收！", 2500);
		}else if(bean.errno == 2){
			Helper.showTokenErrorAndFinish(getActivity());
		}else{
			ToastTool.showToast(getActivity(), bean.msg, 2500);
		}

	}

	@Override
	public void onHttpStart(int requestCode) {
		// Any code other than REQUEST_UNBIND gets the code-request text.
		if(requestCode == REQUEST_UNBIND){
			dialog = Helper.loadingDialog(getActivity(), "正在验证...");
		}else{
			dialog = Helper.loadingDialog(getActivity(), "正在获取验证码...");
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, String json) {
		if(requestCode == REQUEST_UNBIND){
			getUnbindDataSuccess(json);
		}else{
			getCodeDataSuccess(json);
		}
	}

	@Override
	public void onHttpError(int requestCode, String err) {
		// Every failed request closes the dialog and shows the error text.
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败：" +err,2500);
	}

}
