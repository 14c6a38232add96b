/*
 * Builds endpoint URLs by appending fixed paths to one of three static hosts. Only the account
 * host can change at runtime: setServerUrl replaces it, and every later URL built from serverUrl,
 * including the init, token, update, product and order URLs, uses the new value. The api host and
 * the server-list host stay fixed.
 */
package com.velrorex.oversea.sdk.base;

public class CheckUrl {
    private static String serverUrl = "https://accounts.gamestudio.example";
    private static String baseUrl = "https://api.gamestudio.example";

    private static String fetchServersUrl = "https://msl.gamestudio.example";//登录后 Msl服务器URL

    /**
     * 初始化地址
     */
    public static String initUrl() {
        return serverUrl + "/client/sdk-init";
    }

    /**
     * sdk host
     */
    public static void setServerUrl(String url) {
         // URLs are built by plain concatenation, so the value needs no trailing slash; with one,
         // initUrl would put a double slash before client.
         serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
    /**
     * 客服中心地址
     */
    public static String supportUrl() {
        // Built from neither host field, so setServerUrl does not change the support page.
        return "https://support.gamestudio.example/default/verify" ;
    }

    /**
     * 校验账号
     */
    public static String checkTokenUrl() {
        return serverUrl + "/client/check-token";
    }

    /**
     * token登录
     */
    public static String getTokenUrl() {
        return serverUrl + "/client/gettoken";
    }

    /**
     * SDK更新url
     */
    public static String getStatusUrl() {
        return serverUrl + "/client/check-update";
    }

    public static String indexUrl() {
        return serverUrl + "/client/index";
    }


    /**
     * 游客升级
     */
    public static String accountUpgrade() {
        return serverUrl + "/server/upgrade";
    }


    /**
     * 获取商品列表
     */
    public static String getProductsUrl() {
        return serverUrl + "/sdk/default/get-products";
    }

    /**
     * 创建订单
     */
    public static String createOrderUrl() {
        return serverUrl + "/sdk/default/create-order";
    }

    /**
     * 订单取消
     */
    public static String cancleOrder() {
        return serverUrl + "/sdk/default/cancel-order";
    }

    /**
     * 支付回调
     */
    public static String payNotifyUrl() {
        return serverUrl + "/sdk/default/google-notify";
    }

    /**
     * 时间戳
     */
    public static String timeStampUrl() {
        // The timestamp, activation, log and activity-check URLs use baseUrl, which setServerUrl
        // does not change.
        return baseUrl + "/server-info";
    }

    /**
     * 兑换码
     */
    public static String activationUrl() {
        return baseUrl + "/activation-code";
    }

    /**
     * 日志上报
     */
    public static String logUrl() {
        return baseUrl + "/logs";
    }

    /**
     * 活动时间验证
     */
    public static String checkCodeUrl() {
        return baseUrl + "/site/check-activity";
    }


    /**
     * 获取服务器Server数据
     */
    public static String getFetchServersUrl() {
        // The four server-list URLs share fetchServersUrl, which has no setter here.
        return fetchServersUrl + "/servers";
    }


    /**
     * 我的服务器拉取
     */
    public static String getMyServersUrl() {
        return fetchServersUrl + "/my-servers";
    }


    /**
     * 新服拉取
     */
    public static String getNewServersUrl() {
        return fetchServersUrl + "/recommendServers";
    }


    /**
     * 服务器接入
     */
    public static String getConnectServerUrl() {
        return fetchServersUrl + "/add-my-server";
    }
}
