/*
 * Handles activation and gift codes for the stored login. showActivation asks for a code in a
 * dialog that Back cannot dismiss, checkActivation accepts only letters and digits, and activation
 * sends the code with a signed GET on a worker thread. A server code of 0 completes login through
 * LoginManager; a rejected, malformed or cancelled code clears the stored login info.
 * activationAccount and giftCode instead run their requests on the calling thread and return a
 * result code. Every request reads the game id and login info through InitManager's activity, plus
 * the client_id that init stored in SdkConfig.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMACode;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ActivationManager {

    /**
     * Lazily created single instance guarded by the synchronized getInstance.
     */
    private static ActivationManager activationManager = null;

    private ActivationManager(){}

    public synchronized static ActivationManager getInstance(){
        if (activationManager == null){
            activationManager = new ActivationManager();
        }
        return activationManager;
    }


    /**
     * Builds the dialog on the UI thread and does nothing if activity is null.
     */
    public void showActivation(final Activity activity) {
                ThreadUtil.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            final EditText view = new EditText(activity);
                            AlertDialog.Builder activationDialog = new AlertDialog.Builder(activity);
                            activationDialog.setCancelable(false);
                            activationDialog.setOnKeyListener(keylistener);
                            activationDialog.setTitle("Please enter the activation code")
                                            .setView(view)
                                            .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // ok validates the text before sending. A code that
                                                    // fails the check clears login info instead of
                                                    // showing an error, and the dialog closes in both
                                                    // cases.
                                                    String code = view.getText().toString();
                                                    if (checkActivation(code)){
                                                        activation(activity, code);
                                                    }else {
                                                        EMAUser.getInstance().clearLoginInfo(activity.getApplicationContext());
                                                    }

                                                    dialog.dismiss();

                                                }
                                            })
                                            .setPositiveButton("cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancelling also clears the stored login, so the
                                                    // user has to log in again.
                                                    EMAUser.getInstance().clearLoginInfo(activity.getApplicationContext());
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                        }
                    }
                });

    }


    /**
     * Consumes the first Back press, so together with setCancelable(false) the only ways out are
     * the two buttons.
     */
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return (event.getRepeatCount() == 0) && (keyCode == KeyEvent.KEYCODE_BACK);
        }
    };

    /**
     * Pattern.matches needs the whole string to match, so "abc123" passes while "abc-123", "abc 1"
     * and the empty string fail.
     */
    public boolean checkActivation(String activation){
        String regex = "^([a-zA-Z0-9]+)";
        EMALog.d("matches:" + Pattern.matches(regex, activation));
        return Pattern.matches(regex,activation);

    }



    public void activation(final Activity activity, final String code) {


        // An empty code is rejected with a toast before the progress dialog opens, so there is no
        // dialog left to close.
        if (TextUtils.isEmpty(code))
        {
            ToastHelper.toast(activity, "Please enter the  activation code!");
            return;
        }
        ProgressUtil.getInstance().openProgressDialog();
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo userLoginInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
                    // A stored login with an access token is required. Otherwise a toast asks the
                    // user to log in, and the method closes the progress dialog itself and
                    // returns, skipping the close at the end.
                    if (userLoginInfo != null && userLoginInfo.getAccessToken() != null)
                    {

                        HashMap<String, String> urlParams = new HashMap<String, String>();
                        urlParams.put("game_id", ResourceUtil.getGameId(InitManager.getInstance().getActivity()) + "");
                        urlParams.put("code", code);
                        urlParams.put("accounts", userLoginInfo.getAccount());
                        urlParams.put("timestamp", EMAUtil.getTimestamp());
                        urlParams.put("client_id", SdkConfig.getInstance().getClient_id());
                        // Signed over game_id, code, accounts, timestamp and client_id; sign is
                        // added afterwards, so it is not part of its own input.
                        String sign = EMAUtil.getSign(urlParams);
                        urlParams.put("sign", sign);
                        HttpRequestor httpRequestor = new HttpRequestor();
                        String result = httpRequestor.doGet(CheckUrl.activationUrl(), urlParams);
                        EMALog.d("activation:" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int serverCode = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // The server msg is shown on success and failure alike; only code 0
                        // finishes login, and any other code clears the stored login.
                        ToastHelper.toast(activity, msg);
                        if (serverCode == 0) {
                            LoginManager.getInstance().loginSuccess(userLoginInfo);
                        }else {
                            EMAUser.getInstance().clearLoginInfo(activity.getApplicationContext());
                        }
                    }else {
                        ToastHelper.toast(InitManager.getInstance().getActivity(),"please login first!");
                        ProgressUtil.getInstance().closeProgressDialog();
                        return;
                    }

                } catch (Exception e) {
                    // Any exception, including a missing code or msg key in the reply, also clears
                    // the stored login.
                    EMAUser.getInstance().clearLoginInfo(activity.getApplicationContext());
                    e.printStackTrace();
                }
                ProgressUtil.getInstance().closeProgressDialog();
            }
        });

    }
    /**
     * Posts the stored account to checkCodeUrl on the calling thread and returns the server code.
     * It returns 1 when the request or parsing throws. If getUserLoginInfo returns null, calling
     * getAccount throws and the method likewise returns 1.
     */
    public int activationAccount(final Activity activity) {
        int code = 1;
        try {
            UserInfo userLoginInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("game_id", ResourceUtil.getGameId(InitManager.getInstance().getActivity()) + "");
            urlParams.put("accounts", userLoginInfo.getAccount());
            urlParams.put("timestamp", EMAUtil.getTimestamp());
            urlParams.put("client_id", SdkConfig.getInstance().getClient_id());
            String sign = EMAUtil.getSign(urlParams);
            urlParams.put("sign", sign);
            HttpRequestor httpRequestor = new HttpRequestor();
            String result = httpRequestor.doPost(CheckUrl.checkCodeUrl(), urlParams);
            EMALog.d("activationAccount:" + result);
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.getInt("code");
            return code;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Redeems a gift code for one server and role on the calling thread. An empty code gives
     * ACTIVITION_UNKNOWN_CODE without a request, no login gives ACTIVITION_UNLOGIN_CODE, a timeout
     * gives TIMEOUT and other failures give ACTIVITION_UNKNOWN_CODE. Otherwise the server's code
     * is returned.
     */
    public int giftCode(final Activity activity, final String activationCode, final String serverId,final String roleId) {


        int resultCode = EMACode.ACTIVITION_UNLOGIN_CODE;
        if ( TextUtils.isEmpty(activationCode))
        {
            ToastHelper.toast(activity, "Please enter the  gift code!");
            return EMACode.ACTIVITION_UNKNOWN_CODE;
        }
        try {
            UserInfo userLoginInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
            if (userLoginInfo == null || userLoginInfo.getAccessToken() == null)
            {
                ToastHelper.toast(InitManager.getInstance().getActivity(),"please login first!");
                ProgressUtil.getInstance().closeProgressDialog();
                return resultCode;
            }


            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("game_id", ResourceUtil.getGameId(InitManager.getInstance().getActivity()) + "");
            urlParams.put("server_id", serverId);
            urlParams.put("code", activationCode);
            urlParams.put("op_id", ResourceUtil.getOpId(activity) + "");
            urlParams.put("role_id", roleId);
            urlParams.put("account", userLoginInfo.getAccount());
            urlParams.put("timestamp", EMAUtil.getTimestamp());
            urlParams.put("client_id", SdkConfig.getInstance().getClient_id());
            // The sign covers the eight fields put before it.
            String sign = EMAUtil.getSign(urlParams);
            urlParams.put("sign", sign);
            HttpRequestor httpRequestor = new HttpRequestor();
            String result = httpRequestor.doGet(CheckUrl.activationUrl(), urlParams);
            EMALog.d("activation:" + result);
            JSONObject jsonObject = new JSONObject(result);
            resultCode = jsonObject.getInt("code");
            final String msg = jsonObject.getString("msg");
            // The server message is posted to the UI thread because this method runs on whichever
            // thread called it.
            ThreadUtil.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.toast(activity, msg);
                }
            });
        }  catch (SocketTimeoutException e) {
            e.printStackTrace();
            resultCode = EMACode.TIMEOUT;
        }catch (Exception e) {
            e.printStackTrace();
            resultCode = EMACode.ACTIVITION_UNKNOWN_CODE;
        }


        return resultCode;
    }

}
