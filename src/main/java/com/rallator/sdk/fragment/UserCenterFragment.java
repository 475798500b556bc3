/*
 * Shows the account name and a four-row menu built from the "xdsdk_info" preferences. getList
 * fills rows in a fixed order whose "index" values 0 to 3 match the cases in jumpToPage, and it
 * sets hasBind as a side effect while labeling the phone row. A tapped row's index is parsed back
 * and decides the target: messages, password and QQ switch fragments inside the host InfoActivity,
 * while the phone row restarts InfoActivity at the bind or unbind page and finishes. Back and
 * switch-account buttons are handled in onClick.
 */
package com.rallator.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.adapter.ListViewAdapter;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心
 */
@SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"})
public class UserCenterFragment extends Fragment implements OnClickListener, OnItemClickListener {

	public SharedPreferences sharedPreferences;

	private MyListView listview;
	private ImageView back, logo;
	private TextView title_name;
	private ListViewAdapter adapter;
	// The adapter is given this same list object, so getList clears and refills it rather than
	// replacing it.
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	// Written by getBindStatus while the list is built and read in jumpToPage to choose bind or
	// unbind.
	private boolean hasBind;
	private Button switch_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "xdsy_fragment_user_center"), null, false);

		sharedPreferences = getActivity().getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);

		LinearLayout title_layout=(LinearLayout)v.findViewById(Helper.getResId(getActivity(), "xdsy_layout_title_ucent"));
		back = (ImageView)title_layout.findViewById(Helper.getResId(getActivity(),"xdsy_common_back_btn"));
		logo = (ImageView)title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_top_logo"));
		title_name = (TextView)title_layout.findViewById(Helper.getResId(getActivity(), "xdsy_common_title_name"));

		listview = (MyListView)v.findViewById(Helper.getResId(getActivity(), "xdsy_fra_account_list"));
		switch_btn = (Button)v.findViewById(Helper.getResId(getActivity(), "xdsy_account_switch"));
		TextView account = (TextView)v.findViewById(Helper.getResId(getActivity(), "xdsy_account_account"));

		title_name.setText("个人中心");
		if(XDSdk.isHideLogo) logo.setVisibility(View.INVISIBLE);

		switch_btn.setOnClickListener(this);
		back.setOnClickListener(this);

		account.setText(sharedPreferences.getString("name",""));

		getList();
		adapter = new ListViewAdapter(getActivity(), list);
		listview.setFocusable(false);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

		return v;
	}

	// Rows must stay in this order with indexes 0 to 3, because a tap parses "index" and
	// jumpToPage switches on it.
	private void getList() {
		list.clear();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", "我的消息");
		map.put("index", "0");
		map.put("des", getMesStatus());
		list.add(map);

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("name", "修改密码");
		map1.put("index", "1");
		map1.put("des", "去设置");
		list.add(map1);

		HashMap<String, String> map2 = new HashMap<String, String>();
		// Besides returning the label, this call sets hasBind, so it must run before any row can
		// be tapped.
		map2.put("name", getBindStatus());
		map2.put("index", "2");
		map2.put("des", "去设置");
		list.add(map2);

		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("name", "绑定QQ");
		map3.put("index", "3");
		map3.put("des", "去设置");
		list.add(map3);
	}

	// An empty stored phone means unbound: "" gives "绑定手机" and hasBind false, any other value
	// gives "解绑手机" and hasBind true.
	private String getBindStatus() {
		String des = "";
		String phone = sharedPreferences.getString("phone", "");
		if (phone.equals("")) {
			des = "绑定手机";
			hasBind = false;
		} else {
			des = "解绑手机";
			hasBind = true;
		}
		return des;
	}

	/**
	 * 检查是否有新消息
	 * @return String
	 */
	private String getMesStatus() {
		String des = "";
		// Only the value 1 counts as new messages; a missing key defaults to 0.
		int desInt = sharedPreferences.getInt("isred_mes", 0);
		if (desInt == 1) {
			des = "您有新消息";
		} else {
			des = "查看消息";
		}
		return des;
	}

	// 返回游戏
	private void onBackToGameClick() {
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		// 切换帐号
		if(v.getId() == Helper.getResId(getActivity(), "xdsy_account_switch")){
			// Switching accounts is left wholly to Helper.createSwitchDialog with the shared
			// preferences.
			Helper.createSwitchDialog(getActivity(), sharedPreferences);
		}
		// 返回游戏按钮
		if (v.getId() == Helper.getResId(getActivity(), "xdsy_common_back_btn")) {
			onBackToGameClick();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's id is checked because this listener is keyed by parent view.
		if (parent.getId() == Helper.getResId(getActivity(), "xdsy_fra_account_list")) {
			// 获取单个item数据集合
			HashMap<String, String> map = (HashMap<String, String>) listview.getItemAtPosition(position);
			jumpToPage(Integer.parseInt(map.get("index")));
		}

	}

	private void jumpToPage(int tag) {
		switch (tag) {
		// 消息界面
		case 0:
			// Clearing the flag makes the next getList label the row "查看消息".
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putInt("isred_mes", 0);
			edit.commit();
			((InfoActivity) getActivity()).setCurFragment(8);
			break;
			// 修改密码(从个人中心进去)
		case 1:
			((InfoActivity) getActivity()).setCurFragment(1);
			break;
			// 绑定手机(从个人中心进去)
		case 2:
			// hasBind alone decides which of the two branches runs, since isLock starts false on
			// each call.
			boolean isLock = false;
			if (hasBind && !isLock) {
				isLock = true;
				// 解绑
				InfoActivity.show(getActivity(),9);
				getActivity().finish();
			}
			if (!hasBind && !isLock) {
				// 存储绑定手机来源页面
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putInt("bind_from", 0);
				// commit writes synchronously, before the activity is finished and restarted.
				editor.commit();
				// 绑定
				InfoActivity.show(getActivity(),2);
				getActivity().finish();
			}
			break;
			// 绑定QQ
		case 3:
			((InfoActivity) getActivity()).setCurFragment(7);
			break;
		}

	}

}
