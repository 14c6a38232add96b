package com.velrorex.oversea.sdk.callback;

import org.json.JSONArray;

/**
 * 我的服务器列表返回信息
 */
public interface FetchMyServersCallBack {
    /**
     * when success will run this function
     */
    void didSuccess(JSONArray jsonArray);

    /**
     * when failed will run this function
     */
    void didError(int errorCode, String errorMessage);
}
