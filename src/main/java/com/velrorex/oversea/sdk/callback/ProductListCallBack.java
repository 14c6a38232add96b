package com.velrorex.oversea.sdk.callback;

import java.util.List;

/**
 * 商品列表返回信息
 */
public interface ProductListCallBack {
    /**
     * when success will run this function
     */
    void didSuccess(List<String> list);

    /**
     * when failed will run this function
     */
    void didError(int errorCode, String errorMessage);
}
