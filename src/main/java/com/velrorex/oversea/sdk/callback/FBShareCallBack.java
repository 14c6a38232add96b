package com.velrorex.oversea.sdk.callback;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * share callback
 */

public interface FBShareCallBack {
    /**
     * if the app calling callback.onSuccess, then we should assume that the share was successful.
     * note: It is possible that the user's post data will no longer be available if they claim it after performing the share action.
     */
    void didSuccess(Sharer.Result result);
    /**
     * The user clicks the Cancel button.
     */
    void didCanel();
    /**
     * share error
     */
    void didError(FacebookException error);
}
