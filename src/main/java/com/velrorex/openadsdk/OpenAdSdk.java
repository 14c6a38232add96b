/*
 * A lazily created singleton that takes app, activity and lifecycle calls plus ad events and turns
 * each into an Android log line under the tag OpenAdSdk. Nothing is sent anywhere by these
 * methods. adEvent filters the caller's channel map against a fixed list of four channel names.
 */
package com.velrorex.openadsdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each event to every enabled channel that AdConstants names. The ad networks themselves
 * are outside services: each channel here is a log line with the event and its values.
 */
public class OpenAdSdk implements AdSdkInterface {
    private static final String TAG = "OpenAdSdk";
    /**
     * These are the only channel names adEvent logs for. A key outside this list is skipped even
     * when its flag is true.
     */
    private static final List<String> CHANNELS = Arrays.asList(
            AdConstants.APPSFLYER, AdConstants.FACEBOOK, AdConstants.TAPJOY, AdConstants.FIREBASE);
    private static OpenAdSdk instance;

    private OpenAdSdk() {
    }

    /**
     * Synchronized so that two threads racing on the first call still share one instance.
     */
    public static synchronized OpenAdSdk getInstance() {
        if (instance == null) {
            instance = new OpenAdSdk();
        }
        return instance;
    }

    @Override
    public void activateApplication(Application app) {
        Log.i(TAG, "activateApplication " + app.getPackageName());
    }

    @Override
    public void activateActivity(Activity activity) {
        Log.i(TAG, "activateActivity " + activity.getClass().getSimpleName());
    }

    @Override
    public void adEvent(Activity activity, HashMap<String, Boolean> enabledAdChannels, String eventName, HashMap<String, String> eventValues) {
        // Logs one line per channel that is both flagged true and listed in CHANNELS. A null flag
        // counts as off, because Boolean.TRUE.equals(null) is false, so two listed channels mapped
        // to true and null give one line. Lines come in the HashMap's own order, not the CHANNELS
        // order, and an empty map logs nothing.
        for (Map.Entry<String, Boolean> channel : enabledAdChannels.entrySet()) {
            if (Boolean.TRUE.equals(channel.getValue()) && CHANNELS.contains(channel.getKey())) {
                Log.i(TAG, channel.getKey() + " " + eventName + " " + eventValues);
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity.getClass().getSimpleName());
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity.getClass().getSimpleName());
    }
}
