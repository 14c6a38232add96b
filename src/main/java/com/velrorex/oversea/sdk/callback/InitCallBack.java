package com.velrorex.oversea.sdk.callback;

import com.velrorex.oversea.sdk.module.login.UserInfo;

/**
 * login init server callback
 */
public interface InitCallBack {
    /**
     * setup success callback
     */
    void didRegisterSDKSuccess();

    /**
     * setup failed callback
     */
    void didRegisterSDKFail(int errorCode,String errorMessage);

    /**
     * user login success callback
     */
    void didLoginSuccess(UserInfo info);

    /**
     * user login failed callback
     */
    void didLoginFail(int errorCode,String errorMessage);

    /**
     * upgrade success
     */
    void didUpgradeSuccess();

    /**
     * upgrade failed
     */
    void didUpgradeFail(int errorCode,String errorMessage);

    /**
     * logout callback
     */
    void didLogoutSuccess();
}
