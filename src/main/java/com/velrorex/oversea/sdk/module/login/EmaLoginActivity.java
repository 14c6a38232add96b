/*
 * Extends SupportActivity's web page by intercepting navigation. When the page heads for the token
 * address, that load is cancelled and a worker thread GETs the same URL, expecting JSON with code,
 * msg and data. On code 0 the account is saved through EMAUser, then either
 * LoginManager.loginSuccess or the upgrade callback fires. A nonzero code, an exception or closing
 * the page reports failure instead. Every outcome finishes the activity.
 */
package com.velrorex.oversea.sdk.module.login;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMACode;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The login page, or the guest upgrade page when webUrl is the upgrade address. The page ends by
 * sending the browser to the token address (the "redirect" LoginManager gives it); the account is
 * fetched from there.
 */
public class EmaLoginActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webView exists only after super.onCreate. The load it started runs asynchronously, so
        // this client is in place before the page navigates.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(CheckUrl.getTokenUrl())) {
                    fetchToken(url);
                    // Returning true stops the WebView from loading the token address itself.
                    // Every other address returns false and loads normally.
                    return true;
                }
                return false;
            }
        });
    }

    private boolean isUpgrade() {
        return webUrl != null && webUrl.startsWith(CheckUrl.accountUpgrade());
    }

    private void fetchToken(final String url) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    // The intercepted URL already carries its query, so an empty map is passed and
                    // doGet adds nothing to it.
                    JSONObject json = new JSONObject(new HttpRequestor().doGet(url, new HashMap<String, String>()));
                    code = json.getInt("code");
                    msg = json.getString("msg");
                    if (code == 0) {
                        JSONObject data = json.getJSONObject("data");
                        UserInfo user = new UserInfo(data.getString("account"), data.getString("token"),
                                data.getString("type"), data.optString("username"));
                        EMAUser.getInstance().saveLoginInfo(getApplicationContext(), user);
                        if (isUpgrade()) {
                            // Only the upgrade callback is posted to the UI thread. loginSuccess
                            // below is called directly from this worker thread.
                            ThreadUtil.runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoginManager.getInstance().getmLoginCallBack().didUpgradeSuccess();
                                }
                            });
                        } else {
                            LoginManager.getInstance().loginSuccess(user);
                        }
                        finish();
                        // The return skips the failure report below. A nonzero code falls through
                        // and is reported with the fixed failure constant and the server's msg.
                        return;
                    }
                } catch (Exception e) {
                    EMALog.e("gettoken failed: " + e.getMessage());
                    // String.valueOf turns a null exception message into the text null.
                    msg = String.valueOf(e.getMessage());
                }
                // isUpgrade picks the constant: the upgrade one when webUrl starts with the
                // upgrade address, the login one otherwise.
                fail(isUpgrade() ? EMACode.LOGIN_UPGERDA_EXCE : EMACode.LOGINFALIED, msg);
            }
        });
    }

    /**
     * Closing the page ends the login or upgrade as cancelled.
     */
    @Override
    protected void onClose() {
        fail(EMACode.LOGINCANELL, isUpgrade() ? "upgrade canceled" : "login canceled");
    }

    private void fail(final int code, final String msg) {
        final boolean upgrade = isUpgrade();
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (upgrade) {
                    LoginManager.getInstance().getmLoginCallBack().didUpgradeFail(code, msg);
                } else {
                    LoginManager.getInstance().getmLoginCallBack().didLoginFail(code, msg);
                }
            }
        });
        // Runs at once on the calling thread, without waiting for the posted callback.
        finish();
    }
}
