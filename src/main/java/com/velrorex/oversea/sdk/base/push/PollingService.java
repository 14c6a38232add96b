/*
 * Service that shows scheduled local notifications stored in "ema_push_report". onCreate starts a
 * PollingThread. While the store has data, the thread reads every entry and compares its due time
 * with EMAUtil.getTimestamp. It shows and deletes entries that fell due within the last 30 minutes
 * and deletes entries more than 30 minutes overdue, then sleeps a minute between passes. The loop
 * ends when the store empties or onDestroy interrupts the thread. Notifications are built through
 * NotificationHelper, using the entry's type as the notification id.
 */
package com.velrorex.oversea.sdk.base.push;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;

import java.util.Map;

import org.json.JSONObject;

public class PollingService extends Service {
    public static final String ACTION = "com.velrorex.oversea.sdk.base.push.PollingService";
    private PollingThread m_notifyThread = null;
    /**
     * Interval between passes, in milliseconds.
     */
    private static final int CHECK_TICK = 60 * 1000;

    public PollingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        m_notifyThread = new PollingThread();
        m_notifyThread.start();
        EMALog.i("PollingService onCreate...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EMALog.i("PollingService onStartCommand...");
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // starts a new polling thread.
        return START_STICKY;
    }

    class PollingThread extends Thread {
        @Override
        public void run() {
            // Checked again after each sleep; once the store is empty the thread ends and is not
            // restarted until onCreate runs again.
            while (PreferencesUtils.hasData(PollingService.this, "ema_push_report")) {
                Map<String, ?> allContent = PreferencesUtils.getAll(PollingService.this, "ema_push_report", 0);
                for (Map.Entry<String, ?> entry : allContent.entrySet()) {
                    EMALog.d("key:" + entry.getKey() + " , value:" + entry.getValue());
                    try {
                        JSONObject jsonObject = new JSONObject(entry.getValue().toString());
                        int type = jsonObject.getInt("type");
                        String tiltle = jsonObject.getString("tiltle");
                        String msg = jsonObject.getString("msg");
                        String className = jsonObject.getString("packagename");
                        long time = jsonObject.getLong("time");
                        // An empty timestamp skips this entry for this pass and leaves it stored.
                        String stime = EMAUtil.getTimestamp();
                        if (!TextUtils.isEmpty(stime)) {
                            // The entry's due time minus the current time, in seconds. Negative
                            // means overdue.
                            long secondsUntilDue = time - Long.valueOf(stime);
                            EMALog.i(time + " - " + stime + " = booltime :" + secondsUntilDue);
                            // Example with time 1000: at now 1600 the value is −600, so it is
                            // shown; at now 3000 it is −2000, so it is deleted; at now 900 it is
                            // 100, so it is kept. At exactly −1800 it is neither shown nor
                            // deleted.
                            if (secondsUntilDue <= 0 && -1800 < secondsUntilDue) {
                                showNotification(type, className, tiltle, msg);
                                PreferencesUtils.deletsPreferences(PollingService.this, "ema_push_report", entry.getKey());
                                EMALog.i("New message!");
                            } else if (secondsUntilDue < -1800) {
                                PreferencesUtils.deletsPreferences(PollingService.this, "ema_push_report", entry.getKey());
                                EMALog.i("deletsPreferences message!");
                            }
                        }
                    } catch (Exception e) {
                        // An entry that fails to parse stays stored and is tried again on every
                        // pass.
                        e.printStackTrace();
                    }
                }
                try {
                    EMALog.i("PollingService sleep...");
                    sleep(CHECK_TICK);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // onDestroy interrupts the thread, which ends polling.
                    break;
                }
            }
            EMALog.i("Polling over...");
        }

    }

    public void showNotification(int notifyId, String className, String strTitle, String strMsg) {
        Notification.Builder builder = NotificationHelper.getInstance(PollingService.this).getNotification(PollingService.this, className, strTitle, strMsg);
        // The entry's type is the id, so a notification of the same type replaces the previous one
        // in the tray.
        NotificationHelper.getInstance(PollingService.this).notify(notifyId, builder);
    }

    @Override
    public void onDestroy() {
        EMALog.i("PollingService onDestroy...");
        // An interrupt during sleep ends the loop through the break. An interrupt arriving
        // mid-pass takes effect at the next sleep.
        m_notifyThread.interrupt();
        super.onDestroy();
    }
}
