// Stand-in for another Unity plug-in (a web view for the game's scripts): it only logs the
// lifecycle calls that MainActivity hands it.
package com.inception.splus.webview;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class WebviewPlugin {
    private static final String TAG = "WebviewPlugin";
    private static final WebviewPlugin INSTANCE = new WebviewPlugin();

    public static WebviewPlugin instance() {
        return INSTANCE;
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
    }
}
