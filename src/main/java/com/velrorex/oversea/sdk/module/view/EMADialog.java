/*
 * A dialog built in code, with a close text above a WebView that loads url. It cannot be cancelled
 * by back or by outside taps, so the close text is the only way out. That click dismisses the
 * dialog and, when finishInit is set, calls InitManager.initSuccess with the callback InitManager
 * already holds.
 */
package com.velrorex.oversea.sdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrorex.oversea.sdk.module.init.InitManager;

/**
 * Shows the notice page. Closing it dismisses it and, when finishInit is true, completes the SDK
 * init that the notice held back.
 */
public class EMADialog extends Dialog {
    private final String url;
    private final boolean finishInit;

    public EMADialog(Activity activity, String url, boolean finishInit) {
        super(activity);
        this.url = url;
        this.finishInit = finishInit;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView closeView = new TextView(getContext());
        closeView.setText("close");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the notice is gone before any init callback runs.
                dismiss();
                if (finishInit) {
                    InitManager.getInstance().initSuccess(InitManager.getInstance().getInitCallBack());
                }
            }
        });
        root.addView(closeView);
        WebView webView = new WebView(getContext());
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        webView.loadUrl(url);
    }
}
