/*
 * Floating menu shown over a game activity through that activity's WindowManager. The constructor
 * inflates the layout once and wires the icon, the close button and the six menu items to onClick.
 * show adds the view on the first call and only makes it visible after that, while hide and
 * destroy undo this. Red-dot badges come from int flags in the xdsdk_info preferences, where 1
 * means shown, and opening a menu item clears its flag and opens InfoActivity at the matching
 * page.
 */
package com.rallator.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.ToastTool;

/**
 * 悬浮窗
 */
public class FloatView implements View.OnClickListener {
	// 菜单项、对应的个人中心页面、红点标记
	private static final String[] ITEMS = { "xdsy_float_account", "xdsy_float_gift", "xdsy_float_sp", "xdsy_float_kf",
			"xdsy_float_tj", "xdsy_float_message" };
	/**
	 * PAGES and FLAGS are indexed in step with ITEMS: item i opens page PAGES[i] and clears
	 * FLAGS[i], and the account item has no flag, hence null.
	 */
	private static final int[] PAGES = { 0, 3, 4, 5, 6, 10 };
	private static final String[] FLAGS = { null, "isred_peck", "isred_ac", "isred_kf", "isred", "isred_mes" };

	private Activity a;
	private SharedPreferences sharedPreferences;
	private WindowManager wm;
	private WindowManager.LayoutParams params;
	private View view, menu;
	private boolean added = false;

	public FloatView(Activity activity) {
		a = activity;
		sharedPreferences = a.getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		wm = a.getWindowManager();
		// FLAG_NOT_FOCUSABLE keeps key input with the game window underneath.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		view = a.getLayoutInflater().inflate(Helper.getLayoutId(a, "xdsy_widget_float_view"), null);
		menu = find("xdsy_float_menu");
		find("xdsy_float_view_icon_imageView").setOnClickListener(this);
		find("xdsy_float_close").setOnClickListener(this);
		for (String item : ITEMS) {
			find(item).setOnClickListener(this);
		}
	}

	private View find(String name) {
		return view.findViewById(Helper.getResId(a, name));
	}

	public void show() {
		// The added flag keeps the view from being added twice, which WindowManager refuses.
		if (!added) {
			wm.addView(view, params);
			added = true;
		} else {
			view.setVisibility(View.VISIBLE);
		}
		point("xdsy_float_gift_point", "isred_peck");
		point("xdsy_float_sp_point", "isred_ac");
		point("xdsy_float_tj_point", "isred");
		point("xdsy_float_kf_point", "isred_kf");
		// The icon's notify dot shows when any of five flags is 1, including isred_mes, which has
		// no menu point of its own here.
		boolean red = false;
		for (String key : new String[] { "isred", "isred_ac", "isred_peck", "isred_kf", "isred_mes" }) {
			red |= sharedPreferences.getInt(key, 0) == 1;
		}
		find("xdsy_float_view_icon_notify").setVisibility(red ? View.VISIBLE : View.GONE);
	}

	private void point(String id, String key) {
		find(id).setVisibility(sharedPreferences.getInt(key, 0) == 1 ? View.VISIBLE : View.GONE);
	}

	public void hide() {
		view.setVisibility(View.GONE);
	}

	public void destroy() {
		// Only removes a view that show added; a second call, or a call before show, does nothing.
		if (added) {
			wm.removeView(view);
			added = false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(a, "xdsy_float_view_icon_imageView")) {
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (v.getId() == Helper.getResId(a, "xdsy_float_close")) {
			// isShake is set after the float is closed so that a later shake can bring it back, as
			// the toast says and FloatViewTest checks.
			XDSdk.getInstance(a).closeFloatView();
			XDSdk.isShake = true;
			ToastTool.showToast(a, "悬浮窗已隐藏，摇一摇手机可重新显示", 2500);
		} else {
			// Each item id is compared in turn; a click on an id that matches none does nothing.
			for (int i = 0; i < ITEMS.length; i++) {
				if (v.getId() == Helper.getResId(a, ITEMS[i])) {
					open(i);
				}
			}
		}
	}

	// 打开菜单项：清除红点标记，收起菜单，显示页面
	private void open(int i) {
		if (FLAGS[i] != null) {
			// commit writes at once, so the flag is 0 before the page opens and the next show
			// hides this point.
			sharedPreferences.edit().putInt(FLAGS[i], 0).commit();
		}
		menu.setVisibility(View.GONE);
		InfoActivity.show(a, PAGES[i]);
	}
}
