// Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt): only the members
// that the SDK's share and init code call.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized = false;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }
}
