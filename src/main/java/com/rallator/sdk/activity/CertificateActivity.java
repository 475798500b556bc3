/*
 * Handles the real-name identity check that sits in front of entering the game, binding a phone or
 * paying. cer_from picks which of those three goOn continues to, and cer_type says whether the
 * check is skipped, required or optional. onCreate skips the form and goes straight to goOn when
 * the stored is_cer_user flag is set, or when the source is not payment and the type is neither 25
 * nor 26. Otherwise confirm validates the name and ID number and posts a signed JSON request. The
 * HTTP callbacks close the loading dialog, and on errno 1 they store the flag and call goOn.
 * Cancel either reports a cancelled payment or simply goes on.
 */
package com.rallator.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.bean.BaseBean;
import com.rallator.sdk.bean.User;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.IdentifyParams;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.LoginCheckValid;
import com.rallator.sdk.tools.ToastTool;

/**
 * 实名认证页面
 */
public class CertificateActivity extends Activity implements OnClickListener, HttpCallBackListener {

	private SharedPreferences sharedPreferences;
	private Dialog dialog;
	private EditText edit_name, edit_num;
	private Button cancel;
	// 24 无需认证, 25 必须认证, 26 可选认证
	private int cer_type;
	// 21 登录进游戏, 22 绑定手机, 23 支付
	private int cer_from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		// Missing extras default to 24 and 21. Together with the check below, that skips the form
		// and goes on to the login path.
		cer_type = getIntent().getIntExtra("cer_type", 24);
		cer_from = getIntent().getIntExtra("cer_from", 21);
		// Payment (23) always shows the form unless the user is already verified, whatever
		// cer_type is. For example, type 24 from login skips the form, while type 24 from payment
		// shows it.
		if (sharedPreferences.getBoolean("is_cer_user", false) || (cer_from != 23 && cer_type != 25 && cer_type != 26)) {
			goOn();
			return;
		}
		setContentView(Helper.getLayoutId(this, "xdsy_activity_certification"));
		((TextView) findViewById(Helper.getResId(this, "xdsy_cer_title"))).setText(cer_from == 23 ? "支付前请完成实名认证" : "实名认证");
		((TextView) findViewById(Helper.getResId(this, "xdsy_cer_note_mes"))).setText(getIntent().getStringExtra("cer_msg"));
		edit_name = (EditText) findViewById(Helper.getResId(this, "xdsy_cer_name"));
		edit_num = (EditText) findViewById(Helper.getResId(this, "xdsy_cer_num"));
		cancel = (Button) findViewById(Helper.getResId(this, "xdsy_cer_cancel"));
		// Only a required check coming from login or phone binding hides cancel. Payment keeps it,
		// so the user can back out of paying.
		if (cer_type == 25 && cer_from != 23) cancel.setVisibility(View.GONE);
		cancel.setOnClickListener(this);
		findViewById(Helper.getResId(this, "xdsy_cer_confirm")).setOnClickListener(this);
		findViewById(Helper.getResId(this, "xdsy_cer_name_clear")).setOnClickListener(this);
		findViewById(Helper.getResId(this, "xdsy_cer_num_clear")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == Helper.getResId(this, "xdsy_cer_name_clear")) {
			edit_name.setText("");
		} else if (id == Helper.getResId(this, "xdsy_cer_num_clear")) {
			edit_num.setText("");
		} else if (id == Helper.getResId(this, "xdsy_cer_confirm")) {
			onConfirmClick();
		} else if (id == Helper.getResId(this, "xdsy_cer_cancel")) {
			onCancelClick();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while cancel is hidden, so a required check cannot be skipped with the
		// back key. It also does nothing when the form was skipped, because cancel is then never
		// assigned.
		if (cancel != null && cancel.getVisibility() == View.VISIBLE) onCancelClick();
	}

	private void onConfirmClick() {
		String name = edit_name.getText().toString().trim();
		String num = edit_num.getText().toString().trim();
		// For the name, only emptiness after trim is checked. The ID number format is left to
		// LoginCheckValid.isIdCard.
		if (name.equals("")) {
			ToastTool.showToast(this, "请输入真实姓名", 2500);
			return;
		}
		if (!LoginCheckValid.isIdCard(num)) {
			ToastTool.showToast(this, "身份证号码格式错误", 2500);
			return;
		}
		IdentifyParams params = new IdentifyParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setReal_name(name);
		params.setId_card(num);
		String json = GsonUtils.GsonString(params);
		// The same json string is both signed and posted as the body.
		String sign = DesTool.getSign(this, json, sharedPreferences);
		HttpTool.getInstance().postJson(0, "https://api.gamesdk.example/v3/user/identify?sign=" + sign, json, this);
	}

	private void onCancelClick() {
		if (cer_from == 23) {
			// On the payment path this releases XDSdk.isPayLock and reports code 5 to payListener,
			// the same code PayActivity uses for a cancel.
			XDSdk.isPayLock = false;
			XDSdk.payListener.callback(5, "取消支付");
			finish();
		} else {
			goOn();
		}
	}

	private void goOn() {
		// From 21, the user carried in the intent goes to Helper.toGame and this activity does not
		// finish itself. From 22, InfoActivity opens on page 2, the phone-binding page. Any other
		// value, in practice 23, forwards payment_info to PayActivity.
		if (cer_from == 21) {
			Helper.toGame(this, (User) getIntent().getSerializableExtra("user"));
		} else if (cer_from == 22) {
			InfoActivity.show(this, 2);
			finish();
		} else {
			Intent intent = new Intent(this, PayActivity.class);
			intent.putExtra("payment_info", getIntent().getSerializableExtra("payment_info"));
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		dialog = Helper.loadingDialog(this, "正在认证...");
	}

	@Override
	public void onHttpSuccess(int requestCode, String json) {
		LogUtils.i(20, "实名认证back>>>>>>>>>>" + json);
		dialog.cancel();
		BaseBean bean = GsonUtils.GsonToBean(json, BaseBean.class);
		// errno follows BaseBean. 1 stores is_cer_user, so later checks skip the form; 2 takes the
		// token-error path; anything else shows the server message.
		if (bean.errno == 1) {
			// commit() writes synchronously, before goOn leaves this screen.
			sharedPreferences.edit().putBoolean("is_cer_user", true).commit();
			ToastTool.showToast(this, "实名认证成功", 2500);
			goOn();
		} else if (bean.errno == 2) {
			Helper.showTokenErrorAndFinish(this);
		} else {
			ToastTool.showToast(this, bean.msg, 2500);
		}
	}

	@Override
	public void onHttpError(int requestCode, String err) {
		dialog.cancel();
		ToastTool.showToast(this, "请求失败:" + err, 2500);
	}
}
