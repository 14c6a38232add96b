/*
 * Schedules local notifications by writing JSON entries with future due times into the
 * "ema_push_report" store that PollingService polls. savePushData fetches the current timestamp on
 * a background thread, finds the start of the current day in the caller's UTC offset, adds the
 * given seconds-of-day, and writes one entry per occurrence. dataType 1 writes fourteen daily
 * entries, and dataType 2 writes two entries a week apart. getPushJson builds each entry with the
 * keys the poller reads.
 */
package com.velrorex.oversea.sdk.base.push;

import android.app.Activity;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
    private static NotificationUtil notificationUtil;

    /**
     * Lazily creates the shared instance; this method is not synchronized.
     */
    public static NotificationUtil getInstance() {
        if (notificationUtil == null) {
            notificationUtil = new NotificationUtil();
        }
        return notificationUtil;
    }

    /**
     * 推送数据本地存储
     *
     * @param act       上下文
     * @param pushtype  推送type
     * @param tiltle    推送标题
     * @param msg       推送内容
     * @param time      推送时间
     * @param UTC       时区
     * @param dataType  类型 1.每天一次 2.每周一次
     * @param className 点击通知打开的类名
     */
    public void savePushData(final Activity act, final int pushtype, final String tiltle, final String msg, final long time, final int UTC, final int dataType, final String className) {
        // Any dataType other than 1 or 2 saves nothing and only logs.
        if (dataType == 1) {
            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    String timeStamp = EMAUtil.getTimestamp();//当前时间戳
                    // When no timestamp is available, nothing is saved.
                    if (!TextUtils.isEmpty(timeStamp)) {
                        final long dataTime = Long.valueOf(timeStamp);
                        // This offset is only logged and does not affect the stored times.
                        long xtime = dataTime - System.currentTimeMillis() / 1000;//系统与网络时间差
                        long daySeconds = 24 * 60 * 60;
                        EMALog.e("data:" + dataTime + "  , dataTime:" + ((UTC * 60 * 60 + dataTime) % daySeconds) + " , utc " + (UTC * 60 * 60) + "  , times" + time + " , xtime:" + xtime);
                        for (int i = 0; i < 14; i++) {
                            // Rounds the timestamp down to local midnight, converts back to UTC
                            // seconds and adds time. Example: UTC 8 gives 28800, and dataTime is
                            // 1000000. 1028800 % 86400 = 78400, so the result is 28800 + 1000000 −
                            // 78400 − 28800 = 921600. With time 36000 (10:00 local), overTime is
                            // 957600. If that hour has already passed today, the first entry is
                            // overdue at once.
                            long overTime = (UTC * 60 * 60) + dataTime - ((UTC * 60 * 60 + dataTime) % daySeconds) - (UTC * 60 * 60) + time;
                            if (i != 0) {
                                // Later entries fall i whole days after the first, up to 13 days.
                                overTime = overTime + (i * daySeconds);
                            }
                            String pushString = getPushJson(className, pushtype, tiltle, msg, overTime, dataType);
                            PreferencesUtils.writeToPreferences(act, 0, "ema_push_report", pushString);
                            EMALog.i("savePushData dataType:" + dataType + "  , dataTime:" + dataTime + " , overTime:" + overTime + " , i:" + i);
                        }
                    }
                }
            });
        } else if (dataType == 2) {
            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    String timeStamp = EMAUtil.getTimestamp();//当前时间戳
                    if (!TextUtils.isEmpty(timeStamp)) {
                        final long dataTime = Long.valueOf(timeStamp);
                        long xtime = dataTime - System.currentTimeMillis() / 1000;//系统与网络时间差
                        long daySeconds = 24 * 60 * 60;
                        EMALog.e("data:" + dataTime + "  , dataTime:" + ((UTC * 60 * 60 + dataTime) % daySeconds) + " , utc " + (UTC * 60 * 60) + "  , times" + time + " , xtime:" + xtime);
                        for (int i = 0; i < 2; i++) {
                            long overTime = (UTC * 60 * 60) + dataTime - ((UTC * 60 * 60 + dataTime) % daySeconds) - (UTC * 60 * 60) + time;
                            if (i != 0) {
                                // The second weekly entry falls exactly seven days after the
                                // first.
                                overTime = overTime + (i * 7 * daySeconds);
                            }
                            String pushString = getPushJson(className, pushtype, tiltle, msg, overTime, dataType);
                            PreferencesUtils.writeToPreferences(act, 0, "ema_push_report", pushString);
                            EMALog.i("savePushData dataType:" + dataType + "  , dataTime:" + dataTime + " , overTime:" + overTime + " , i:" + i);
                        }
                    }
                }
            });
        }
        EMALog.i("savePushData end:" + dataType);
    }

    private interface DataSaveCallBack {
        public void onSuccess(long time);
    }

    /**
     * The keys, including "tiltle" and "packagename", must match those PollingService reads. type
     * is stored as a string, and the poller's getInt converts it back.
     */
    private String getPushJson(String className, int pushtype, String tiltle, String msg, long time, int dataType) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "" + pushtype);
            obj.put("tiltle", tiltle);
            obj.put("msg", msg);
            obj.put("time", time);
            obj.put("data", dataType);
            obj.put("packagename", className);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
