/*
 * UI and flow helpers for the SDK screens: resource lookup by name through getIdentifier, dialogs
 * built on one named style, and the update, agreement, switch-account and exit dialogs. It also
 * covers the saved-account popup and the hand-off to the game after login. Several helpers read or
 * set XDSdk's static fields and listeners, or call InterTool. getPackConfigure writes app_key and
 * device fields to preferences first, then starts InterTool's init and account-list calls in that
 * order.
 */
package com.rallator.sdk.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.weltazo.sdk.ConfigUtil;
import com.weltazo.sdk.DataUtil;
import com.rallator.sdk.XDSdk;
import com.rallator.sdk.bean.User;
import com.rallator.sdk.fragment.LoginFragment;
import com.rallator.sdk.inter.MyDownLoadListener;

import java.util.HashMap;
import java.util.List;

public class Helper {

	/**
	 * getIdentifier returns 0 when the name is not found. These lookups pass that 0 on without
	 * checking it.
	 */
	public static int getLayoutId(Activity a, String name) {
		return a.getResources().getIdentifier(name, "layout", a.getPackageName());
	}

	public static int getResId(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	public static int getResDraw(Activity a, String name) {
		return a.getResources().getIdentifier(name, "drawable", a.getPackageName());
	}

	private static Dialog dialog(Activity a, String layout) {
		// The style is looked up by name. If it is not found, the lookup gives 0 and the Dialog
		// falls back to the default dialog theme.
		Dialog d = new Dialog(a, a.getResources().getIdentifier("xdsy_common_dialog_style", "style", a.getPackageName()));
		d.setContentView(getLayoutId(a, layout));
		return d;
	}

	/**
	 * Shared listener for buttons whose only action is to dismiss.
	 */
	private static View.OnClickListener closer(final Dialog d) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		};
	}

	public static Dialog loadingDialog(Activity a, String msg) {
		Dialog d = dialog(a, "xdsy_progress_loading_view");
		((TextView) d.findViewById(getResId(a, "xdsy_loading_mes"))).setText(msg);
		// The dialog cannot be cancelled by the user. It closes only when the caller cancels it,
		// as FindPassFragment does in both HTTP callbacks.
		d.setCancelable(false);
		d.show();
		return d;
	}

	/**
	 * 保存配置与设备信息，然后初始化并获取本机帐号
	 */
	public static void getPackConfigure(Activity a, SharedPreferences prefs) {
		// getActiveNetworkInfo returns null when offline, and net_type is then stored as an empty
		// string.
		NetworkInfo net = ((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		prefs.edit().putString("app_key", ConfigUtil.instance(a).getString("appKey"))
				.putString("brand", Build.BRAND).putString("model", Build.MODEL)
				.putString("os_version", Build.VERSION.RELEASE)
				.putString("net_type", net == null ? "" : net.getTypeName()).commit();
		// The preference write above uses commit, so it completes before these calls start.
		InterTool.getInstance(a).doInit(a);
		InterTool.getInstance(a).doGetAccountList(a);
	}

	public static boolean checkUpdate(Activity a, int update, int update_version) {
		try {
			// True only when update is nonzero and the server's version code is higher than the
			// installed one. For example, installed 12 and update_version 13 gives true, while 12
			// gives false. A failed package lookup gives false.
			return update != 0 && update_version > a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 更新提示：1 可选更新，2 强制更新
	 */
	public static void update(final Activity a, final int update, String notice, final String url) {
		final Dialog d = dialog(a, "xdsy_view_update");
		((TextView) d.findViewById(getResId(a, "xdsy_loading_omes"))).setText(notice);
		final View sure = d.findViewById(getResId(a, "xdsy_loading_osure"));
		View cancel = d.findViewById(getResId(a, "xdsy_loading_odimiss"));
		// Both buttons share this listener. sure starts the download, and then mode 1 dismisses
		// the dialog, marks init done and reports code 1 to inListener.
		View.OnClickListener l = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == sure) {
					new MyDownLoadListener(a).onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
				}
				if (update == 1) {
					d.dismiss();
					XDSdk.hasInit = true;
					XDSdk.inListener.callback(1, "初始化成功");
				}
			}
		};
		sure.setOnClickListener(l);
		cancel.setOnClickListener(l);
		// In mode 2, cancel is hidden and the dialog cannot be cancelled. sure does not dismiss it
		// or report init, so the dialog stays up.
		if (update == 2) {
			cancel.setVisibility(View.GONE);
		}
		d.setCancelable(false);
		d.show();
	}

	public static PopupWindow getAccountPopupWindow(final Activity a, SharedPreferences prefs, final EditText edit_name,
			final EditText edit_pwd, final ImageButton more_btn, final List<HashMap<String, String>> list) {
		View v = a.getLayoutInflater().inflate(getLayoutId(a, "xdsy_pop_login_more"), null);
		// The popup width is the name field's width at call time, which is 0 if the field has not
		// been laid out. The focusable flag lets touches outside close the popup.
		final PopupWindow pop = new PopupWindow(v, edit_name.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		pop.setOutsideTouchable(true);
		ListView lv = (ListView) v.findViewById(getResId(a, "xdsy_account_listview"));
		lv.setAdapter(new SimpleAdapter(a, list, getLayoutId(a, "xdsy_login_pop_item"), new String[] { "username" },
				new int[] { getResId(a, "xdsy_login_pop_name") }));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edit_name.setText(list.get(position).get("username"));
				// Saved passwords are stored encrypted. One that cannot be decrypted fills the
				// field with an empty string.
				edit_pwd.setText(AESHelper.decryptSaved(list.get(position).get("userpass"), a, prefs));
				pop.dismiss();
			}
		});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// Runs on every dismiss, whether from an item click or a touch outside. It resets the
			// more button's image and sets LoginFragment.more.
			public void onDismiss() {
				more_btn.setImageResource(getResDraw(a, "xdsy_more_press"));
				LoginFragment.more = true;
			}
		});
		return pop;
	}

	/**
	 * 用户协议
	 */
	public static void createServiceDialog(Activity a, SharedPreferences prefs) {
		Dialog d = dialog(a, "xdsy_agreement_view");
		View title = d.findViewById(getResId(a, "xdsy_layout_title_dialog"));
		((TextView) title.findViewById(getResId(a, "xdsy_common_title_name2"))).setText("用户协议");
		title.findViewById(getResId(a, "xdsy_common_back_btn2")).setVisibility(View.GONE);
		title.findViewById(getResId(a, "xdsy_common_title_close")).setOnClickListener(closer(d));
		final ProgressBar bar = (ProgressBar) d.findViewById(getResId(a, "xdsy_agreement_bar"));
		WebView web = (WebView) d.findViewById(getResId(a, "xdsy_agreement_webview"));
		// A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
		// browser.
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				bar.setProgress(progress);
				// The bar hides at 100 and shows again if a new page starts loading.
				bar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		// If agreement_url was never saved, an empty URL is loaded.
		web.loadUrl(prefs.getString("agreement_url", ""));
		d.show();
	}

	/**
	 * 切换帐号
	 */
	public static void createSwitchDialog(final Activity a, SharedPreferences prefs) {
		final Dialog d = dialog(a, "xdsy_switchaccount_dialog");
		d.findViewById(getResId(a, "xdsy_switch_cancel")).setOnClickListener(closer(d));
		d.findViewById(getResId(a, "xdsy_switch_ok")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before logging out and finishing the activity.
				d.dismiss();
				XDSdk.getInstance(a).logout(XDSdk.getInstance(a).context);
				a.finish();
			}
		});
		d.show();
	}

	public static void showTokenErrorAndFinish(Activity a) {
		// The toast and logout run before the activity finishes.
		showTokenError(a);
		a.finish();
	}

	public static void showTokenError(Activity a) {
		ToastTool.showToast(a, "登录已过期，请重新登录！", 2500);
		XDSdk.getInstance(a).logout(XDSdk.getInstance(a).context);
	}

	/**
	 * 退出游戏对话框
	 */
	public static void showExitDialog(final Activity a) {
		final Dialog d = dialog(a, "xdsy_dialog_exit");
		d.findViewById(getResId(a, "xdsy_exit_continue")).setOnClickListener(closer(d));
		d.findViewById(getResId(a, "xdsy_exit_exit")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Exit order: close the float view, call DataUtil.exitGame, then report code 6 to
				// exitListener, which must already be set.
				d.dismiss();
				XDSdk.getInstance(a).closeFloatView();
				DataUtil.exitGame(a, null);
				XDSdk.exitListener.callback(6, "exit game");
			}
		});
		d.show();
	}

	/**
	 * 摇一摇重新显示悬浮窗
	 */
	public static void openShakeFloat(Activity a, SharedPreferences prefs, Vibrator vibrator) {
		// Acts only when logged in and the float view is absent. It vibrates for 300 ms if a
		// vibrator is given, shows the float view and clears isShake.
		if (XDSdk.isLogin && XDSdk.mFloatView == null) {
			if (vibrator != null) {
				vibrator.vibrate(300);
			}
			XDSdk.getInstance(a).showFloatView();
			XDSdk.isShake = false;
		}
	}

	public static void toGame(Activity a, User user) {
		// The login activity finishes before the float parameters are fetched. With no listener
		// set, a toast is shown and the activity stays open.
		if (XDSdk.userListener != null) {
			XDSdk.userListener.onLoginSuccess(user);
			a.finish();
			InterTool.getInstance(a).getFloatParams(a);
		} else {
			ToastTool.showToast(a, "程序发生未知错误，请退出游戏重新登录！", 2500);
		}
	}
}
