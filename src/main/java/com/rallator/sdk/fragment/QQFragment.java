/*
 * Shows a screen where the logged-in account binds or changes its QQ number, and keeps the bound
 * number in the "xdsdk_info" preferences under "bind_qq". onCreateView looks up the views and then
 * calls checkIsBind, which puts the screen in either a locked bound state or an empty editable
 * state, depending on that stored value. A submit click checks the number and posts it with the
 * stored token and a computed sign. The fragment is its own HTTP callback, so onHttpStart opens
 * the loading dialog that getDataSuccess and onHttpError later cancel. The submit button's label
 * also serves as the mode flag that onClick reads.
 */
package com.rallator.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.bean.BaseBean;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.BindQQParams;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.LoginCheckValid;
import com.rallator.sdk.tools.ToastTool;

public class QQFragment extends Fragment implements View.OnClickListener,
		HttpCallBackListener {
	/**
	 * Created in onHttpStart and cancelled in both the success and error callbacks, so each
	 * request replaces it.
	 */
	private Dialog dialog;
	private TextView title_name, bound_txt;
	private EditText edit_qq;
	private ImageView back, logo;
	private Button submit;
	/**
	 * Opened in onCreateView, so every method that reads it has to run after the view is created.
	 */
	public SharedPreferences sharedPreferences;

	public QQFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(),
				"xdsy_fragment_bindqq"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		LinearLayout title_layout = (LinearLayout) v.findViewById(Helper
				.getResId(getActivity(), "xdsy_layout_title_bindqq"));
		back = (ImageView) title_layout.findViewById(Helper.getResId(
				getActivity(), "xdsy_common_back_btn"));
		title_name = (TextView) title_layout.findViewById(Helper.getResId(
				getActivity(), "xdsy_common_title_name"));
		logo = (ImageView) title_layout.findViewById(Helper.getResId(
				getActivity(), "xdsy_common_top_logo"));
		bound_txt = (TextView) v.findViewById(Helper.getResId(getActivity(),
				"xdsy_hasbang_qq_view"));
		submit = (Button) v.findViewById(Helper.getResId(getActivity(),
				"xdsy_bindqq_submit"));
		edit_qq = (EditText) v.findViewById(Helper.getResId(getActivity(),
				"xdsy_bindqq_edit"));
		if (XDSdk.isHideLogo){
			logo.setVisibility(View.INVISIBLE);
		}
		title_name.setText("绑定QQ");
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		// This has to come after the view lookups, because checkIsBind writes to submit, edit_qq
		// and bound_txt.
		checkIsBind();
		return v;
	}

	protected void onSubmitClick() {
		if (LoginCheckValid.isQQ(edit_qq.getText().toString())) {
			doTask();
		} else {
			ToastTool.showToast(getActivity(), "qq号码格式错误", 2500);
		}
	}

	private void doTask() {
		BindQQParams params = new BindQQParams();
		// If no token is stored, an empty string is sent; a reply with errno 2 is then handled in
		// getDataSuccess.
		params.setToken(sharedPreferences.getString("token", ""));
		params.setQq(edit_qq.getText().toString());
		// The sign is computed from the same JSON string that is posted as the body.
		String sign=DesTool.getSign(getActivity(),GsonUtils.GsonString(params),sharedPreferences);
		HttpTool.getInstance().postJson(
				"https://api.sdkhost.example/v3/user/setinfo?sign=" + sign,
				GsonUtils.GsonString(params), this);
	}

	/**
	 * errno 1 stores the number, locks the field and shows the bound text. errno 2 is passed to
	 * Helper.showTokenErrorAndFinish. Any other value shows the server's msg.
	 */
	protected void getDataSuccess(String data) {
		dialog.cancel();
		BaseBean bean=GsonUtils.GsonToBean(data, BaseBean.class);
		if (bean.errno==1) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			// checkIsBind reads this stored value later, so the bound state is still there after
			// leaving and re-entering the screen.
			edit.putString("bind_qq", edit_qq.getText().toString());
			edit.commit();
			edit_qq.setEnabled(false);
			bound_txt.setVisibility(View.VISIBLE);
			String mes = "<font color=#333333> 您已绑定QQ号:</font><font color=#ff0000>"
					+ sharedPreferences.getString("bind_qq", "") + "</font>";
			bound_txt.setText(Html.fromHtml(mes));
			submit.setText("更换QQ");
			ToastTool.showToast(getActivity(), "QQ绑定成功！", 2500);
		} else if (bean.errno==2){
			Helper.showTokenErrorAndFinish(getActivity());
		} else {
			ToastTool.showToast(getActivity(), bean.msg, 2500);
		}
	}

	/**
	 * Calling checkIsBind first undoes a change that was started but not submitted, so the field
	 * shows the stored number again. The cast means the host must be InfoActivity.
	 */
	protected void onBackClick() {
		checkIsBind();
		((InfoActivity) getActivity()).setCurFragment(0);
	}

	/**
	 * Any non-empty stored value counts as bound. An empty or missing value resets the screen to
	 * the "立即绑定" label with an empty, enabled field.
	 */
	private void checkIsBind() {
		if (!sharedPreferences.getString("bind_qq", "").equals("")) {
			submit.setText("更换QQ");
			edit_qq.setEnabled(false);
			bound_txt.setVisibility(View.VISIBLE);
			String mes = "<font color=#333333> 您已绑定QQ号:</font><font color=#ff0000>"
					+ sharedPreferences.getString("bind_qq", "") + "</font>";
			bound_txt.setText(Html.fromHtml(mes));
			edit_qq.setText(sharedPreferences.getString("bind_qq", ""));
		} else {
			bound_txt.setVisibility(View.GONE);
			submit.setText("立即绑定");
			edit_qq.setEnabled(true);
			edit_qq.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// These two ifs are independent, but a view has only one id, so at most one of them runs.
		if (v.getId() == Helper.getResId(getActivity(), "xdsy_common_back_btn")) {
			onBackClick();
		}
		if (v.getId() == Helper.getResId(getActivity(), "xdsy_bindqq_submit")) {
			// The "立即绑定" label means the field is editable, so the click validates and submits.
			// Any other label only unlocks and clears the field without a request, so changing a
			// bound number takes two clicks.
			if (submit.getText().toString().equals("立即绑定")) {
				onSubmitClick();
			} else {
				submit.setText("立即绑定");
				edit_qq.setEnabled(true);
				edit_qq.setText("");
			}
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		// Each request creates a new dialog, which replaces the previous reference.
		dialog = Helper.loadingDialog(getActivity(), "正在提交数据...");
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		getDataSuccess(data);
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// Only the dialog is cancelled here; the field and button stay as they were, so the user
		// can retry.
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:" + msg, 2500);
	}
}
