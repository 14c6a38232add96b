package com.velrorex.oversea.sdk.callback;

/**
 * connect servers callback
 */
public interface ConnectServersCallBack {
    /**
     * when success will run this function
     */
    void didSuccess();

    /**
     * when failed will run this function
     */
    void didError(int errorCode, String errorMessage);
}
