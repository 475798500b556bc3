/*
 * Robolectric tests of the floating menu. fv finds its root among the views added to the game's
 * window manager. in and tap reach its children through the xdsy_float_ prefix and run queued
 * main-looper work, and open opens the menu and picks an item, returning the InfoActivity it
 * starts. The tests check each item's page, URL and title, along with web progress, back history
 * and titles. They also check rebuilt InfoActivity pages, closing the float and shaking it back,
 * hiding it on pause, and installing a downloaded APK.
 */
package com.rallator.sdk;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.bean.RoleInfo;
import com.rallator.sdk.fragment.*;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.InterTool;
import com.rallator.sdk.tools.Tool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatViewTest extends SdkTestBase {
	/** The float's root among the views added to the game's window, or null. */
	private View fv() {
		for (View v : ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews()) {
			// Matching on the xdsy_float_view id skips other views in the game's window; null
			// means the float is not currently added.
			if (v.getId() == Helper.getResId(game, "xdsy_float_view")) return v;
		}
		return null;
	}

	private View in(String id) {
		return fv().findViewById(Helper.getResId(game, "xdsy_float_" + id));
	}

	private void tap(String id) {
		in(id).performClick();
		// Idling runs anything the click posted to the main looper before the next assertion.
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private InfoActivity open(String item) {
		tap("view_icon_imageView");
		// The icon toggles the menu, so this first tap must open it.
		assertEquals(VISIBLE, in("menu").getVisibility());
		tap(item);
		return next(InfoActivity.class);
	}

	@Test
	public void theFloatShowsOverTheGameAndItsItemsOpenTheirPages() {
		loggedIn();
		RoleInfo role = new RoleInfo();
		role.setServerId(7);
		// A role with server id 7 makes the gift page URL carry server_id=7.
		sdk().setRoleInfo(game, role);
		assertTrue(fv().isAttachedToWindow());
		// After login at least one red flag is 1, so the icon's notify dot shows.
		assertEquals(VISIBLE, in("view_icon_notify").getVisibility());
		String ch = "" + Tool.getConfigId(game, "channelAdId"), tk = prefs.getString("token", "");
		// The arrays follow FloatView's ITEMS order, and index 0, the account item, opens the user
		// center with no URL or point.
		String[] items = { "account", "gift", "sp", "kf", "tj", "message" }, urls = { "", "giftUrl", "activityUrl",
				"service_center_url", "tjUrl", "message_center_url" }, titles = { "", "礼包中心", "活动中心", "", "游戏推荐", "消息中心" },
				webs = { "", "web", "web", "service_center", "web", "mes_center" };
		Class<?>[] pages = { UserCenterFragment.class, WebFragment.class, WebFragment.class, ServiceCenterFragment.class,
				WebFragment.class, MessageCenterFragment.class };
		InfoActivity info = null;
		for (int i = 0; i < 6; i++) {
			// Only items 1 to 4 have a point view in the float; message, at index 5, has a flag
			// but no point.
			boolean point = i > 0 && i < 5;
			if (point) assertEquals(VISIBLE, in(items[i] + "_point").getVisibility());
			info = open(items[i]);
			assertEquals(pages[i], info.getSupportFragmentManager().findFragmentById(Helper.getResId(info, "xdsy_info_content")).getClass());
			// onResume shows the float again and redraws the points, and the one just opened is
			// gone because open cleared its flag.
			sdk().onResume();
			if (point) assertEquals(GONE, in(items[i] + "_point").getVisibility());
			if (i == 0) continue;
			// The signed JSON lists channel_ad_id, then server_id for the gift page only, then
			// token; for i = 1 it is {"channel_ad_id":"ch","server_id":"7","token":"tk"}, and the
			// URL carries DesTool's sign over it, URL-encoded, followed by the same fields.
			String json = "{\"channel_ad_id\":\"" + ch + (i == 1 ? "\",\"server_id\":\"7" : "") + "\",\"token\":\"" + tk + "\"}";
			assertEquals(prefs.getString(urls[i], "") + "?sign=" + Tool.doEncode(DesTool.getSign(game, json, prefs)) + "&channel_ad_id="
					+ ch + (i == 1 ? "&server_id=7" : "") + "&token=" + tk,
					shadowOf((WebView) view(info, "xdsy_" + webs[i] + "_webview")).getLastLoadedUrl());
			if (!titles[i].isEmpty()) assertEquals(titles[i], text(info, "xdsy_common_title_name2"));
		}
		// A page opened from the float hides the back button, and its close button finishes
		// InfoActivity.
		assertEquals(GONE, view(info, "xdsy_common_back_btn2").getVisibility());
		click(info, "xdsy_common_title_close");
		assertTrue(info.isFinishing());
		// By now all five flags have been cleared, including isred_mes by the message item, so the
		// notify dot is hidden.
		assertEquals(GONE, in("view_icon_notify").getVisibility());
		// unchanged times on the next check: no point comes back
		sdk().closeFloatView();
		// After closeFloatView drops the float, getFloatParams is expected to build a new one,
		// which the await waits for.
		InterTool.getInstance(game).getFloatParams(game);
		await(() -> XDSdk.mFloatView != null);
		assertEquals(GONE, in("view_icon_notify").getVisibility());
	}

	@Test
	public void webPagesFollowTheirProgressHistoryAndTitle() {
		loggedIn();
		InfoActivity info = open("sp");
		WebView web = view(info, "xdsy_web_webview");
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Below 100 the progress bar shows and at 100 it hides; each value travels as a handler
		// message, so the looper must idle first.
		chrome.onProgressChanged(web, 50);
		idle();
		assertEquals(VISIBLE, view(info, "xdsy_web_bar").getVisibility());
		chrome.onProgressChanged(web, 100);
		idle();
		assertEquals(GONE, view(info, "xdsy_web_bar").getVisibility());
		// With no history, onPageFinished sends 32 and the back button becomes INVISIBLE, not
		// GONE.
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		idle();
		assertEquals(View.INVISIBLE, view(info, "xdsy_common_back_btn2").getVisibility());
		String next = "http://api.gamesdk.example/web/next";
		// The link is loaded in the same WebView, and true is returned.
		assertTrue(client.shouldOverrideUrlLoading(web, next));
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		// With history faked, the next finish sends 31, which shows the back button labelled as
		// the previous page.
		shadowOf(web).setCanGoBack(true);
		client.onPageFinished(web, next);
		idle();
		assertEquals(VISIBLE, view(info, "xdsy_common_back_btn2").getVisibility());
		assertEquals("上一页", text(info, "xdsy_common_back_btn2"));
		click(info, "xdsy_common_back_btn2");
		// The back button calls goBack on the WebView exactly once.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		info = open("kf");
		web = view(info, "xdsy_service_center_webview");
		// The service-center title comes from the WebView's onReceivedTitle and reaches the title
		// bar once the looper runs.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "在线客服");
		idle();
		assertEquals("在线客服", text(info, "xdsy_common_title_name2"));
	}

	@Test
	public void itsPagesComeBackAfterTheirActivityOrViewIsMadeAgain() {
		loggedIn();
		// Pages 10 and 3 are the message center and gift pages from FloatView's PAGES; recreate
		// checks that each survives its activity being rebuilt.
		ActivityController<InfoActivity> c = Robolectric.buildActivity(InfoActivity.class, new Intent(game, InfoActivity.class).putExtra("page", 10))
				.setup().recreate();
		// A page started directly shows close and hides back.
		assertEquals(GONE, view(c.get(), "xdsy_common_back_btn2").getVisibility());
		assertEquals(VISIBLE, view(c.get(), "xdsy_common_title_close").getVisibility());
		InfoActivity gift = Robolectric.buildActivity(InfoActivity.class, new Intent(game, InfoActivity.class).putExtra("page", 3)).setup()
				.recreate().get();
		String url = shadowOf((WebView) view(gift, "xdsy_web_webview")).getLastLoadedUrl();
		assertTrue(url.startsWith(prefs.getString("giftUrl", "") + "?sign="));
		// After the fragment's view is rebuilt, the WebView keeps the same signed URL and the
		// title stays.
		remakeView(gift);
		assertEquals(url, shadowOf((WebView) view(gift, "xdsy_web_webview")).getLastLoadedUrl());
		assertEquals("礼包中心", text(gift, "xdsy_common_title_name2"));
	}

	@Test
	public void closingHidesTheFloatUntilAShakeAndThePausedGameHidesIt() {
		loggedIn();
		sdk().onResume();
		tap("view_icon_imageView");
		tap("close");
		assertNull(XDSdk.mFloatView);
		assertNull(fv());
		assertEquals("悬浮窗已隐藏，摇一摇手机可重新显示", toast());
		// An accelerometer value of 10 on the y axis does not restore the float; 20 does, with a
		// 300 ms vibration, and it clears isShake.
		shake(10);
		assertNull(fv());
		shake(20);
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		assertFalse(XDSdk.isShake);
		assertTrue(fv().isAttachedToWindow());
		// onPause hides the float with GONE, and onResume shows it again.
		sdk().onPause();
		assertEquals(GONE, fv().getVisibility());
		sdk().onResume();
		assertEquals(VISIBLE, fv().getVisibility());
	}

	private void shake(float a) {
		// Builds an accelerometer event with the value on the y axis only and delivers it to every
		// registered listener.
		shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, a, 0 }).build());
		idle();
	}

	@Test
	public void aDownloadedApkIsInstalled() {
		loggedIn();
		WebView web = view(open("gift"), "xdsy_web_webview");
		String apk = "http://api.gamesdk.example/files/game.apk", type = "application/vnd.android.package-archive";
		// A download of the APK MIME type started in the gift page's WebView goes to
		// DownloadManager.
		shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", type, 1024);
		DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(apk, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
		// The preference under key "0" holds 0, and a completion broadcast carrying id 0 is what
		// triggers the install below.
		assertEquals(0, prefs.getLong("0", -1));
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
		// The manifest must route DOWNLOAD_COMPLETE for this package to XdReceiver, or the
		// broadcast would reach nothing.
		assertEquals(XdReceiver.class.getName(), game.getPackageManager()
				.queryBroadcastReceivers(new Intent(done).setPackage(game.getPackageName()), 0).get(0).activityInfo.name);
		game.sendBroadcast(done);
		idle();
		// The receiver starts an ACTION_VIEW intent with the APK type and the download's
		// destination URI.
		Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(type, install.getType());
		assertEquals(shadowOf(shadowOf(dm).getRequest(0)).getDestination(), install.getData());
		// A completion for another id, 5, starts nothing.
		game.sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 5L));
		idle();
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
	}
}
