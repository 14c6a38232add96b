/*
 * Runs the SDK's account session. login first sends any stored token to the server for a check. If
 * the server accepts it, success is reported through the caller's InitCallBack; otherwise a signed
 * index URL opens the login web activity. A successful login starts randomly delayed purchase and
 * log reports, and arms a one-shot timer that rechecks the token a minute later; a rejected
 * recheck logs out and starts login again. The singleton keeps the last activity, callback and
 * timer, so login must run before logout, loginSuccess or relogin use mLoginCallBack.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.content.Intent;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.pay.PayManager;

import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginManager {
    /**
     * Activity from the latest login call; loginSuccess writes its log entries against it, so it
     * holds a value only after login has run.
     */
    private  Activity act;
    private static LoginManager loginManager;
    /**
     * Callback from the latest login call; logout, loginSuccess and relogin call through it, so
     * login must have set it first.
     */
    private InitCallBack mLoginCallBack;
    /**
     * Timer for the pending token recheck; tokenCheck replaces it each time and stopCheckToken
     * cancels it.
     */
    private Timer mTimer;

    private LoginManager() {
    }

    public InitCallBack getmLoginCallBack() {
        return mLoginCallBack;
    }

    /**
     * Lazily creates the single instance; synchronized so that first calls arriving from UI and
     * worker threads at the same time share one object.
     */
    public static synchronized LoginManager getInstance() {
        if (loginManager == null)
            loginManager = new LoginManager();
        return loginManager;
    }

    public void login(Activity activity, InitCallBack loginCallBack) {
        act = activity;
        mLoginCallBack = loginCallBack;
        ProgressUtil.getInstance().openProgressDialog();

        // Storage and network work runs off the UI thread; the progress dialog opened above is
        // closed on both exits, the accepted-token return and the web-login fallback.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                Collections.getInstance().saveLog(activity,"EMA_SDK_ALERT_SDK", EMAUtil.getLogMsg(activity));
                //检测本地token
                UserInfo userLoginInfo = EMAUser.getInstance().getUserLoginInfo(activity.getApplicationContext());
                // Only a stored login gets a server check; with none, or when the check returns a
                // non-zero code or throws, control falls through to the web login below.
                if (userLoginInfo != null) {
                    HashMap<String, String> urlParams = new HashMap<>();
                    urlParams.put("client_id", SdkConfig.getInstance().getClient_id());
                    urlParams.put("account", userLoginInfo.getAccount());
                    urlParams.put("op_id", ResourceUtil.getOpId(activity)+"");
                    urlParams.put("game_id", ResourceUtil.getGameId(activity)+"");
                    urlParams.put("device_id", EMAUtil.getDEVICE_ID(activity.getApplicationContext()));
                    urlParams.put("token",userLoginInfo.getAccessToken());
                    urlParams.put("type",userLoginInfo.getType());
                    urlParams.put("timestamp", EMAUtil.getTimestamp());
                    // The sign is computed over the parameters put before it, so a new parameter
                    // must be added above this line to be covered by the signature.
                    urlParams.put("sign", EMAUtil.getSign(urlParams));

                    try {
                        String postRet = new HttpRequestor().doPost(CheckUrl.checkTokenUrl(), urlParams);
                        int code = new JSONObject(postRet).getInt("code");
                        if (code == 0) {
                            // When InitManager's isActivite equals "0", success is reported at
                            // once; any other value runs activationAccount on another worker, and
                            // a non-zero result from it shows the activation screen instead of
                            // logging in.
                            if ("0".equals(InitManager.getInstance().isActivite)){
                                // token 有效
                                loginSuccess(userLoginInfo);
                            }else{
                                ThreadUtil.runInSubThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int code = ActivationManager.getInstance().activationAccount(InitManager.getInstance().getActivity());
                                        EMALog.e("code:" + code);
                                        if (code == 0) {
                                            loginSuccess(userLoginInfo);
                                        } else {
                                            ActivationManager.getInstance().showActivation(InitManager.getInstance().getActivity());
                                        }
                                    }
                                });
                            }
                            ProgressUtil.getInstance().closeProgressDialog();
                            // Returning skips the web login because the stored session was
                            // accepted; the activation branch may still be running on its own
                            // thread.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Fallback path: the device id is sent both as account and as device_id, the token
                // URL goes in as redirect, and the signed map becomes the query string of the
                // index URL.
                HashMap<String, String> urlParams = new HashMap<>();
                urlParams.put("client_id", SdkConfig.getInstance().getClient_id());
                urlParams.put("redirect", CheckUrl.getTokenUrl());
                urlParams.put("account",EMAUtil.getDEVICE_ID(activity.getApplicationContext()));
                urlParams.put("op_id", ResourceUtil.getOpId(activity)+"");
                urlParams.put("game_id", ResourceUtil.getGameId(activity)+"");
                urlParams.put("device_id", EMAUtil.getDEVICE_ID(activity.getApplicationContext()));
                urlParams.put("timestamp", EMAUtil.getTimestamp());
                urlParams.put("sign",EMAUtil.getSign(urlParams));
                String getParams = EMAUtil.buildGetParams(urlParams);
                String indexUrl = CheckUrl.indexUrl()+"?"+getParams;
                // Type 1 selects EmaLoginActivity, and false hides its close view, so this login
                // screen is opened without a close control.
                LoginManager.getInstance().loadWebView(activity, indexUrl, false,1);
                ProgressUtil.getInstance().closeProgressDialog();
            }
        });
    }

    /**
     * Clears stored login data, tells the callback on the UI thread, and cancels the pending
     * recheck so the timer cannot act on a session that has already ended.
     */
    public void logout(Activity activity) {
        EMAUser.getInstance().clearLoginInfo(activity.getApplicationContext());
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.this.mLoginCallBack.didLogoutSuccess();
            }
        });
        stopCheckToken();
    }

    /**
     * 登录成功处理
     */
    public void loginSuccess(final UserInfo userInfo) {
        // The callback is posted to the UI thread while the rest of this method continues on the
        // calling thread, so logging and the recheck may run before the game sees success.
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.this.mLoginCallBack.didLoginSuccess(userInfo);
            }
        });
        EMAUser.getInstance().setIsLogin(true);
        //随机上报逻辑
        random();
        // A user type of "5" also writes the guest-login log entry ahead of the general success
        // entry.
        if ("5".equals(userInfo.getType())){
            Collections.getInstance().saveLog(act,"EMA_SDK_GUEST_LOGIN", EMAUtil.getLogMsg(act));
        }
        Collections.getInstance().saveLog(act,"EMA_SDK_LOGIN_SUCCESS", EMAUtil.getLogMsg(act));
        // Each success cancels any earlier recheck and arms a new one, so only one check is
        // pending at a time.
        tokenCheck();
    }

    /**
     * getPurchases: 随机延时 1~300
     * logReport: 随机延时 300~1299
     */
    private void random() {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                // nextInt's upper bound is exclusive: nextInt(300) gives 0 to 299, so adding 1
                // yields 1 to 300, and nextInt(1000)+300 yields 300 to 1299.
                int time = new Random().nextInt(300) + 1;
                PayManager.getInstance().getPurchases(time);
                //上报请求接口
                int logTime = new Random().nextInt(1000)+300;
                Collections.getInstance().logReport(InitManager.getInstance().getActivity(),logTime);
            }
        });
    }


    /**
     * 账号升级
     */
    public void accountUpgrade() {
        // Needs a stored login with a non-null access token, otherwise only a toast is shown. The
        // signed upgrade URL opens in the login activity (type 1) with its close view shown.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                //读取本地token
                UserInfo userLoginInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
                if (userLoginInfo != null && userLoginInfo.getAccessToken() != null) {
                    HashMap<String, String> urlParams = new HashMap<>();
                    urlParams.put("client_id", SdkConfig.getInstance().getClient_id());
                    urlParams.put("op_id", ResourceUtil.getOpId(InitManager.getInstance().getActivity())+"");
                    urlParams.put("game_id",ResourceUtil.getGameId(InitManager.getInstance().getActivity())+"");
                    urlParams.put("account",userLoginInfo.getAccount());
                    urlParams.put("token",userLoginInfo.getAccessToken());
                    urlParams.put("timestamp",EMAUtil.getTimestamp());
                    urlParams.put("sign", EMAUtil.getSign(urlParams));
                    String getParams = EMAUtil.buildGetParams(urlParams);
                    String indexUrl = CheckUrl.accountUpgrade()+"?"+getParams;
                    LoginManager.getInstance().loadWebView(InitManager.getInstance().getActivity(), indexUrl, true,1);
                } else {
                    ToastHelper.toast(InitManager.getInstance().getActivity(), "please login first!");
                }
            }
        });
    }

    /**
     * 支持
     */
    public void support(final Activity activity, final String roleId, final String roleName, final String serverId, final String serverName) {
        // Unlike accountUpgrade, this launches from the activity passed in and uses type 2, so
        // loadWebView picks SupportActivity; role and server values are part of the signed query.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                //读取本地access_token
                UserInfo userLoginInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
                if (userLoginInfo != null && userLoginInfo.getAccessToken() != null) {
                    HashMap<String, String> urlParams = new HashMap<>();
                    urlParams.put("client_id", SdkConfig.getInstance().getClient_id());
                    urlParams.put("username", userLoginInfo.getUserName());
                    urlParams.put("server_id", serverId);
                    urlParams.put("server_name", serverName);
                    urlParams.put("role_id", roleId);
                    urlParams.put("role_name", roleName);
                    urlParams.put("os",EMAUtil.getOS());
                    urlParams.put("device_name",EMAUtil.getDeviceName());
                    urlParams.put("token",userLoginInfo.getAccessToken());
                    urlParams.put("timestamp",EMAUtil.getTimestamp());
                    urlParams.put("sign", EMAUtil.getSign(urlParams));
                    String getParams = EMAUtil.buildGetParams(urlParams);
                    String indexUrl = CheckUrl.supportUrl()+"?"+getParams;
                    LoginManager.getInstance().loadWebView(activity,indexUrl,true,2);
                } else {
                    ToastHelper.toast(InitManager.getInstance().getActivity(), "please login first!");
                }
            }
        });
    }

    /**
     * 显示WebView
     *
     * @param loginUrl 带sign的url
     */
    public void loadWebView(final Activity activity, final String loginUrl, final boolean isOpenClose,final int type) {
        // Starting an activity is posted to the UI thread because callers build their URLs on
        // worker threads. Any type other than 1 selects SupportActivity, and both intents carry
        // the URL and the close flag under the same extra keys.
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if(type!=1){
                     intent = new Intent(activity, SupportActivity.class);
                    intent.putExtra("webUrl", loginUrl);
                    intent.putExtra("showCloseView",isOpenClose);
                }else{
                     intent = new Intent(activity, EmaLoginActivity.class);
                    intent.putExtra("webUrl", loginUrl);
                    intent.putExtra("showCloseView",isOpenClose);
                }
                activity.startActivity(intent);
            }
        });

    }

    /**
     * token校验,60s后校验一次
     */
    private void tokenCheck(){
        // A daemon timer, so this pending check does not keep the process alive. Each successful
        // login cancels the pending check and creates a fresh timer.
        stopCheckToken();
        mTimer = new Timer(true);
        // The task fires once; it hands the server call to a worker thread so the timer thread
        // only dispatches the work.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ThreadUtil.runInSubThread(new Runnable() {
                    @Override
                    public void run() {

                        //检测本地token
                        Activity activity = InitManager.getInstance().getActivity();
                        UserInfo userLoginInfo = EMAUser.getInstance().getUserLoginInfo(activity.getApplicationContext());
                        // A missing stored login is handled like a rejected token: toast, logout,
                        // then a fresh login.
                        if (userLoginInfo != null) {
                            HashMap<String, String> urlParams = new HashMap<>();
                            urlParams.put("client_id", SdkConfig.getInstance().getClient_id());
                            urlParams.put("account", userLoginInfo.getAccount());
                            urlParams.put("op_id", ResourceUtil.getOpId(activity)+"");
                            urlParams.put("game_id", ResourceUtil.getGameId(activity)+"");
                            urlParams.put("device_id", EMAUtil.getDEVICE_ID(activity.getApplicationContext()));
                            urlParams.put("token",userLoginInfo.getAccessToken());
                            urlParams.put("type",userLoginInfo.getType());
                            urlParams.put("timestamp", EMAUtil.getTimestamp());
                            urlParams.put("sign", EMAUtil.getSign(urlParams));

                            try {
                                String postRet = new HttpRequestor().doPost(CheckUrl.checkTokenUrl(), urlParams);
                                int code = new JSONObject(postRet).getInt("code");
                                // A non-zero code forces a logout and a new login, while a failed
                                // request or parse error is only printed and leaves the session in
                                // place.
                                if (code != 0) {
                                    ToastHelper.toast(activity,"We detected abnormal activity on your account, please relogin.");
                                    LoginManager.getInstance().logout(activity);
                                    // logout has already cancelled this timer and informed the
                                    // callback, so the new login starts from a cleared session.
                                    relogin(activity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastHelper.toast(activity,"We detected abnormal activity on your account, please relogin.");
                            LoginManager.getInstance().logout(activity);
                            relogin(activity);
                        }

                    }
                });
            }
        };
        // 1*60000 ms is 60 seconds; with no repeat period, a later check exists only if another
        // loginSuccess arms it again.
        mTimer.schedule(task, 1*60000);
    }

    /**
     * login opens the progress dialog, which can only be built on the UI thread, so the recheck's
     * relogin is posted there.
     */
    private void relogin(final Activity activity) {
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().login(activity, mLoginCallBack);
            }
        });
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, which is why tokenCheck always creates a
     * new Timer after calling this.
     */
    public void stopCheckToken(){
        if(mTimer!=null){
            mTimer.cancel();
        }
    }

}
