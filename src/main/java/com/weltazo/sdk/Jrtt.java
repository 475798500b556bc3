/*
 * Thin static wrapper over the TeaAgent analytics agent and EventUtils. init builds the agent
 * configuration from the jrtt_appname, jrtt_channel and jrtt_appid config keys. The other methods
 * report session pauses and resumes, set or clear the user id, and send register and purchase
 * events. Several of them take a Context and only log it.
 */
package com.weltazo.sdk;

import android.content.Context;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

public class Jrtt {
	public static final String TAG = "jrtt";
	
	public static void init(Context context){
    	Log.i(TAG, "=========init===========");
    	// Missing config keys give a null app name or channel and an aid of 0, because
    	// ConfigUtil's getters swallow the lookup error.
    	TeaAgent.init(TeaConfigBuilder.create(context)
                .setAppName(ConfigUtil.instance(context).getString("jrtt_appname"))
                .setChannel(ConfigUtil.instance(context).getString("jrtt_channel"))  //渠道名
                .setAid(ConfigUtil.instance(context).getInt("jrtt_appid")) //应用的appid
                .createTeaConfig());
    }

    public static void onResume(Context context) {
    	Log.i(TAG, "=========onResume===========");
        TeaAgent.onResume(context);
    }

    public static void onPause(Context context) {
    	Log.i(TAG, "=========onPause===========");
        TeaAgent.onPause(context);
    }


    

    /**
     * 用户登录 - 设置自定义id
     * @param Context context 上下文
     * @param string uid       自定义id
     */
    public static void setUserUniqueId(Context context, String uid) {
    	Log.i(TAG, "=========setUserUniqueId===========");
    	TeaAgent.setUserUniqueID(uid);
    }

    /**
     * 用户注销 - 注销自定义id
     * @param Context context 上下文
     */
    public static void clearUserUniqueId(Context context){
    	Log.i(TAG, "=========clearUserUniqueId===========");
    	// Logout is modelled as setting the unique id to null.
    	TeaAgent.setUserUniqueID(null);
    }
    
    /**
	 * 用户注册事件
	 * @param context 上下文
	 * @param string uid 自定义id
	 */
    public static void setRegister(Context context, String uid) {
    	Log.i(TAG, "=========setRegister===========");
        // Registration sends the event with "platform" and the success flag true, then sets the
        // same user id that login would.
        EventUtils.setRegister("platform",true);
        TeaAgent.setUserUniqueID(uid);
    }

    /**
     * 支付事件
     * @param int currency_amount 支付金额
     */
    public static void setPurchase(int currency_amount) {
    	Log.i(TAG, "=========setPurchase===========");
    	// Only the amount is variable; the other arguments are fixed as nulls, the constant 1 and
    	// true.
    	EventUtils.setPurchase(null,null,null,1,null,null, true,currency_amount);
    }

}
