/*
 * A singleton that keeps the last login in the private SharedPreferences file and holds two
 * in-memory values: the login flag and the current order. The saved login outlives the process;
 * the flag and the order do not. clearLoginInfo wipes both the file and the flag, while the order
 * stays until clearOrderInfo.
 */
package com.velrorex.oversea.sdk.module.login;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved login (SharedPreferences "ema_user"), the login flag and the order under way.
 */
public class EMAUser {
    private static final String PREFS = "ema_user";
    private static EMAUser instance;
    private boolean isLogin = false;
    private OrderInfo orderInfo;

    private EMAUser() {
    }

    public static synchronized EMAUser getInstance() {
        if (instance == null) {
            instance = new EMAUser();
        }
        return instance;
    }

    /**
     * The saved login, or null when none is saved.
     */
    public UserInfo getUserLoginInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Only the account key decides whether a login counts as saved. The other three keys can
        // still come back null.
        if (!prefs.contains("account")) {
            return null;
        }
        return new UserInfo(prefs.getString("account", null), prefs.getString("token", null),
                prefs.getString("type", null), prefs.getString("username", null));
    }

    public void saveLoginInfo(Context context, UserInfo userInfo) {
        // commit writes synchronously, so a getUserLoginInfo call right after this sees the new
        // values.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("account", userInfo.getAccount())
                .putString("token", userInfo.getAccessToken())
                .putString("type", userInfo.getType())
                .putString("username", userInfo.getUserName())
                .commit();
    }

    public void clearLoginInfo(Context context) {
        // Removes every key in the file, not only the four login keys.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        isLogin = false;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Keeps the create-order answer's data: {"order_id": ..., "product_id": ...}.
     */
    public void setOrderInfo(String json) throws JSONException {
        // Throws JSONException when either key is missing. The exception comes before the
        // assignment, so the previous order stays in place.
        JSONObject data = new JSONObject(json);
        orderInfo = new OrderInfo(data.getString("order_id"), data.getString("product_id"));
    }

    public OrderInfo getUserOrderInfo() {
        return orderInfo;
    }

    public void clearOrderInfo() {
        orderInfo = null;
    }
}
