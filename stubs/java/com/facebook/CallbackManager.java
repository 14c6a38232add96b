// Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt): only the members
// that the SDK's share and init code call.
// The result of a share reaches its callback only through the activity's onActivityResult:
// RESULT_OK is a success (post id in extra "post_id"), RESULT_CANCELED a cancel, anything else an
// error (message in extra "error").
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(int requestCode, FacebookCallback<Sharer.Result> callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, FacebookCallback<Sharer.Result>> callbacks = new HashMap<Integer, FacebookCallback<Sharer.Result>>();

                @Override
                public void registerCallback(int requestCode, FacebookCallback<Sharer.Result> callback) {
                    callbacks.put(requestCode, callback);
                }

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    FacebookCallback<Sharer.Result> callback = callbacks.get(requestCode);
                    if (callback == null) {
                        return false;
                    }
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else {
                        String error = data == null ? null : data.getStringExtra("error");
                        callback.onError(new FacebookException(error == null ? "share failed" : error));
                    }
                    return true;
                }
            };
        }
    }
}
