/*
 * Callback interface that receives a request's result as a JSON string.
 */
package com.velrorex.oversea.sdk.base.http;

/**
 * 请求结果回调接口
 */
public interface HttpCallBack {
    public void onFinish(String json);

}
