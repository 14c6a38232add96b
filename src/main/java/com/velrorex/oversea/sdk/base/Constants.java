/*
 * Shared constants: internal SDK event IDs, request codes for permission prompts, and short string
 * tags.
 */
package com.velrorex.oversea.sdk.base;

public final class Constants {
    /*sdk内部事件ID*/
    public static final String EMA_SDK_INIT = "EMA_SDK_INIT";//sdk初始化请求
    public static final String EMA_SDK_INIT_SUCCESS = "EMA_SDK_INIT_SUCCESS";//sdk初始化成功
    public static final String EMA_SDK_LOGIN = "EMA_SDK_LOGIN";//登录请求
    public static final String EMA_SDK_LOGIN_SUCCESS = "EMA_SDK_LOGIN_SUCCESS";//登录成功
    public static final String EMA_SDK_AUTH = "EMA_SDK_AUTH";//登录认证
    public static final String EMA_SDK_GUEST_LOGIN = "EMA_SDK_GUEST_LOGIN";//游客登录
    public static final String EMA_SDK_ALERT_SDK = "EMA_SDK_ALERT_SDK";//SDK更新提示事件
    public static final String EMA_SDK_RECHARGE = "EMA_SDK_RECHARGE";//充值
    /******************************************************权限请求码*********************************************************/
    public final static int REQUEST_CODE_READPHONESTATE_PERMISSION = 20001;
    public final static int REQUEST_CODE_ACCESSWIFISTATE_PERMISSION = 20002;
    public final static int REQUEST_CODE_WRITEEXTERNALSTORAGE_PERMISSION = 20003;


    /**
     * Lowercase tags, kept separate from the EMA_SDK event IDs above.
     */
    public static final String CONNECT_SERVER = "connect_server";
    public static final String LOG_REPORT = "log_report";
    public static final String PUSH_REPORT = "ema_push_report";
}
