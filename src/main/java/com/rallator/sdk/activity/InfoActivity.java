/*
 * Hosts the personal-center pages in one fragment container, xdsy_info_content. show starts the
 * activity with a page number, and onCreate passes that number (default 0) to setCurFragment.
 * Fragments call setCurFragment again to switch pages, for example back to 0. Each switch replaces
 * the container's fragment without adding to the back stack. Back press is therefore not a page
 * history: it leaves the activity, except on the phone-binding page, which handles leaving itself.
 */
package com.rallator.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.rallator.sdk.fragment.BindPhoneFragment;
import com.rallator.sdk.fragment.ChangePassFragment;
import com.rallator.sdk.fragment.MessageCenterFragment;
import com.rallator.sdk.fragment.QQFragment;
import com.rallator.sdk.fragment.ServiceCenterFragment;
import com.rallator.sdk.fragment.UnbindFragment;
import com.rallator.sdk.fragment.UserCenterFragment;
import com.rallator.sdk.fragment.WebFragment;
import com.rallator.sdk.tools.Helper;

/**
 * 个人中心及其各子页面
 */
public class InfoActivity extends FragmentActivity {

	public static void show(Activity activity, int page) {
		Intent intent = new Intent(activity, InfoActivity.class);
		intent.putExtra("page", page);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "xdsy_activity_info"));
		setCurFragment(getIntent().getIntExtra("page", 0));
	}

	public void setCurFragment(int index) {
		// The three web pages read their URLs from xdsdk_info; an unset key gives an empty URL.
		SharedPreferences sharedPreferences = getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		Fragment fragment;
		switch (index) {
		case 1:
			fragment = new ChangePassFragment();
			break;
		case 2:
			fragment = new BindPhoneFragment();
			break;
		case 3:
			fragment = new WebFragment("礼包中心", sharedPreferences.getString("giftUrl", ""));
			break;
		case 4:
			fragment = new WebFragment("活动中心", sharedPreferences.getString("activityUrl", ""));
			break;
		case 5:
			fragment = new ServiceCenterFragment();
			break;
		case 6:
			fragment = new WebFragment("游戏推荐", sharedPreferences.getString("tjUrl", ""));
			break;
		case 7:
			fragment = new QQFragment();
			break;
		case 8:
		// Pages 8 and 10 share one fragment type, which receives the index to tell them apart. Any
		// number not matched here, including 0, shows the user center.
		case 10:
			fragment = new MessageCenterFragment(index);
			break;
		case 9:
			fragment = new UnbindFragment();
			break;
		default:
			fragment = new UserCenterFragment();
			break;
		}
		getSupportFragmentManager().beginTransaction().replace(Helper.getResId(this, "xdsy_info_content"), fragment).commit();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(Helper.getResId(this, "xdsy_info_content"));
		// BindPhoneFragment.leave decides where to go next, so the default back behaviour is
		// bypassed on that page.
		if (fragment instanceof BindPhoneFragment) {
			((BindPhoneFragment) fragment).leave();
		} else {
			super.onBackPressed();
		}
	}
}
