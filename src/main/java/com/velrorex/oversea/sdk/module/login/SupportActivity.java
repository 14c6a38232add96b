/*
 * A base web-page activity built in code, with no layout file: a vertical LinearLayout holds an
 * optional clickable close text above a WebView with JavaScript on. The WebView loads webUrl as
 * the last step of onCreate. Subclasses can use webView and webUrl after super.onCreate and can
 * override onClose, which here only finishes the activity.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the page in extra "webUrl", with a close view when extra "showCloseView" is true.
 */
public class SupportActivity extends Activity {
    protected WebView webView;
    protected String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webUrl = getIntent().getStringExtra("webUrl");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra("showCloseView", false)) {
            TextView closeView = new TextView(this);
            closeView.setText("close");
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose();
                }
            });
            root.addView(closeView);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A MATCH_PARENT height in a vertical layout gives the WebView all the space left below
        // the close view.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        webView.loadUrl(webUrl);
    }

    protected void onClose() {
        finish();
    }
}
