/*
 * Static helpers for the SDK's requests and screens. getSign and buildGetParams turn one parameter
 * map into a signature and an encoded query. getTimestamp and getClientIp query the server's info
 * address through HttpRequestor. The rest read device facts from Build, secure settings and the
 * battery broadcast, or start system activities. getSign reads the secret from SdkConfig, so the
 * secret must be set before the first signed request.
 */
package com.velrorex.oversea.sdk.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.config.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Signing, request parameters, server time and device facts.
 */
public class EMAUtil {

    /**
     * MD5 (lowercase hex) of the parameters sorted by key as k=v joined with '&', followed by the
     * client secret. A null value is signed as an empty one, as buildGetParams sends it.
     */
    public static String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the keys in natural String order, so the signature does not
        // depend on the caller's map order. For example, {b=2, a=1} with secret S hashes the text
        // a=1&b=2S. Values are signed raw, not URL-encoded.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        sb.append(SdkConfig.getInstance().getSecret());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so a negative byte still
                // gives exactly two hex digits. The 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * URL-encoded k=v pairs joined with '&'.
     */
    public static String buildGetParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Each key and value is encoded with form rules, so a space becomes '+' (Role One
            // becomes Role+One). Pairs follow the map's iteration order, unlike getSign.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Server time in seconds, or null when the server can't be reached.
     */
    public static String getTimestamp() {
        return getServerInfo("time");
    }

    public static String getClientIp() {
        return getServerInfo("ip");
    }

    private static String getServerInfo(String key) {
        try {
            // Each call makes a fresh blocking GET to the same address and picks one field from
            // its data object, so asking for both time and ip costs two requests. It must not run
            // on the UI thread. Any failure (network, a non-JSON body or a missing field) is
            // logged and becomes null.
            String result = new HttpRequestor().doGet(CheckUrl.timeStampUrl(), new HashMap<String, String>());
            return new JSONObject(result).getJSONObject("data").getString(key);
        } catch (Exception e) {
            EMALog.e("server-info failed: " + e.getMessage());
            return null;
        }
    }

    public static String getDEVICE_ID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getAndroidOS() {
        return Build.VERSION.RELEASE;
    }

    public static String getOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Device facts for the log reports.
     */
    public static String getLogMsg(Activity activity) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", getDEVICE_ID(activity));
            json.put("brand", getDeviceBrand());
            json.put("model", getDeviceName());
            json.put("os", getOS());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String getErrorMsg(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Opens this app's store page, or its web page when no store app handles it.
     */
    public static void userRating(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market scheme is tried first. If no installed app handles it, startActivity
            // throws ActivityNotFoundException and the https store page opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * Battery level in percent from the sticky battery broadcast, -1 when there is none.
     */
    public static int getBatteryPct(Context context) {
        // Registering a null receiver does not start listening. It only returns the last sticky
        // battery intent, or null.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division truncates: level 37 of scale 50 gives 3700 / 50 = 74, and level 1 of
        // scale 3 gives 33. A missing or zero scale gives -1 instead of dividing by zero.
        return scale <= 0 ? -1 : level * 100 / scale;
    }

    /**
     * Starts the app again from its launcher in a new task and closes the activity.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK takes effect only together with NEW_TASK. The pair removes the task's
        // existing activities before the launcher activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
