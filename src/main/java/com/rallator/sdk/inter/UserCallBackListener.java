package com.rallator.sdk.inter;

import com.rallator.sdk.bean.User;

/**
 * 账号监听接口
 */
public interface UserCallBackListener
{
    /**
     * 登陆成功
     */
    void onLoginSuccess(User user);

    /**
     * 退出登陆
     */
    void onLogout();

    /**
     * 登陆失败
     */
    void onLoginFailed(String msg);

}
