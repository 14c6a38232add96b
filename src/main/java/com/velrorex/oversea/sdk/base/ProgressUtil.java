/*
 * Shows and hides a modal loading dialog, and holds window helpers for immersive mode and
 * navigation-bar detection. getInstance creates the singleton once and captures whatever activity
 * InitManager returns at that moment; later calls reuse it, so every dialog is tied to that first
 * activity. openProgressDialog builds the dialog through writeDialog, which looks up the style,
 * layout and view IDs by name through ResourceUtil, and closeProgressDialog dismisses the dialog
 * held in the same field.
 */
package com.velrorex.oversea.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velrorex.oversea.sdk.module.init.InitManager;

import java.lang.reflect.Method;

public class ProgressUtil {

    /**
     * Created on the first getInstance call, without synchronization, and never reset in this
     * class.
     */
    private static ProgressUtil instance;
    private Activity mActivity;
    private Dialog progressDialog;


    private ProgressUtil(Activity activity) {
        mActivity = activity;
    }

    public static ProgressUtil getInstance() {
        if (instance == null) {
            instance = new ProgressUtil(InitManager.getInstance().getActivity());
        }
        return instance;
    }

    /**
     * 打开加载的progress
     */
    public void openProgressDialog() {
        // instanceof on an Activity field is false only for null, so nothing happens when
        // InitManager had no activity.
        if (mActivity instanceof Activity) {
            // A dialog that is already showing is reused; otherwise a new one replaces the field,
            // so repeated opens do not stack dialogs.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressUtil.writeDialog(mActivity, false, "Loading...");
                progressDialog.setCancelable(false);
            }
            // Showing a dialog on a finishing activity can fail with a bad window token error, so
            // the show is skipped then.
            if (!mActivity.isFinishing()) {
                progressDialog.show();
            }
        }
    }

    public static Dialog writeDialog(Context context, boolean alpha, String msg) {//boolean alpha是否透明
        Dialog progressDialog = new Dialog(context, ResourceUtil.getInstance(context).getIdentifier("EmaProgressDialog", "style"));
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With alpha true the window opacity becomes 0.8; with false the style's value stays.
        if (alpha) {
            WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
            lp.alpha = 0.8f;
            progressDialog.getWindow().setAttributes(lp);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResourceUtil.getInstance(context).getIdentifier("ema_dialoglayout", "layout"), null);
        LinearLayout layout = (LinearLayout) v.findViewById(ResourceUtil.getInstance(context).getViewId("ll_dialog"));
        ProgressBar proBar = (ProgressBar) v.findViewById(ResourceUtil.getInstance(context).getViewId("pb_progress_bar"));
        proBar.setVisibility(View.VISIBLE);
        progressDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        return progressDialog;
    }


    public void closeProgressDialog() {

        if (mActivity instanceof Activity && !mActivity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected static void hideBottomUIMenu(Window window) {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = window.getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = window.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        boolean hasNav;
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // A zero ID means the framework resource is missing, so the fallback counts a device
        // without a permanent menu key as having a navigation bar.
        if (resourceId != 0) {
            hasNav = res.getBoolean(resourceId);
            String sNavBarOverride = getNavBarOverride();
            // The qemu.hw.mainkeys value overrides the resource: "1" forces false, "0" forces
            // true, and null or any other value keeps the resource's answer.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }

        } else {
            hasNav = !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        return hasNav;
    }

    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // SystemProperties is hidden API reached by reflection; any Throwable, including
            // blocked access, leaves the result null, so no override applies.
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }
}
