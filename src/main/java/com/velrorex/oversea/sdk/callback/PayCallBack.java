package com.velrorex.oversea.sdk.callback;

/**
 * Purchase server callback
 */
public interface PayCallBack {
    /**
     * Success callback
     */
    void didSuccess();

    /**
     * callback failed
     */
    void didFail(int errorCode,String errorMessage);
}
