/*
 * Contract for a third-party ad or analytics channel: app and activity activation, reporting a
 * named event with values, and start and stop hooks.
 */
package com.velrorex.openadsdk;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

/**
 * Ad sdk all interface to realize 3 party interface
 */
public interface AdSdkInterface {
    void activateApplication(Application app);

    void activateActivity(Activity activity);

    void adEvent(Activity activity, HashMap<String, Boolean> enabledAdChannels, String eventName, HashMap<String, String> eventValues);

    void onStart(Activity activity);

    void onStop(Activity activity);
}
