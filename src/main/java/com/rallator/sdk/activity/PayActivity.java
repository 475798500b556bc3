/*
 * Shows the order held in the payment_info extra together with the stored account name. The pay
 * button posts a signed order request built from that info plus the stored token, role id and
 * server id. Every way out goes through done, which releases XDSdk.isPayLock, reports a code to
 * payListener and finishes. The codes are 3 for success, 4 for a server or network failure, and 5
 * for a cancel by back key or back button. On success the amount is also passed to
 * DataUtil.setPurchase before the result is reported.
 */
package com.rallator.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.weltazo.sdk.DataUtil;
import com.rallator.sdk.XDSdk;
import com.rallator.sdk.bean.BaseBean;
import com.rallator.sdk.bean.PaymentInfo;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.PayOrderParams;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.LogUtils;

import java.util.HashMap;

/**
 * 支付页面
 */
public class PayActivity extends Activity implements OnClickListener, HttpCallBackListener {

	private SharedPreferences sharedPreferences;
	private Dialog dialog;
	private PaymentInfo paymentInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "xdsy_pay"));
		sharedPreferences = getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		// CertificateActivity forwards this same extra when it continues to payment.
		paymentInfo = (PaymentInfo) getIntent().getSerializableExtra("payment_info");

		View title_layout = findViewById(Helper.getResId(this, "xdsy_layout_title_pay"));
		((TextView) title_layout.findViewById(Helper.getResId(this, "xdsy_common_title_name"))).setText("支付中心");
		if (XDSdk.isHideLogo) title_layout.findViewById(Helper.getResId(this, "xdsy_common_top_logo")).setVisibility(View.INVISIBLE);
		title_layout.findViewById(Helper.getResId(this, "xdsy_common_back_btn")).setOnClickListener(this);
		findViewById(Helper.getResId(this, "xdsy_pay_btn")).setOnClickListener(this);

		((TextView) findViewById(Helper.getResId(this, "xdsy_pay_sp"))).setText(paymentInfo.getProductName());
		((TextView) findViewById(Helper.getResId(this, "xdsy_pay_amount"))).setText(paymentInfo.getAmount() + "元");
		((TextView) findViewById(Helper.getResId(this, "xdsy_pay_username"))).setText(sharedPreferences.getString("name", ""));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(this, "xdsy_pay_btn")) {
			PayOrderParams params = new PayOrderParams();
			params.setToken(sharedPreferences.getString("token", ""));
			params.setOrder_id(paymentInfo.getOrderId());
			params.setAmount(paymentInfo.getAmount());
			params.setProduct_name(paymentInfo.getProductName());
			params.setRole_id(sharedPreferences.getString("roleId", ""));
			// Role id and server id come from preferences written elsewhere. Unset values go out
			// as an empty string and 0.
			params.setServer_id(sharedPreferences.getInt("serverId", 0));
			String json = GsonUtils.GsonString(params);
			String sign = DesTool.getSign(this, json, sharedPreferences);
			HttpTool.getInstance().postJson(0, "https://api.gamesdk.example/v3/pay/order?sign=" + sign, json, this);
		} else {
			done(5, "取消支付");
		}
	}

	@Override
	public void onBackPressed() {
		done(5, "取消支付");
	}

	// 回调支付结果并关闭页面
	private void done(int code, String msg) {
		XDSdk.isPayLock = false;
		XDSdk.payListener.callback(code, msg);
		finish();
	}

	@Override
	public void onHttpStart(int requestCode) {
		dialog = Helper.loadingDialog(this, "正在支付...");
	}

	@Override
	public void onHttpSuccess(int requestCode, String json) {
		LogUtils.i(20, "支付back>>>>>>>>>>" + json);
		dialog.cancel();
		BaseBean bean = GsonUtils.GsonToBean(json, BaseBean.class);
		// Only errno 1 counts as paid. Every other errno, including 2, reports code 4 with the
		// server message.
		if (bean.errno == 1) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("amount", String.valueOf(paymentInfo.getAmount()));
			// The whole-yuan amount is sent as a decimal string, so 30 becomes "30".
			DataUtil.setPurchase(this, map);
			done(3, "支付成功");
		} else {
			done(4, bean.msg);
		}
	}

	@Override
	public void onHttpError(int requestCode, String err) {
		dialog.cancel();
		done(4, "请求失败:" + err);
	}
}
