/*
 * Runs work on ThreadPoolManager's pool or posts it to a shared Handler. runInUiThread reaches the
 * main thread only if that Handler's no-argument constructor ran there, since it binds to the
 * Looper of the thread that creates it.
 */
package com.velrorex.oversea.sdk.base;

import android.os.Handler;
import android.os.Message;

public class ThreadUtil {
    public static void runInSubThread(Runnable r) {
        ThreadPoolManager.getInstance().addTask(r);
    }

    public static void runInUiThread(Runnable r) {
        handler.post(r);
    }

    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EMALog.d("runInUiThread");
            switch (msg.what) {
                case 1:
                    EMALog.d("what=1" + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
