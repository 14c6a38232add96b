package com.velrorex.oversea.sdk.callback;

import org.json.JSONObject;

/**
 * fetch servers callback
 */
public interface FetchServersCallBack {
    /**
     * when success will run this function
     */
    void didSuccess(JSONObject jsonObject);

    /**
     * when failed will run this function
     */
    void didError(int errorCode, String errorMessage);
}
