/*
 * Lazily created singleton that makes the SDK's server calls: init, float-window status, the
 * device account list and role creation. Each task builds a params object from the "xdsdk_info"
 * preferences, signs its JSON with DesTool, and posts it with the signature as a query parameter,
 * passing itself as the listener. onHttpSuccess and onHttpError route by request code to handlers.
 * These read errno ("1" means success) and write results back into the same preferences or into
 * XDSdk's static flags and listener. The context field is replaced by each entry point that takes
 * an activity, and later steps use whichever one was set last.
 */
package com.rallator.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.weltazo.sdk.DataUtil;
import com.rallator.sdk.XDSdk;
import com.rallator.sdk.bean.DevAccountsBean;
import com.rallator.sdk.bean.FloatBean;
import com.rallator.sdk.bean.InitBean;
import com.rallator.sdk.bean.RoleInfo;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.ComParams;
import com.rallator.sdk.params.DevAccountsParams;
import com.rallator.sdk.params.InitParams;
import com.rallator.sdk.params.RoleInfoParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterTool implements HttpCallBackListener
{
    /**
     * Passed to postJson and handed back in the callbacks so each response reaches its own
     * handler.
     */
    private final static int REQUEST_INIT = 0;
    private final static int REQUEST_FLOAT = 1;
    private final static int REQUEST_ACCOUNT = 2;
    private final static int REQUEST_ROLE = 3;
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    public static InterTool instance = null;
    public SharedPreferences sharedPreferences;
    /**
     * Set by doGetAccountList to the stored "userlist" string, or null when none is stored.
     */
    public static String stringlist;
    public String cUrl, pUrl, eUrl;
    
    /**
     * Static, so the parsed account list is shared across instances; getAccount clears and
     * rebuilds it.
     */
    public static List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> slist = new ArrayList<HashMap<String, String>>();
    
    public Activity context;
    
    InterTool(Activity context)
    {
        this.context = context;
        // This is the same preferences file that WebFragment reads for channel, token and server
        // values.
        sharedPreferences = context.getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
    }
    
    public static InterTool getInstance(Activity context)
    {
        if (instance == null)
        {
            instance = new InterTool(context);
        }
        return instance;
    }
    
    /**
     * 初始化
     */
    public void doInit(Activity context)
    {
        // The context is swapped before the task runs so the ApkInfo and Tool lookups use the
        // current activity.
        this.context = context;
        doInitTask();
    }
    
    private void doInitTask()
    {
        InitParams initParams = new InitParams();
        // A stored value wins over the fallback. Java evaluates the default arguments first, so
        // ApkInfo and Tool are called even when the preferences already hold a value.
        initParams.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id",
                Tool.getConfigId(context, "channelAdId")));
        initParams.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(context, sharedPreferences)));
        initParams.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(context)));
        initParams.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(context)));
        initParams.setBrand(sharedPreferences.getString("brand", null));
        initParams.setModel(sharedPreferences.getString("model", null));
        initParams.setNet_type(sharedPreferences.getString("net_type", null));
        initParams.setGame_version(sharedPreferences.getString("game_version", ApkInfo.getGameVersion(context)));
        initParams.setSdk_version("4.1.0");
        initParams.setOs_version(sharedPreferences.getString("os_version", null));
        // The signature covers one GsonString of initParams, and the body is a second GsonString
        // of the same unchanged object.
        String sign = DesTool.getSign(context, GsonUtils.GsonString(initParams), sharedPreferences);
        
        HttpTool.getInstance().postJson(REQUEST_INIT, "https://api.gamesdk.example/v3/game/init?sign=" + sign,
                GsonUtils.GsonString(initParams), this);
    }
    
    protected void getInitDataSuccess(String data)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // errno is compared as the string "1". Any other value sets hasInit to false and reports
        // the server's msg through the init listener with code 0.
        if (GsonUtils.getNoteGsonString(data, "errno").equals("1"))
        {
            InitBean initBean = GsonUtils.GsonToBean(data, InitBean.class);
            editor.putString("tjUrl", initBean.data.recommend_game_url);
            editor.putString("tel", initBean.data.tel);
            editor.putString("qq", initBean.data.qq);
            editor.putString("platform_qq", initBean.data.platform_service_qq);
            editor.putString("giftUrl", initBean.data.gift_url);
            editor.putString("activityUrl", initBean.data.activity_url);
            editor.putString("bbsUrl", initBean.data.bbs_url);
            editor.putString("service_center_url", initBean.data.service_center_url);
            editor.putString("agreement_url", initBean.data.agreement_url);
            editor.putString("message_center_url", initBean.data.message_center_url);
            editor.putString("last_message_url", initBean.data.last_message_url);
            // commit writes synchronously, so the URLs are stored before the update check or the
            // success callback runs.
            editor.commit();
            
            // Only hide_ltd equal to 1 hides the logo; any other value shows it.
            XDSdk.isHideLogo = initBean.data.hide_ltd == 1;
            
            // When Helper.checkUpdate returns true, the update path runs, and this method neither
            // sets hasInit nor calls the init listener.
            if (Helper.checkUpdate(context, initBean.data.update, initBean.data.update_version))
            {
                Helper.update(context, initBean.data.update, initBean.data.update_notice,
                        initBean.data.update_url);
            }
            else
            {
                XDSdk.hasInit = true;
                XDSdk.inListener.callback(1, "初始化成功");
            }
            
        }
        else
        {
            XDSdk.hasInit = false;
            XDSdk.inListener.callback(0, GsonUtils.getNoteGsonString(data, "msg"));
        }
    }
    
    /**
     * 获取悬浮窗
     */
    public void getFloatParams(Activity context)
    {
        LogUtils.i(19, "获取悬浮窗信息>>>>>>>");
        this.context = context;
        getFloatParamsTask();
    }
    
    private void getFloatParamsTask()
    {
        ComParams params = new ComParams();
        params.setToken(sharedPreferences.getString("token", ""));
        String sign = DesTool.getSign(context, GsonUtils.GsonString(params), sharedPreferences);
        
        HttpTool.getInstance().postJson(REQUEST_FLOAT, "https://api.gamesdk.example/v3/user/checkdatastate?sign=" + sign,
                GsonUtils.GsonString(params), this);
        
    }
    
    
    /**
     * Each stored time is compared with the server's value, and a newer server value sets the
     * matching red-dot flag to 1. This method only ever sets these flags; it does not clear them.
     * For example, a stored recommend_update_time of "100" and a recommand_time of 150 set isred
     * to 1 and then store "150".
     */
    protected void getFloatDataSuccess(String data)
        {
            LogUtils.i(20, "FloatParamsTask back>>>>>" + data);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (GsonUtils.getNoteGsonString(data, "errno").equals("1"))
            {
                FloatBean floatBean = GsonUtils.GsonToBean(data, FloatBean.class);
                
                // Three of the times are stored as strings and parsed back, while message and
                // service times are stored as ints.
                if (Integer.parseInt(sharedPreferences.getString("recommend_update_time", "0")) < floatBean.data.recommand_time) {
                    editor.putInt("isred", 1);
                }
                
                if (Integer.parseInt(sharedPreferences.getString("ac_update_time", "0")) < floatBean.data.last_news) {
                    editor.putInt("isred_ac", 1);
                }
                
                if (Integer.parseInt(sharedPreferences.getString("peck_update_time", "0")) < floatBean.data.last_gift) {
                    editor.putInt("isred_peck", 1);
                }
                
                // The message time uses != where the others use <, so any change, including a
                // smaller value, raises isred_mes.
                if (sharedPreferences.getInt("message_update_time", 0) != floatBean.data.last_message) {
                    editor.putInt("isred_mes", 1);
                }
                
                if (sharedPreferences.getInt("service_update_time", 0) < floatBean.data.last_service_message) {
                    editor.putInt("isred_kf", 1);
                }
                
                // The new times are written only after every comparison, so the next call compares
                // against these values.
                editor.putInt("message_update_time", floatBean.data.last_message);
                editor.putInt("service_update_time", floatBean.data.last_service_message);
                
                editor.putString("recommend_update_time", String.valueOf(floatBean.data.recommand_time));
                editor.putString("ac_update_time", String.valueOf(floatBean.data.last_news));
                editor.putString("peck_update_time", String.valueOf(floatBean.data.last_gift));
                editor.commit();
                
                // The float view is shown whether errno is 1 or not, and onHttpError shows it too.
                XDSdk.getInstance(context).showFloatView();
                
            }
            else
            {
                
                LogUtils.i(19, "FloatParamsTask:" + GsonUtils.getNoteGsonString(data, "msg"));
                XDSdk.getInstance(context).showFloatView();
            }
        }
    
    /**
     * 获取账号列表
     */
    public void doGetAccountList(Activity context)
    {
        
        // The assignment inside the condition caches the stored list in stringlist. The request is
        // sent only when no "userlist" has been saved, so once getAccount stores one, later calls
        // send nothing.
        if ((stringlist = sharedPreferences.getString("userlist", null)) == null)
        {
            getAccountTask();
        }
    }
    
    private void getAccountTask()
    {
        DevAccountsParams params = new DevAccountsParams();
        params.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id",
                Tool.getConfigId(context, "channelAdId")));
        params.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(context, sharedPreferences)));
        params.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(context)));
        params.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(context)));
        String sign = DesTool.getSign(context, GsonUtils.GsonString(params), sharedPreferences);
        
        // The response reaches getAccountDataSuccess through REQUEST_ACCOUNT.
        HttpTool.getInstance().postJson(REQUEST_ACCOUNT, "https://api.gamesdk.example/v3/user/deviceuser?sign=" + sign,
                GsonUtils.GsonString(params), this);
        
    }
    
    protected void getAccountDataSuccess(String data)
    {
        LogUtils.i(20, "GetAccountTask back>>>>>>>" + data);
        
        if (GsonUtils.getNoteGsonString(data, "errno").equals("1"))
        {
            
            DevAccountsBean devAccountsBean = GsonUtils.GsonToBean(data, DevAccountsBean.class);
            getAccount(devAccountsBean.data.accounts_list);
        }
        else
        {
            
            LogUtils.w(20, "get accounts error:" + GsonUtils.getNoteGsonString(data, "msg"));
        }
    }
    
    /**
     * Turns each username into a map with an empty "userpass", stores the serialized list as
     * "userlist", and makes the first entry the default name and password. For example, ["a","b"]
     * gives two maps, name "a" and password "". An empty list still writes "userlist" but leaves
     * name and password unchanged.
     */
    private void getAccount(List<String> accounts_list)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        list.clear();
        for (int i = 0; i < accounts_list.size(); i++)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            
            map.put("username", accounts_list.get(i));
            map.put("userpass", "");
            list.add(map);
            
        }
        editor.putString("userlist", Tool.AccountList2String(list));
        
        if (list.size() > 0)
        {
            editor.putString("name", list.get(0).get("username"));
            editor.putString("password", list.get(0).get("userpass"));
        }
        editor.commit();
    }
    
    /**
     * 上传游戏信息
     */
    public void setRoleInfo(RoleInfo info)
    {
        // The role data is committed locally first. doRoleInfo then posts it only for type 42, and
        // DataUtil receives the string map for every type.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        /*
         * 保存角色信息。
         */
        editor.putString("roleId", info.getRoleId());
        editor.putInt("serverId", info.getServerId());
        editor.putString("serverName", info.getServerName());
        editor.putString("gameRole", info.getGameRole());
        editor.putInt("roleLevel", info.getRoleLevel());
        editor.putString("vip", info.getVip());
        editor.putString("partyName", info.getPartyName());
        editor.putInt("balance", info.getBalance());
        editor.commit();
        
        /*
         * 上传创角信息
         */
        doRoleInfo(info);
        
        // Every value is passed as a string, with the int fields converted through String.valueOf.
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("type", String.valueOf(info.getType()));
        dataMap.put("roleId", info.getRoleId());
        dataMap.put("gameRole", info.getGameRole());
        dataMap.put("serverId", String.valueOf(info.getServerId()));
        dataMap.put("serverName", info.getServerName());
        dataMap.put("roleLevel", String.valueOf(info.getRoleLevel()));
        dataMap.put("vip", info.getVip());
        dataMap.put("partyName", info.getPartyName());
        dataMap.put("balance", String.valueOf(info.getBalance()));
        
        DataUtil.setRoleInfo(context, dataMap);
    }
    
    private void doRoleInfo(RoleInfo info)
    {
        // Only type 42 sends a creation request; every other type is stored locally and forwarded
        // to DataUtil only.
        if (info.getType() == 42)
        {
            
            RoleInfoParams params = new RoleInfoParams();
            params.setToken(sharedPreferences.getString("token", ""));
            params.setRole_id(info.getRoleId());
            params.setRole_level(info.getRoleLevel());
            params.setRole_name(info.getGameRole());
            params.setServer_id(info.getServerId());
            params.setServer_name(info.getServerName());
            LogUtils.i(19, "创角信息>>>>" + info.toString());
            
            // As in the other tasks, the signature covers the same JSON string that is sent as the
            // body.
            String sign = DesTool.getSign(context, GsonUtils.GsonString(params), sharedPreferences);
            HttpTool.getInstance().postJson(REQUEST_ROLE, "https://api.gamesdk.example/v3/user/creategamerole?sign=" + sign,
                    GsonUtils.GsonString(params), this);
        }
    }
    
    protected void getRoleDataSuccess(String data)
            {
                LogUtils.i(20, "上传游戏信息back>>>>>>>>>>" + data);
                // errno "1" logs success, "2" calls Helper.showTokenError, and any other value
                // logs failure.
                if (GsonUtils.getNoteGsonString(data, "errno").equals("1"))
                {
                    LogUtils.i(19, "上传游戏角色信息成功>>>>>>>>>>>>>>");
                }
                else if (GsonUtils.getNoteGsonString(data, "errno").equals("2"))
                {
                    Helper.showTokenError(context);
                }
                else
                {
                    LogUtils.i(19, "上传游戏角色信息失败>>>>>>>>>>>>>>");
                }

            }
    /**
     * 退出游戏
     */
    
    public void doExit(Activity context)
    {
        // Only shows the exit dialog from Helper; it does not close anything itself.
        Helper.showExitDialog(context);
        
    }

    /**
     * No action is taken when a request starts.
     */
    @Override
    public void onHttpStart(int requestCode) {

    }

    @Override
    public void onHttpSuccess(int requestCode, String data) {
        // A request code not listed here is ignored.
        if (requestCode==REQUEST_INIT) {
            getInitDataSuccess(data);
        }else if (requestCode==REQUEST_FLOAT) {
            getFloatDataSuccess(data);
        }else if (requestCode==REQUEST_ACCOUNT){
            getAccountDataSuccess(data);
        }else if (requestCode==REQUEST_ROLE){
            getRoleDataSuccess(data);
        }

    }

    @Override
    public void onHttpError(int requestCode, String msg) {
        // An init error marks the SDK as not initialised and reports code 0, and a float error
        // still shows the float view. An account-list error has no branch, so it is ignored.
        if (requestCode==REQUEST_INIT) {
            XDSdk.hasInit = false;
            XDSdk.inListener.callback(0, "未知错误3");
        }else if (requestCode==REQUEST_FLOAT) {
            XDSdk.getInstance(context).showFloatView();
        }else if (requestCode==REQUEST_ROLE){
            LogUtils.i(19, "上传游戏角色信息失败>>>>>>>>>>>>>>");
        }

    }
}
