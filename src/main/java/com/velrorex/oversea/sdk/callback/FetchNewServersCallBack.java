package com.velrorex.oversea.sdk.callback;

import org.json.JSONArray;

/**
 * fetch new servers callback
 */
public interface FetchNewServersCallBack {
    /**
     * when success will run this function
     */
    void didSuccess(JSONArray jsonArray);

    /**
     * when failed will run this function
     */
    void didError(int errorCode, String errorMessage);
}
