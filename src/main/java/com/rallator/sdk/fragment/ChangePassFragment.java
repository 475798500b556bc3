/*
 * Changes the account password from the personal center. onSubmitClick checks both entries with
 * LoginCheckValid rule 9, encrypts them with AESHelper and posts a signed request with the stored
 * token. On errno 1, getDataSuccess re-encrypts the new password, stores it under password,
 * rewrites the same account's entry in the saved userlist, commits, and returns to page 0. errno 2
 * takes the token-error path, and other values show the server message. The back button also
 * returns to page 0 through the hosting InfoActivity, which getActivity() is cast to.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.bean.BaseBean;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.ChangePassParams;
import com.rallator.sdk.tools.AESHelper;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.LoginCheckValid;
import com.rallator.sdk.tools.ToastTool;
import com.rallator.sdk.tools.Tool;

import java.util.HashMap;
import java.util.List;

/**
 * 修改密码页面
 */
public class ChangePassFragment extends Fragment implements OnClickListener, HttpCallBackListener {

	private SharedPreferences sharedPreferences;

	private Dialog dialog;

	private EditText edit_cur, edit_new;

	/**
	 * Kept from submit until the reply, so the success handler saves the password that was
	 * actually sent rather than whatever the field holds by then.
	 */
	private String new_pwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "xdsy_fragment_change_pass"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);

		View title_layout = v.findViewById(Helper.getResId(getActivity(), "xdsy_layout_title_changepass"));
		ImageView back = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_back_btn"));
		ImageView logo = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_top_logo"));
		TextView title_name = (TextView) title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_title_name"));
		TextView account = (TextView) v.findViewById(Helper.getResId(getActivity(), "xdsy_account_changepass"));
		edit_cur = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_changepass_curpass"));
		edit_new = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_changepass_newpass"));

		if(XDSdk.isHideLogo) logo.setVisibility(View.INVISIBLE);
		title_name.setText("修改密码");
		account.setText(sharedPreferences.getString("name", ""));
		back.setOnClickListener(this);
		v.findViewById(Helper.getResId(getActivity(), "xdsy_changepass_submit")).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "xdsy_common_back_btn")) {
			((InfoActivity) getActivity()).setCurFragment(0);
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_changepass_submit")) {
			onSubmitClick();
		}
	}

	private void onSubmitClick() {
		String cur_pwd = edit_cur.getText().toString();
		new_pwd = edit_new.getText().toString();
		// Both the current and the new password must pass checkValid with rule 9 before any
		// request is made.
		if(!LoginCheckValid.checkValid(cur_pwd, 9) || !LoginCheckValid.checkValid(new_pwd, 9)){
			ToastTool.showToast(getActivity(), "密码格式错误,正确格式：6-20位字母数字！", 2500);
			return;
		}
		ChangePassParams params = new ChangePassParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setPassword(AESHelper.encrypt(cur_pwd, getActivity(), sharedPreferences));
		params.setNew_password(AESHelper.encrypt(new_pwd, getActivity(), sharedPreferences));
		String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
		// Request code 1 is never read back, since every callback here handles this single
		// request.
		HttpTool.getInstance().postJson(1, "https://api.gamesdk.example/v3/user/setpass?sign="+sign, GsonUtils.GsonString(params), this);
	}

	protected void getDataSuccess(String json) {
		LogUtils.i(20, "修改密码back>>>>>>>>>>" + json);
		BaseBean bean = GsonUtils.GsonToBean(json, BaseBean.class);
		if(bean.errno == 1){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Encrypted again with the same AESHelper call. This encrypted form, not the plain
			// text, goes into both password and the saved userlist.
			String saved_pwd = AESHelper.encrypt(new_pwd, getActivity(), sharedPreferences);
			editor.putString("password", saved_pwd);
			// userlist may be absent; in that case only the password key is written.
			String stringlist = sharedPreferences.getString("userlist", null);
			if(stringlist != null){
				// 记住的帐号里同一个帐号的密码也改掉
				List<HashMap<String, String>> list = Tool.String2AccountList(stringlist);
				for (HashMap<String, String> map : list) {
					// Entries are matched by comparing the stored name with each map's username,
					// and every match gets the new encrypted userpass. With name u1 and entries u1
					// and u2, only u1's userpass changes.
					if(sharedPreferences.getString("name", "").equals(map.get("username"))){
						map.put("userpass", saved_pwd);
					}
				}
				// The whole list is turned back into a string and replaces the old value in the
				// same editor, so one commit saves both keys.
				editor.putString("userlist", Tool.AccountList2String(list));
			}
			editor.commit();
			ToastTool.showToast(getActivity(), "密码修改成功！", 2500);
			((InfoActivity) getActivity()).setCurFragment(0);
		}else if(bean.errno == 2){
			Helper.showTokenErrorAndFinish(getActivity());
		}else{
			ToastTool.showToast(getActivity(), bean.msg, 2500);
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		dialog = Helper.loadingDialog(getActivity(), "正在提交数据...");
	}

	@Override
	public void onHttpSuccess(int requestCode, String json) {
		dialog.cancel();
		getDataSuccess(json);
	}

	@Override
	public void onHttpError(int requestCode, String err) {
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:" + err, 2500);
	}

}
