/*
 * Static game lifecycle and account hooks that log each call and forward some of them to Jrtt.
 * Forwarding happens only when the config value data_sdk equals "jrtt". Otherwise, and in every
 * hook that never forwards, the call only logs. applicationOnCreate is the only hook that calls
 * Jrtt.init. Each check asks ConfigUtil.instance again, so the first hook to run loads the config,
 * and an unreadable config makes that hook throw.
 */
package com.weltazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class DataUtil {

    public static final String TAG = "DataUtil";

    public static void applicationOnCreate(Context context) {
        Log.i(TAG, "=========applicationOnCreate===========");
        // The constant-first equals is null-safe: a missing data_sdk key gives null from
        // getString, and the check is simply false.
        if ("jrtt".equals(ConfigUtil.instance(context).getString("data_sdk"))) {
            Jrtt.init(context);
        }
    }

    /**
     * Lifecycle hooks like this one only log; only onResume and onPause reach the analytics SDK.
     */
    public static void onCreate(Activity context) {
        Log.i(TAG, "=========onCreate===========");
    }

    public static void onResume(Activity context) {
        Log.i(TAG, "=========onResume===========");
        if ("jrtt".equals(ConfigUtil.instance(context).getString("data_sdk"))) {
            Jrtt.onResume(context);
        }

    }

    public static void onPause(Activity context) {
        Log.i(TAG, "=========onPause===========");
        if ("jrtt".equals(ConfigUtil.instance(context).getString("data_sdk"))) {
            Jrtt.onPause(context);
        }
    }

    public static void onStop(Activity context) {
        Log.i(TAG, "=========onStop===========");
    }

    public static void onStart(Activity context) {
        Log.i(TAG, "=========onStart===========");
    }

    public static void onRestart(Activity context) {
        Log.i(TAG, "=========onRestart===========");
    }

    public static void onDestroy(Activity context) {
        Log.i(TAG, "=========onDestroy===========");
    }

    public static void onNewIntent(Activity context) {
        Log.i(TAG, "=========onNewIntent===========");
    }

    public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "=========onActivityResult===========");
    }

    public static void setLoginer(Activity context, Map<String, String> map) {
        Log.i(TAG, "=========setLoginer===========");
        if ("jrtt".equals(ConfigUtil.instance(context).getString("data_sdk"))) {
            // A map with no "userid" entry passes null, which Jrtt treats like clearing the id.
            Jrtt.setUserUniqueId(context, map.get("userid"));
        }
    }

    public static void setLogout(Activity context, Map<String, String> map) {
        Log.i(TAG, "=========setLogout===========");
        if ("jrtt".equals(ConfigUtil.instance(context).getString("data_sdk"))) {
            Jrtt.clearUserUniqueId(context);
        }
    }

    public static void setRegister(Activity context, Map<String, String> map) {
        Log.i(TAG, "=========setRegister===========");
        if ("jrtt".equals(ConfigUtil.instance(context).getString("data_sdk"))) {
            Jrtt.setRegister(context, map.get("userid"));
        }
    }

    /**
     * Role info is only logged, never forwarded.
     */
    public static void setRoleInfo(Activity context, Map<String, String> map) {
        Log.i(TAG, "=========setRoleInfo===========");


    }

    public static void exitGame(Activity context, Map<String, String> map) {
        Log.i(TAG, "=========exitGame===========");
    }

    public static void setPurchase(Context context, Map<String, String> map) {
        Log.i(TAG, "=========setPurchase===========");
        if ("jrtt".equals(ConfigUtil.instance(context).getString("data_sdk"))) {
            // The amount must be a whole-number string: "600" becomes 600, while a missing entry
            // or a value such as "6.00" makes parseInt throw NumberFormatException.
            Jrtt.setPurchase(Integer.parseInt(map.get("amount")));
        }


    }

}
