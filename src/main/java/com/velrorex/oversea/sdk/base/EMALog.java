package com.velrorex.oversea.sdk.base;

import android.util.Log;

/**
 * SDK log wrapper; v, d and w only print in debug mode
 */
public class EMALog {
    /**
     * Off by default: v, d and w stay silent until setDebugMode(true), while i and e always print.
     */
    private static boolean isDebug = false;

    private static String TAG = "EMASDK";

    public static void setDebugMode(boolean open) {
        isDebug = open;
    }

    public static void v(String body) {
        if (!isDebug) {
            return;
        }
        // A null body becomes a fixed placeholder message.
        Log.v(genTag(), body == null ? "msg is empty" : body);
    }


    public static void d(String body) {
        if (!isDebug) {
            return;
        }
        Log.d(genTag(), body == null ? "msg is empty" : body);
    }


    /**
     * 外部使用日志输出
     */
    public static void i(String body) {
        Log.i(genTag(), body == null ? "msg is empty" : body);
    }

    public static void w(String body) {
        if (!isDebug) {
            return;
        }
        Log.w(genTag(), body == null ? "msg is empty" : body);
    }

    public static void e(String body) {
        Log.e(genTag(), body == null ? "msg is empty" : body);
    }

    private static String genTag() {
        // On Android, frame 4 is the code that called v/d/i/w/e, after the VM frame,
        // getStackTrace, genTag and the log method. Calling genTag through any other path shifts
        // the frame. A JVM has no VM frame, so a thread's own run() logging directly has only
        // four frames; the last one is taken then.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StackTraceElement ele = trace[Math.min(4, trace.length - 1)];
        StringBuffer sb = new StringBuffer(TAG);
        appendLocation(sb, ele);
        return sb.toString();
    }

    private static void appendLocation(StringBuffer sb, StackTraceElement ele) {
        if (ele == null) {
            sb.append("no ele");
        } else {
            sb.append(": " + ele.getClassName());
            sb.append("." + ele.getMethodName());
            // The tag reads like "EMASDK: pkg.Foo.bar(L:42)".
            sb.append("(L:" + ele.getLineNumber() + ")");
        }
    }

}
