/*
 * Facade a game calls for SDK setup, login, payment, logout, exit and activity lifecycle
 * forwarding. It is backed by one lazily created instance plus static flags and listeners that
 * other classes can read. initSdk must run first: it stores the init listener, clears hasInit,
 * gets the sensor and vibrator services and passes the shared preferences to
 * Helper.getPackConfigure. login and pay then check hasInit, isLogin and their lock flags before
 * starting LoginActivity or CertificateActivity. Lifecycle hooks forward to DataUtil, show or hide
 * the floating view, and read the accelerometer only between onResume and onPause.
 */
package com.rallator.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.weltazo.sdk.DataUtil;
import com.rallator.sdk.activity.CertificateActivity;
import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.PaymentInfo;
import com.rallator.sdk.bean.RoleInfo;
import com.rallator.sdk.inter.ExitCallBackListener;
import com.rallator.sdk.inter.InitCallBackListener;
import com.rallator.sdk.inter.PayCallBackListener;
import com.rallator.sdk.inter.UserCallBackListener;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.InterTool;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.Tool;
import com.rallator.sdk.view.FloatView;

public class XDSdk {
	/**
	 * Set by the first getInstance call and reused afterwards, so methods that take an Activity
	 * reassign context themselves.
	 */
	public static XDSdk instance;

	public Activity context;
	public static boolean hasInit = false;
	public static boolean isLogin = false;
	/**
	 * Set true once LoginActivity is started; while it stays true, further login calls open
	 * nothing, and nothing in this class clears it.
	 */
	public static boolean isLoginLock = false;
	/**
	 * Set true once the payment page is started; while true, later pay calls open nothing, and
	 * this class never clears it.
	 */
	public static boolean isPayLock = false;
	/**
	 * Gates the shake gesture: strong movement opens the shake float only while this is true.
	 */
	public static boolean isShake = false;
	public static boolean isHideLogo = false;
	
	/**
	 * Private preferences file "xdsdk_info", which XdReceiver also reads to find pending download
	 * ids.
	 */
	public SharedPreferences sharedPreferences ;

	private SensorManager sensorManager;
	private Vibrator vibrator;

	/**
	 * Static, so one floating view is shared across calls; null means none exists, which
	 * showFloatView relies on.
	 */
	public static FloatView mFloatView = null;

	// 监听
	public static InitCallBackListener inListener;
	public static UserCallBackListener userListener;
	public static PayCallBackListener payListener;
	public static ExitCallBackListener exitListener;

	XDSdk(Activity context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("xdsdk_info", Activity.MODE_PRIVATE);
	}

	/**
	 * Lazily creates the single instance; the Activity passed on any later call is ignored here.
	 */
	public static XDSdk getInstance(Activity context) {
		if (instance == null) {
			instance = new XDSdk(context);
		}
		return instance;
	}

	/**
	 * 初始化sdk
	 * 
	 * @param context
	 * @param listener
	 */
	public void initSdk(Activity context, InitCallBackListener listener) {
		LogUtils.i(19, "初始化>>>>>>");
		this.context = context;
		inListener = listener;
		// Cleared on every init, so login, pay and exit act as uninitialized until hasInit becomes
		// true again.
		hasInit = false;
		Tool.resetData();
		// These services exist only after init; onResume skips sensor registration while
		// sensorManager is still null.
		sensorManager = (SensorManager) context.getSystemService(Activity.SENSOR_SERVICE);
		vibrator = (Vibrator) context.getSystemService(Activity.VIBRATOR_SERVICE);
		Helper.getPackConfigure(context, sharedPreferences);
	}

	/**
	 * 设置用户监听器
	 * 
	 * @param context
	 * @param listener
	 */
	public void setUserListener(Activity context, UserCallBackListener listener) {
		LogUtils.i(19, "设置用户监听器>>>>>>");
		this.context = context;
		userListener = listener;
	}

	/**
	 * 调起登录
	 * 
	 * @param context
	 */
	public void login(Activity context) {
		LogUtils.i(19, "调起登录>>>>>>");
		this.context = context;

		// Missing init is reported through the listener if one exists, but a missing listener is
		// only logged because there is nowhere to send the failure.
		if (!hasInit) {
			LogUtils.w(19, "请先初始化sdk>>>>>>");
			if (userListener != null) {
				userListener.onLoginFailed("请先初始化sdk");
			}
		} else if (userListener == null) {
			LogUtils.w(19, "请先设置用户监听器>>>>>>");
		} else {
			// Logging in again while logged in first resets state and removes the floating view.
			if(isLogin){
				Tool.resetData();
				closeFloatView();
			}
			// Only the first call opens LoginActivity; later calls do nothing while the lock is
			// set.
			if (isLoginLock == false) {
				closeFloatView();
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
				isLoginLock = true;
			}
		}
	}

	/**
	 * 调起登出
	 * 
	 * @param context
	 */
	public void logout(Activity context) {
		LogUtils.i(19, "调起登出>>>>>>");
		this.context = context;

		// If any of these three is missing, the call counts as not logged in: it is only logged
		// and onLogout is not called.
		if (!hasInit || userListener == null || !isLogin) {
			LogUtils.w(19, "请先登录帐号>>>>>>");
		} else {
			Tool.resetData();

			// 日志记录
			DataUtil.setLogout(context, null);

			// The listener is told after the reset and the DataUtil logout call, before the
			// floating view is closed.
			userListener.onLogout();
			closeFloatView();
		}
	}

	/**
	 * 调起支付
	 * 
	 * @param context
	 * @param paymentInfo
	 * @param listener
	 */
	public void pay(Activity context, PaymentInfo paymentInfo, PayCallBackListener listener) {
		LogUtils.i(19, "调起支付>>>>>>" + paymentInfo.toString());
		payListener = listener;
		this.context = context;
		// Both init and login are required; otherwise the caller's listener gets code 4 at once.
		if (hasInit && isLogin) {
			if (isPayLock == false) {
				// The lock is set before the activity starts, so repeated calls open a single
				// payment page.
				isPayLock = true;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// 是充值页面
				bundle.putInt("cer_from", 23);
				// 传递支付信息
				bundle.putSerializable("payment_info", paymentInfo);
				intent.putExtras(bundle);

				intent.setClass(context, CertificateActivity.class);
				context.startActivity(intent);
			}
		} else {
			LogUtils.w(19, "请先登录帐号>>>>>>");
			listener.callback(4, "请先登录帐号");
		}
	}

	/**
	 * 显示浮动窗
	 */
	public void showFloatView() {
		LogUtils.i(19, "显示悬浮窗>>>>>>>>>");
		// Creating the view only when it is null makes repeated calls a no-op; onResume re-shows
		// an existing view instead.
		if (mFloatView == null) {
			mFloatView = new FloatView(context);
			mFloatView.show();
		}
	}

	/**
	 * 关闭浮动窗
	 */
	public void closeFloatView() {
		LogUtils.i(19, "销毁悬浮窗>>>>>>>>>");

		if (mFloatView != null) {
			mFloatView.destroy();
		}
		// Cleared even when already null, so the next showFloatView builds a fresh view.
		mFloatView = null;
	}

	/**
	 * 上传角色信息
	 * 
	 * @param context
	 * @param roleInfo
	 */
	public void setRoleInfo(Activity context, RoleInfo roleInfo) {
		LogUtils.i(19, "上传游戏信息>>>>>>" + roleInfo.toString());
		// Role info is dropped without notice before init.
		if (hasInit) {
			InterTool.getInstance(context).setRoleInfo(roleInfo);
		}
	}

	/**
	 * 退出sdk
	 * 
	 * @param context
	 */
	public void exitSDK(Activity context, ExitCallBackListener listener) {
		LogUtils.i(19, "调用退出对话框>>>>>>");
		this.context = context;
		exitListener = listener;
		// Before init, exit skips InterTool, closes the floating view and reports code 6 straight
		// to the listener.
		if (hasInit) {
			InterTool.getInstance(context).doExit(context);
		} else {
			closeFloatView();
			
			// 游戏日志记录
			DataUtil.exitGame(context, null);

			exitListener.callback(6, "exit game");
		}
	}

	public void onCreate() {
		LogUtils.i(19, "=========onCreate===========");
		DataUtil.onCreate(context);
	}

	public void onResume() {
		LogUtils.i(19, "=========onResume===========");
		DataUtil.onResume(context);
		if (mFloatView != null) {
			mFloatView.show();
		}

		if (sensorManager != null) {
			// Registered here and removed in onPause, so accelerometer events arrive only between
			// resume and pause.
			sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void onPause() {
		LogUtils.i(19, "=========onPause===========");
		DataUtil.onPause(context);
		if (mFloatView != null) {
			mFloatView.hide();
		}

		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	public void onStop() {
		LogUtils.i(19, "=========onStop===========");
		DataUtil.onStop(context);
	}

	public void onStart() {
		LogUtils.i(19, "=========onStart===========");
		DataUtil.onStart(context);
	}

	public void onRestart() {

		LogUtils.i(19, "=========onRestart===========");
		DataUtil.onRestart(context);
	}

	public void onDestroy() {
		LogUtils.i(19, "=========onDestroy===========");

		DataUtil.onDestroy(context);
		// Destroy also resets state and removes the floating view, so a later login starts fresh.
		Tool.resetData();
		closeFloatView();
	}

	public void onNewIntent() {
		LogUtils.i(19, "=========onNewIntent===========");
		DataUtil.onNewIntent(context);
	}

	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		LogUtils.i(19, "=========onActivityResult===========");
		DataUtil.onActivityResult(context, requestCode, resultCode, data);
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// DATA_X, DATA_Y and DATA_Z index the three acceleration axes in m/s².
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];

			// The threshold applies to each axis alone: resting gravity, about 9.8 on one axis,
			// stays below it, while x=3, y=2, z=18 passes because |18| > 17.
			int mediumValue = 17;
			if (Math.abs(x) > mediumValue || Math.abs(y) > mediumValue || Math.abs(z) > mediumValue) {
				if (isShake) {
					Helper.openShakeFloat(context, sharedPreferences, vibrator);
				}
			}
		}
	};

}
