/*
 * Queues log reports in the "log_report" preferences store and uploads them on a background
 * thread. saveLog stores an entry as "type|data" and starts a pass at once. logReport reads every
 * stored entry, builds a signed parameter map with device and account fields, posts it to the log
 * URL, and deletes the entry unless the server answers code 104. Any exception ends the pass and
 * calls retry, which waits on the worker thread and then starts a new pass with the activity held
 * by InitManager. The singleton's retryTime counter is shared by all passes and reset by each
 * saveLog.
 */
package com.velrorex.oversea.sdk.base.log;

import android.app.Activity;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日志收集上报
 */
public class Collections {
    private static Collections logCollection = null;
    /**
     * Counts consecutive failed passes; retry stops scheduling once it reaches 60, and saveLog
     * sets it back to 0.
     */
    private int retryTime = 0;

    private Collections() {
    }

    /**
     * Synchronized so that two threads calling this first at the same moment cannot create two
     * instances.
     */
    public synchronized static Collections getInstance() {
        if (logCollection == null) {
            logCollection = new Collections();
        }
        return logCollection;
    }

    /**
     * 本地储存log报告
     *
     * @param activity 上下文
     * @param type     上报类型
     * @param data     上报内容
     */
    public void saveLog(Activity activity, String type, String data) {
        PreferencesUtils.writeToPreferences(activity, "log_report", type + "|" + data);
        retryTime = 0;
        EMALog.i("logReport:" + type);
        // A delay of 0 makes the new pass start without waiting; the pass also uploads any older
        // entries still stored.
        logReport(activity, 0);
    }

    /**
     * Synchronized only while the task is handed off; the pass itself runs later on the
     * sub-thread. The time argument is a delay in seconds before reading the store.
     */
    public synchronized void logReport(final Activity activity, final int time) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                if (time != 0) {
                    EMALog.d("logReport time:" + time);
                    try {
                        // Converts seconds to milliseconds, so time 5 waits 5000 ms; if
                        // interrupted, the pass still runs.
                        Thread.sleep(time * 1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    Map<String, ?> allContent = PreferencesUtils.getAll(activity, "log_report");
                    for (Map.Entry<String, ?> entry : allContent.entrySet()) {
                        // Split at the first bar only, so data may be empty or hold bars. A value
                        // with no bar throws here, ending the pass and triggering a retry.
                        String[] msg = entry.getValue().toString().split("\\|", 2);
                        String type = msg[0];
                        String data = msg[1];
                        HashMap<String, String> params = new HashMap<>();
                        params.put("game_id", "" + ResourceUtil.getGameId(activity));
                        params.put("op_id", "" + ResourceUtil.getOpId(activity));
                        params.put("device_id", EMAUtil.getDEVICE_ID(activity));
                        try {
                            // Missing or failing login info does not stop the upload; the account
                            // is sent empty.
                            params.put("account", EMAUser.getInstance().getUserLoginInfo(activity.getApplicationContext()).getAccount());
                        } catch (Exception e) {
                            params.put("account", "");
                            EMALog.d("account is null");
                        }
                        params.put("factory", EMAUtil.getDeviceBrand());
                        params.put("model", EMAUtil.getDeviceName());
                        params.put("version", EMAUtil.getAndroidOS());
                        params.put("type", type);
                        params.put("data", data);
                        params.put("timestamp", EMAUtil.getTimestamp());
                        params.put("client_id", SdkConfig.getInstance().getClient_id());
                        // The sign is computed from the map after every other field is added, so
                        // any new field must be put before this line.
                        params.put("sign", EMAUtil.getSign(params));
                        String result = new HttpRequestor().doPost(CheckUrl.logUrl(), params);
                        EMALog.d("logReport:" + result);
                        JSONObject obj = new JSONObject(result);
                        int code = obj.getInt("code");
                        // Code 104 keeps the entry for a later pass; every other code deletes it.
                        // A reply that is not JSON or has no code throws and leads to retry.
                        if (104 != code) {
                            EMALog.i("deletsPreferences:" + type);
                            PreferencesUtils.deletsPreferences(activity, "log_report", entry.getKey());
                        }
                    }
                } catch (Exception e) {
                    EMALog.i("logReport Exception:" + e.getMessage());
                    // Runs on this same worker thread, which stays blocked for the whole retry
                    // wait.
                    retry();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 报告重传
     */
    private void retry() {
        EMALog.e("Collections error Will try again soon time:" + retryTime);
        try {
            retryTime++;
            if (retryTime < 60) {
                // The wait grows by 120 s per failure: the first retry waits 120 s, the tenth 1200
                // s. The largest, 59 × 120 000 ms, fits in an int.
                Thread.sleep(retryTime * 120 * 1000);
                // The activity from the failed pass is not available here, so InitManager's
                // activity is used.
                logReport(InitManager.getInstance().getActivity(), 0);
                EMALog.e("Collections retry " + retryTime);
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }
}
