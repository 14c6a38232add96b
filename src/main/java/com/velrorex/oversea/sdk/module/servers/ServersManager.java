/*
 * Requests game server data from the backend and reports each outcome through a callback. Each
 * public method builds a parameter map on a worker thread through ThreadUtil, sends a GET or a
 * signed POST with HttpRequestor, and parses the JSON reply, where a code of 0 means success. The
 * three fetch methods deliver success on the UI thread but report server and exception errors on
 * the worker thread. Only connectServer retries on failure, through retry, with a delay that grows
 * with a counter shared by every call on the one instance.
 */
package com.velrorex.oversea.sdk.module.servers;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMACode;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.callback.ConnectServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchMyServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchNewServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchServersCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.login.EMAUser;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersManager {


        /**
         * Lazily created single instance; getInstance is synchronized so two threads calling it at
         * once cannot each build their own.
         */
        private static ServersManager mServerManager;

        private ServersManager() {

        }

        public synchronized static ServersManager getInstance() {

            if (mServerManager == null) {
                mServerManager = new ServersManager();
            }

            return mServerManager;
        }


        /**
         * GETs a page of servers; serverId, columns and limit are added only when non-empty, while
         * page_num is always put, even when it is null or empty. The success callback receives the
         * whole reply object, not just its data.
         */
        public void fetchServers(final Activity activity,final String serverId ,final String utc,final String columns ,final String page_num,final String limit, final FetchServersCallBack fCallBack) {
            // Rejects only when both utc and page_num are empty, so either one alone lets the
            // request go ahead. This error fires synchronously on the caller's thread, before any
            // worker task starts.
            if (TextUtils.isEmpty(utc) && TextUtils.isEmpty(page_num)) {
                fCallBack.didError(EMACode.FETCHERVER_NULL, "utc or page_num is null!");
                return;
            }

            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        /***
                         * 参数
                         game_id 游戏ID
                         utc 服务器最后的时间戳
                         page_num 页码
                         **/
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("game_id", ResourceUtil.getGameId(activity) + "");
                        // utc is sent only on API 19 and above; older devices omit it, and so does a
                        // null utc.
                        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT && utc != null) {
                            paramsMap.put("utc", URLEncoder.encode(utc,"utf-8"));
                        }
                        paramsMap.put("page_num", page_num);

                        if(!TextUtils.isEmpty(serverId)){
                            paramsMap.put("server_id",serverId);
                        }

                        if(!TextUtils.isEmpty(columns)){
                            paramsMap.put("columns",columns);
                        }

                        if(!TextUtils.isEmpty(limit)){
                            paramsMap.put("limit",limit);
                        }

                        String result = new HttpRequestor().doGet(CheckUrl.getFetchServersUrl(), paramsMap);
                        EMALog.e("fetchServers:" + result);


                        // A reply that is not JSON, or that lacks code or msg, throws
                        // JSONException and ends in the FETCHERVER_EX branch.
                        final JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        final String msg =jsonObject.getString("msg");
                        if (code == 0) {
                            ThreadUtil.runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fCallBack.didSuccess(jsonObject);
                                }
                            });
                        } else {
                            // Unlike success, this callback runs on the worker thread, so a
                            // callback that touches views has to post to the UI thread itself.
                            fCallBack.didError(EMACode.FETCHERVER_FAIL, "code:" + code + " , msg:" + msg+" , jsonObject:"+jsonObject.toString());
                        }

                    } catch (SocketTimeoutException e1) {
                        // SocketTimeoutException is caught before the general Exception handler so
                        // timeouts get the distinct TIMEOUT code; Java rejects the reverse order
                        // because the subtype's handler would be unreachable.
                        e1.printStackTrace();
                        fCallBack.didError(EMACode.TIMEOUT, e1.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        fCallBack.didError(EMACode.FETCHERVER_EX, e.getMessage());
                    }
                }
            });
        }


        /**
         * GETs the newest servers with only game_id and an optional columns value, and hands the
         * success callback just the data array.
         */
        public void fetchNewServers(final Activity activity,final String columns, final FetchNewServersCallBack fetchNewServersCallBack) {

                ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        /***
                         * 参数
                         game_id 游戏ID
                         columns
                         **/
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("game_id", ResourceUtil.getGameId(activity) + "");

                        if(!TextUtils.isEmpty(columns)){
                            paramsMap.put("columns",columns);
                        }

                        String result = new HttpRequestor().doGet(CheckUrl.getNewServersUrl(), paramsMap);
                        EMALog.e("fetchNewServers:" + result);
                        final JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        final String msg =jsonObject.getString("msg");
                        // A failure response may come without a "data" array; it still reports 70000.
                        final JSONArray data = code == 0 ? jsonObject.getJSONArray("data") : jsonObject.optJSONArray("data");
                        // Reaching here with code 0 means data was present, since getJSONArray
                        // throws on a missing array and sends that case to FETCHERVER_EX.
                        if (code == 0) {
                            ThreadUtil.runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchNewServersCallBack.didSuccess(data);
                                }
                            });
                        } else {
                            fetchNewServersCallBack.didError(EMACode.FETCHERVER_FAIL, "code:" + code + " , msg:" + msg+" , data:"+data);
                        }

                    } catch (SocketTimeoutException e1) {
                        e1.printStackTrace();
                        fetchNewServersCallBack.didError(EMACode.TIMEOUT, e1.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        fetchNewServersCallBack.didError(EMACode.FETCHERVER_EX, e.getMessage());
                    }
                }
            });
        }



        /**
         * POSTs a signed request for the servers of the account in the stored login info and
         * returns the data array; parsing and callback threads work as in fetchNewServers.
         */
        public void fetchMyServers(final Activity activity, final String columns, final FetchMyServersCallBack fetchMyServersCallBack) {

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                        /***
                         *    game_id
                         *    op_id
                         *    columns
                         *    account
                         *    timestamp
                         *    sign
                         */
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("game_id",ResourceUtil.getGameId(activity)+"");
                    paramsMap.put("op_id",ResourceUtil.getOpId(activity)+"");

                    // An empty or null columns is sent as "0" here, whereas the other fetch
                    // methods leave it out.
                    if (TextUtils.isEmpty(columns)) {
                        paramsMap.put("columns", "0");
                    }else {
                        paramsMap.put("columns", columns);
                    }

                    // The account is read from the stored login info when the task runs; any
                    // exception thrown while reading it lands in the FETCHERVER_EX branch.
                    paramsMap.put("account", EMAUser.getInstance().getUserLoginInfo(activity).getAccount());
                    paramsMap.put("timestamp", EMAUtil.getTimestamp());
                    paramsMap.put("client_id",SdkConfig.getInstance().getClient_id());
                    // The sign is computed over the map as filled so far, so it must stay the last
                    // entry added; a parameter put after this line would travel unsigned.
                    paramsMap.put("sign",EMAUtil.getSign(paramsMap));

                    String result = new HttpRequestor().doPost(CheckUrl.getMyServersUrl(), paramsMap);
                    EMALog.d("fetchMyServers:" + result);
                    final JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    final String msg =jsonObject.getString("msg");
                    // Same rule as fetchNewServers: data is required only when code is 0, and a
                    // failure message may read data:null.
                    final JSONArray data = code == 0 ? jsonObject.getJSONArray("data") : jsonObject.optJSONArray("data");
                    if (code == 0) {
                        ThreadUtil.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchMyServersCallBack.didSuccess(data);
                            }
                        });
                    } else {
                        fetchMyServersCallBack.didError(EMACode.FETCHERVER_FAIL, "code:" + code + " , msg:" + msg+" , data:"+data);
                    }

                } catch (SocketTimeoutException e1) {
                    e1.printStackTrace();
                    fetchMyServersCallBack.didError(EMACode.TIMEOUT, e1.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    fetchMyServersCallBack.didError(EMACode.FETCHERVER_EX, e.getMessage());
                }
            }
        });
    }



    /**
     * Retries made so far, shared by every connectServer call on the singleton; retry increments
     * it and no method of this class resets it, not even a success, so the budget of 19 retries
     * covers the instance's whole life.
     */
    private int retryTime = 0;

    /**
     * Posts the server, role, account and device details in a signed request, then schedules
     * retries on any failure. A null callback is accepted; retries pass null, so the caller hears
     * only about its own attempt.
     */
    public void connectServer(final Activity activity,final String serverId,final String roleId,final String roleName, final ConnectServersCallBack serverCallBack) {
        // Returns silently, with no callback, when the server id or the role id is empty.
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            EMALog.e("serverId or roleId is null!");
            return;
        }

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {

                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("game_id", ResourceUtil.getGameId(activity) + "");
                    paramsMap.put("server_id", serverId);
                    paramsMap.put("op_id",ResourceUtil.getOpId(activity)+"");
                    paramsMap.put("account", EMAUser.getInstance().getUserLoginInfo(activity).getAccount());
                    paramsMap.put("typ", "0");

                    paramsMap.put("timestamp", EMAUtil.getTimestamp());
                    paramsMap.put("client_id",SdkConfig.getInstance().getClient_id());
                    paramsMap.put("role_id", roleId);
                    paramsMap.put("role_name",roleName);
                    paramsMap.put("device_id",EMAUtil.getDEVICE_ID(activity));

                    // As in fetchMyServers, sign goes in last so it covers every other entry,
                    // including role_name and device_id.
                    paramsMap.put("sign",EMAUtil.getSign(paramsMap));

                    String result = new HttpRequestor().doPost(CheckUrl.getConnectServerUrl(), paramsMap);
                    EMALog.d("connectServer:" + result);
                    final JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // A success does not reset retryTime, so a later failure starts from a longer
                    // delay.
                    if (code == 0) {
                        if (serverCallBack != null) {
                            serverCallBack.didSuccess();
                        }
                        EMALog.i("connectServer success!");
                    } else {
                        // As in the two catch branches below, the callback fires first and then
                        // retry sleeps on this worker thread.
                        if (serverCallBack != null) {
                            serverCallBack.didError(code,result);
                        }
                        retry(activity,serverId, roleId, roleName);
                    }

                } catch (SocketTimeoutException e1) {
                    e1.printStackTrace();

                    if (serverCallBack != null) {
                        serverCallBack.didError(EMACode.TIMEOUT, e1.getMessage());
                    }
                    retry(activity,serverId, roleId, roleName);
                    return;
                } catch (Exception e) {
                    if (serverCallBack != null) {
                        serverCallBack.didError(EMACode.FETCHERVER_EX, e.getLocalizedMessage());
                    }
                    e.printStackTrace();
                    retry(activity,serverId, roleId,roleName);
                    return;
                }

            }
        });


    }

    /**
     * Sleeps on the current worker thread, then hands a new connectServer attempt with no callback
     * to ThreadUtil.runInSubThread and returns. The delay grows linearly: the first retry waits 30
     * s, the second 60 s, the 19th 570 s, about 5,700 s in total if every attempt fails. Once
     * retryTime reaches 20, nothing more is scheduled.
     */
    private void retry(final Activity activity,String serverId,String roleId,String roleName) {
        EMALog.e("connectServer Will try again soon");
        try {
            retryTime++;
            if (retryTime < 20) {
                // Milliseconds: with retryTime 3 this is 3 * 30 * 1000 = 90,000 ms; the largest
                // value, 570,000, stays well within int range.
                Thread.sleep(retryTime * 30 * 1000);
                connectServer(activity,serverId,roleId,roleName, null);
                EMALog.e("connectServer retryTime :  " + retryTime);
            }
        } catch (InterruptedException e1) {
            // An interrupt during the sleep ends the retry chain: no further attempt is scheduled,
            // though retryTime has already been counted.
            e1.printStackTrace();
        }
    }
}
