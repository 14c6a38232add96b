/*
 * Initializes the SDK from a host activity. init stores the activity, callback and secret, then
 * getConfig asks the server on a worker thread whether this game version must update. If no update
 * is required, it posts a signed init request and copies client id, status, versions and cdn into
 * SdkConfig. It then shows a notice, reports success or reports failure. A forced update instead
 * shows a blocking dialog that opens the update page. Callbacks and dialogs are posted to the UI
 * thread, and a progress dialog spans the worker's run.
 */
package com.velrorex.oversea.sdk.module.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMACode;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.view.EMADialog;
import com.facebook.FacebookSdk;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitManager {

    /**
     * Lazily created process-wide instance; the activity it holds is read by other managers
     * through getActivity.
     */
    private static InitManager mInitManager      = null;
    private InitCallBack       mInitCallBack     = null;
    private Activity           mActivity         = null;
    /**
     * Set to true only inside the UI-thread runnable posted by initSuccess, so it stays false
     * while a request is pending and after any reported failure.
     */
    private boolean isInited = false;
    /**
     * Raw is_activte value from the last init response; stays null if parsing never reached that
     * key.
     */
    public String isActivite ;



    private InitManager() {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized InitManager getInstance() {
        if (mInitManager == null) {
            mInitManager = new InitManager();
        }
        return mInitManager;
    }



    /**
     * The fields are assigned before the request starts because the worker reads mActivity for
     * op_id and game_id; calling init again replaces the stored activity and callback.
     */
    public void init(Activity context, String secret, int isTest, String version, InitCallBack initCallback) {
        this.mActivity = context;
        this.mInitCallBack = initCallback;
        SdkConfig.getInstance().setSecret(secret);
        getConfig(context, isTest, version, initCallback);
    }

    public Activity getActivity() {
        return this.mActivity;
    }

    public InitCallBack getInitCallBack() {
        return this.mInitCallBack;
    }



    private void getConfig(final Activity activity, final int isTest, final String version, final InitCallBack initCallback) {
        // Facebook initialization errors are only logged, so they cannot stop the SDK init.
        try {

            if (!FacebookSdk.isInitialized()){
                FacebookSdk.sdkInitialize(activity);
            }
        } catch (Throwable e) {
            EMALog.i("FacebookSdk Exception:" + e.getMessage());
        }
        ProgressUtil.getInstance().openProgressDialog();
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> versionParams = new HashMap<>();
                    versionParams.put("op_id", ResourceUtil.getOpId(mActivity) + "");
                    versionParams.put("game_id", ResourceUtil.getGameId(mActivity) + "");
                    versionParams.put("version", version);
                    HttpRequestor httpRequestor = new HttpRequestor();
                    String result = httpRequestor.doGet(CheckUrl.getStatusUrl(), versionParams);
                    EMALog.d("check version:" + result);
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.getInt("code");
                    // Defaults to 0, so a response without data.status is treated as needing no
                    // update and goes on to init.
                    int status = 0;
                    try {
                        JSONObject versionData = jsonObj.getJSONObject("data");
                         status = versionData.getInt("status");
                    } catch (JSONException e) {
                        EMALog.d("check version JSONException:" + e.getLocalizedMessage());
                    }


                    // code != 0 or status 0 runs init, and code 0 with status 1 forces an update.
                    // Any other pair, for example code 0 with status 2, runs neither branch, so no
                    // callback is called and only the progress dialog closes.
                    if (code != 0 || status == 0){
                        HashMap<String, String> params = new HashMap<>();
                        params.put("op_id", ResourceUtil.getOpId(mActivity) + "");
                        params.put("game_id", ResourceUtil.getGameId(mActivity) + "");
                        params.put("is_test", isTest + "");
                        params.put("version", version);
                        params.put("timestamp", EMAUtil.getTimestamp());
                        // The sign is computed over the six fields before sign itself is added, so
                        // it never covers its own value.
                        String sign = EMAUtil.getSign(params);
                        params.put("sign", sign);

                        String res = new HttpRequestor().doPost(CheckUrl.initUrl(), params);
                        EMALog.d("init:" + res);
                        // Each getInt, getString and getJSONObject below throws if its key is
                        // missing, which lands in the generic catch as INITEXCEPTION. So even a
                        // failing response must carry data.client_id and the whole init object for
                        // its own code and msg to reach the callback.
                        JSONObject jsonObject = new JSONObject(res);
                        int initCode = jsonObject.getInt("code");
                        final String errormsg = jsonObject.getString("msg");
                        JSONObject data = jsonObject.getJSONObject("data");
                        String client_id = data.getString("client_id");
                        SdkConfig.getInstance().setClient_id(client_id);
                        JSONObject initMsg = data.getJSONObject("init");
                        String sdkVersion = initMsg.getString("version");
                        String version_num = initMsg.getString("version_num");
                        String cdn = initMsg.getString("cdn");
                        String resourceVersion = initMsg.getString("resource_version");
                        String initStatus = initMsg.getString("status");
                        SdkConfig.getInstance().setStatus(initStatus);
                        SdkConfig.getInstance().setVersion(sdkVersion);
                        SdkConfig.getInstance().setVersionNum(version_num);
                        SdkConfig.getInstance().setCdn(cdn);
                        SdkConfig.getInstance().setResourceVersion(resourceVersion);

                        String open_notice = initMsg.getString("open_notice");
                        final String notice_url = initMsg.getString("notice_url");
                        isActivite = initMsg.getString("is_activte");


                        // The notice check comes before initCode: with open_notice "1" and a
                        // non-empty notice_url the notice is shown and neither callback method is
                        // called here, even when initCode is 0.
                        if (open_notice.equals("1") &&!TextUtils.isEmpty(notice_url))
                        {
                            showNotice(notice_url);
                        } else if (initCode == 0) {
                            initSuccess(initCallback);
                        } else {
                            // The failure is delivered on the UI thread with the message "initCode
                            // , msg", for example "1001 , error", and the same text is saved to
                            // the log collector.
                            ThreadUtil.runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initCallback.didRegisterSDKFail(EMACode.INITFALIED, initCode + " , " + errormsg);
                                }
                            });
                            Collections.getInstance().saveLog(activity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(EMACode.INITFALIED, initCode + " , " + errormsg));
                        }
                    }else if (code == 0 && status == 1) {
                        // Stays empty if data.url is missing, which makes the update dialog fall
                        // back to rating instead of opening a link.
                        String versionUrl = "";
                        try {
                            JSONObject versionData = jsonObj.getJSONObject("data");
                            versionUrl = versionData.getString("url");
                        }catch (JSONException e) {
                           e.printStackTrace();
                        }

                        checkOpenBrowser(versionUrl);

                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    ThreadUtil.runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initCallback.didRegisterSDKFail(EMACode.TIMEOUT, e.getMessage());
                        }
                    });
                    Collections.getInstance().saveLog(activity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(EMACode.TIMEOUT, e.getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    ThreadUtil.runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initCallback.didRegisterSDKFail(EMACode.INITEXCEPTION, e.getMessage());
                        }
                    });
                    Collections.getInstance().saveLog(activity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(EMACode.INITEXCEPTION, e.getMessage()));
                }
                // Placed after both catch blocks, so the progress dialog opened before the worker
                // started is closed on success and on reported failure.
                ProgressUtil.getInstance().closeProgressDialog();
            }
        });
    }


    /**
     * The callback and isInited run on the UI thread, while logging runs separately on a worker
     * thread, so the two have no fixed order relative to each other.
     */
    public void initSuccess(final InitCallBack initCallback) {
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {

                isInited = true;

                initCallback.didRegisterSDKSuccess();

            }
        });

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                // nextInt(1000) yields 0 to 999, so time ranges from 300 to 1299 before it is
                // passed to logReport.
                int time = random.nextInt(1000) + 300;
                Collections.getInstance().logReport(InitManager.getInstance().getActivity(), time);
                Collections.getInstance().saveLog(mActivity, "EMA_SDK_INIT_SUCCESS", EMAUtil.getLogMsg(mActivity));
            }
        });
    }

    public boolean isInited() {
        return isInited;
    }



    /**
     * Returning true consumes a Back event with repeat count 0, so with setCancelable(false) the
     * update dialog cannot be dismissed by Back.
     */
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return (event.getRepeatCount() == 0) && (keyCode == KeyEvent.KEYCODE_BACK);
        }
    };
    /**
     * Shows an update prompt on the UI thread; its only button opens versionUrl with an
     * ACTION_VIEW intent, or calls EMAUtil.userRating when the URL is empty.
     */
    public void checkOpenBrowser(final String versionUrl) {
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {

                final AlertDialog.Builder updateDialog = new AlertDialog.Builder(mActivity);
                updateDialog.setCancelable(false);
                updateDialog.setOnKeyListener(keylistener);
                updateDialog.setTitle("Update").setMessage("You have a new version that needs to be updated!")
                        .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!TextUtils.isEmpty(versionUrl)) {
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionUrl)));

                                } else {
                                    EMAUtil.userRating(mActivity);
                                }
                                dialog.dismiss();
                            }
                        }).show();
            }
        });


    }


    /**
     * Shows the notice page in an EMADialog on the UI thread, using the activity stored by init.
     */
    private void showNotice(final String url) {
        EMALog.i("#############showNotice###########");
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog webDialog = new EMADialog(getActivity(), url, true);
                webDialog.show();
            }
        });

    }
}
