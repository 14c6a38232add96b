/*
 * Runs Google Play in-app purchases for the game through a single PayManager that talks to the
 * Play Store billing service over its AIDL interface. initServer must run first: it stores the
 * Activity and binds the service, and the connection callback then fills mService, which every
 * billing call uses. pay creates a server-side order, gets a buy intent from the service and
 * launches it; the host Activity forwards the result to onActivityResult, which hands the purchase
 * to notifyPlatform so it can post the purchase data and signature to the platform and consume the
 * item once the platform confirms. getPurchases sends owned but unconsumed items through the same
 * notify path, and getProductList combines the server's product ids with Play's product details.
 * The fields purchaseData, dataSignature, retryTime and fristTime pass state between these calls
 * and the worker threads they start.
 */
package com.velrorex.oversea.sdk.module.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.UserInfo;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayManager {

    /**
     * Activity stored by initServer; it serves as the Context for binding, resource lookups and
     * logs, and it launches the purchase screen, so it is null until initServer runs.
     */
    private Activity act;
    /**
     * Billing service proxy; it is null until onServiceConnected runs and becomes null again after
     * a disconnect.
     */
    private IInAppBillingService mService;
    /**
     * Listener from the most recent pay call; notifyPlatform and onActivityResult report through
     * it, so a new pay call also redirects the outcome of any notify still in progress.
     */
    private PayCallBack mPayListener;
    /**
     * JSON of the purchase being sent to the platform; onActivityResult or each loop step in
     * getPurchases sets it, and notifyPlatform reads it later on a worker thread.
     */
    private String purchaseData;
    /**
     * Play signature that matches purchaseData, set and read at the same points.
     */
    private String dataSignature;
    /**
     * Attempt counter for the current notify; it is set back to 0 before each new notify, and only
     * attempt 0 reports a failure to the listener.
     */
    private int retryTime = 0;
    /**
     * Delay in seconds to wait once before the next notify; getPurchases sets it and
     * notifyPlatform clears it after reading it.
     */
    private int fristTime = 0;

    /**
     * Keeps mService in step with the binding: it is set when the service connects and cleared
     * when it drops.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {				// called when the service disconnects
            mService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name,					// called when the service is bound
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    /**
     * RESPONSE_CODE extra read from the latest purchase result intent; it defaults to 0 when the
     * extra is missing.
     */
    private int responseCode;

    private static PayManager payManager;

    private PayManager(){}

    /**
     * Creates the instance lazily; synchronized so that two threads calling it for the first time
     * get the same object.
     */
    public static synchronized PayManager getInstance(){
        if(payManager==null){
            payManager = new PayManager();
        }
        return payManager;
    }

    /**
     * The intent targets the Play Store package by name, and BIND_AUTO_CREATE starts the service
     * if needed; the bound proxy arrives later through mServiceConn, not before this method
     * returns.
     */
    public void initServer(Activity activity){
        act = activity;
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        act.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts a background sweep of unconsumed purchases before the login check, so the sweep runs
     * even when the user is not logged in. A logged-out user gets code 100002 at once; otherwise
     * the order is created and the buy flow launched on a worker thread while a progress dialog
     * shows.
     */
    public void pay(final Map<String, String> payParams, final PayCallBack payListener) {

        mPayListener = payListener;
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                // A delay of 0 means any notify for owned items starts without waiting, and an
                // empty owned list gets logged.
                getPurchases(0);
            }
        });
        boolean login = EMAUser.getInstance().isLogin();
        if (!login) {
            payListener.didFail(100002, "Not logged in!");
            ToastHelper.toast(act,"please login first !");
        } else {
            ProgressUtil.getInstance().openProgressDialog();
            ThreadUtil.runInSubThread(new Runnable() {
                public void run() {
                    // Builds the create-order request from the login info, the game ids and the
                    // caller's payParams; any key missing from payParams is sent as null.
                    UserInfo userLoginInfo = EMAUser.getInstance().getUserLoginInfo(act.getApplicationContext());
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("client_id", SdkConfig.getInstance().getClient_id());
                    params.put("account", userLoginInfo.getAccount());
                    params.put("op_id", ResourceUtil.getOpId(act) + "");
                    params.put("game_id", ResourceUtil.getGameId(act) + "");
                    params.put("server_id", payParams.get("server_id"));
                    params.put("quantity", payParams.get("quantity"));
                    params.put("product_id", payParams.get("product_id"));
                    params.put("role_id", payParams.get("role_id"));
                    params.put("custom_data", payParams.get("custom_data"));
                    params.put("device_id",EMAUtil.getDEVICE_ID(act.getApplicationContext()));
                    params.put("token",userLoginInfo.getAccessToken());
                    params.put("timestamp", EMAUtil.getTimestamp());
                    // The sign is added last, so the map passed to getSign already holds every
                    // other field.
                    params.put("sign", EMAUtil.getSign(params));

                    HttpRequestor request = new HttpRequestor();
                    String orderInfo = null;
                    Bundle buyIntentBundle;
                    try {
                        // A blocking network call, which is why it runs off the calling thread; a
                        // timeout is reported as 100001 and any other failure as 40004.
                        orderInfo = request.doPost(CheckUrl.createOrderUrl(), params);
                        EMALog.d("createOrder:" + orderInfo); // 创建订单
                        JSONObject jsonObject = new JSONObject(orderInfo);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            //获取扩展参数
                            Boolean.parseBoolean(payParams.get("consume_now"));

                            // Stores the order so that getUserOrderInfo can supply its ids; the
                            // order id goes to Play as the developer payload, and notifyPlatform
                            // later reads it back from developerPayload and sends it as order_id.
                            EMAUser.getInstance().setOrderInfo(jsonObject.getString("data"));
                            // Billing API version 3, product type "inapp", using the product and
                            // order ids from the order just stored.
                            buyIntentBundle = mService.getBuyIntent(
                                    3, act.getPackageName(), EMAUser.getInstance().getUserOrderInfo().getProduct_id(),
                                    "inapp", EMAUser.getInstance().getUserOrderInfo().getOrder_id());
                            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE ");
                            EMALog.d("buyIntentBundle responseCode:" + responseCode);
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            // A buy intent without an intent sender is reported as code 40001 and
                            // logged instead of launched.
                            if (pendingIntent.getIntentSender() == null) {
                                EMALog.e("google pay the product is not consumed");
                                payListener.didFail(40001, "google pay the product is not consumed");
                                Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40001, "google pay the product is not consumed"));
                            } else {
                                // Request code 1001 is the value that onActivityResult looks for;
                                // the fill-in intent is empty and every flag is 0.
                                act.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                        Integer.valueOf(0));
                            }
                        } else {
                            payListener.didFail(40001, "create order failed");
                            Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40001, "create order failed"+orderInfo));
                        }
                        ProgressUtil.getInstance().closeProgressDialog();
                    } catch(SocketTimeoutException e){
                        e.printStackTrace();
                        payListener.didFail(100001, e.getMessage());
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE",EMAUtil.getErrorMsg(100001, "create order timeout:" + e.getMessage()));
                    }catch (Exception e) {
                        payListener.didFail(40004, "create order Exception:" + e.getMessage());
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE",EMAUtil.getErrorMsg(40004, "create order Exception:"+e.getMessage()));
                        ProgressUtil.getInstance().closeProgressDialog();
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     *
     * 获取已购买却没消耗完的商品 （非订阅）
     * @param time 单位s
     */
    public List<String> getPurchases(int time){
        EMALog.e("time:"+time);
        fristTime = time;
        try {
            // Asks the billing service for the app's owned "inapp" items; the item, data and
            // signature lists it returns are read in parallel by index.
            Bundle ownedItems = mService.getPurchases
                    (3, act.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response == 0){
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // time 为 0 且没有未消耗商品时记录日志；每个商品都通知发货，购买超过一天的商品直接消耗
                if(fristTime==0&&purchaseDataList.size()<=0){
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE",EMAUtil.getErrorMsg(40005, "purchaseDataList is null:"+System.currentTimeMillis()/1000));
                }
                // For each owned item, the shared fields are loaded and a notify is scheduled as a
                // first attempt, because retryTime is reset first.
                for (int i = 0; i < purchaseDataList.size(); ++i){
                    purchaseData = purchaseDataList.get(i);
                    dataSignature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    retryTime=0;
                    notifyPlatform();

                    JSONObject jo = new JSONObject(purchaseData);
                    String purchaseToken = jo.getString("purchaseToken");
                    long purchaseTime = jo.getLong("purchaseTime");
                    long currentTime = System.currentTimeMillis();

                    // 86400000 ms is 24 hours: for example, a purchase made 25 hours ago is
                    // consumed here straight away, whatever the notify result.
                    if ((currentTime - purchaseTime)>86400000L) {
                        consumePurchase(purchaseToken);
                    }
                }
                // The raw purchase JSON strings are returned; the method returns null when the
                // response code is non-zero or an exception is thrown.
                return purchaseDataList;
            }
        }catch (Exception e){
            Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE",EMAUtil.getErrorMsg(40004, "purchaseDataList Exception:"+e.getMessage()));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Consumes the purchase on a worker thread and returns before the call finishes; the response
     * code is only logged, and a RemoteException is only printed.
     */
    public void consumePurchase(final String purchaseToken) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int tryOne = mService.consumePurchase(3,act.getPackageName(),purchaseToken);
                    EMALog.d("consumePurchase  response: " + tryOne);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * synchronized covers only scheduling the task; the body runs later on a worker thread and
     * reads the shared fields as they stand at that moment.
     */
    private synchronized void notifyPlatform(){
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                // Applies the sweep delay only once: for example, getPurchases(5) makes this
                // notify sleep 5 s, and clearing fristTime means the retries it triggers do not
                // wait again.
                if(fristTime!=0) {
                    EMALog.d("retryTime:" + retryTime + " , fristTime:" + fristTime);
                    int delaySeconds = fristTime;
                    fristTime = 0;
                    try {
                        Thread.sleep(delaySeconds * 1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                UserInfo userLoginInfo = EMAUser.getInstance().getUserLoginInfo(act.getApplicationContext());
                try {
                    JSONObject jsonObject = new JSONObject(purchaseData);
                    String sdkOrderId = jsonObject.getString("developerPayload");
                    String productId = jsonObject.getString("productId");
                    String purchaseToken = jsonObject.getString("purchaseToken");

                    // The signature is Base64-encoded before sending, and the platform receives it
                    // under the key "data_signnture" as written.
                    String dataSignature2 = Base64.encodeToString(dataSignature.getBytes(), Base64.DEFAULT);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("account", userLoginInfo.getAccount());
                    params.put("op_id", ResourceUtil.getOpId(act) + "");
                    params.put("game_id", ResourceUtil.getGameId(act) + "");
                    params.put("product_id", productId);
                    params.put("purchase_data", purchaseData);
                    params.put("data_signnture", dataSignature2);
                    params.put("order_id", sdkOrderId);
                    params.put("token",userLoginInfo.getAccessToken());
                    String s = new HttpRequestor().doPost(CheckUrl.payNotifyUrl(),params);
                    EMALog.d("payNotify result: " + s);
                    JSONObject notifyResutl = new JSONObject(s);
                    int code = notifyResutl.getInt("code");
                    String msg = notifyResutl.getString("msg");
                    // Code 0 means the platform accepted the purchase: the listener gets a success
                    // and the item is consumed. Any other code reports msg only on the first
                    // attempt and then retries.
                    if (code == 0) {
                        if(mPayListener!=null){
                            mPayListener.didSuccess();
                        }
                        EMALog.d("consumePurchase !!" + purchaseToken);
                        consumePurchase(purchaseToken);
                    } else {
                        if(mPayListener!=null && retryTime==0){
                            mPayListener.didFail(40001, msg);
                        }
                        retry();
                    }
                    ProgressUtil.getInstance().closeProgressDialog();
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    ProgressUtil.getInstance().closeProgressDialog();
                    if(mPayListener!=null && retryTime==0){
                        mPayListener.didFail(100001,e.getMessage());
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE",EMAUtil.getErrorMsg(100001, "notify api timeout:"+e.getMessage()));
                    }
                    retry();
                    } catch (Exception e) {
                        if(mPayListener!=null && retryTime==0){
                            mPayListener.didFail(40004,e.getMessage());
                            Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE",EMAUtil.getErrorMsg(100001, "notify api Exception:"+e.getMessage()));
                        }
                        ProgressUtil.getInstance().closeProgressDialog();
                    e.printStackTrace();
                    retry();
                }
            }
        });
    }

    /**
     * Runs on the notify worker thread, which sleeps before scheduling the next notify. The waits
     * grow by 30 s each time, 30, 60 … 210 s across attempts 1 to 7, or 840 s in total; once
     * retryTime reaches 8 no further notify is scheduled.
     */
    private void retry() {
        EMALog.e("pay notify Will try again soon");
        try {
            retryTime++;
        if(retryTime<8){
                Thread.sleep(retryTime * 30 * 1000);
                notifyPlatform();
                EMALog.e("EMA_GPA_NOTIFY_RETRY " + retryTime);
        }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /*
    * 支付完成回调
    * */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ProgressUtil.getInstance().openProgressDialog();
        switch (requestCode){
            case 1001:
                // With no result intent there is no purchase data to send, so the purchase is
                // reported as failed with code 40001 and logged.
                if(intent == null){
                    EMALog.e("google play onActivityResult's intent is null");
                    if(mPayListener!=null){
                        mPayListener.didFail(40001, "google play onActivityResult's intent is null!");
                    }
                    ProgressUtil.getInstance().closeProgressDialog();
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE",EMAUtil.getErrorMsg(40001, "google play onActivityResult's intent is null"));
                    return;
                }else{
                responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
                purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
                // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED: OK sends the purchase as a
                // first notify attempt, and cancel reports 40002 and cancels the server order; any
                // other result code only closes the dialog.
                if (resultCode == -1) {
                    retryTime=0;
                    notifyPlatform();
                } else if (resultCode == 0) {
                    if(mPayListener!=null){
                        mPayListener.didFail(40002,"purchase canceled");
                    }
                    cancleOrder();
                    ProgressUtil.getInstance().closeProgressDialog();
                }
                }
                break;
            default:
                break;
        }
        ProgressUtil.getInstance().closeProgressDialog();
    }

    /**
     * Posts a signed cancel request for the stored order; the stored order info is cleared only
     * when the server returns code 0, and failures are only printed.
     */
    private void cancleOrder(){
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                UserInfo userLoginInfo = EMAUser.getInstance().getUserLoginInfo(act.getApplicationContext());
                Map<String,String> params = new HashMap<String,String>();
                params.put("client_id", SdkConfig.getInstance().getClient_id());
                params.put("account",userLoginInfo.getAccount());
                params.put("op_id", ResourceUtil.getOpId(act) + "");
                params.put("game_id" , ResourceUtil.getGameId(act) + "");
                params.put("order_id",EMAUser.getInstance().getUserOrderInfo().getOrder_id());
                params.put("token",userLoginInfo.getAccessToken());
                params.put("timestamp",EMAUtil.getTimestamp());
                params.put("sign",EMAUtil.getSign(params));
                try {
                    HttpRequestor requestor = new HttpRequestor();
                    String result = requestor.doPost(CheckUrl.cancleOrder(), params);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        EMAUser.getInstance().clearOrderInfo();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 商品列表
     * @param productListCallBack
     */
    public void getProductList(final ProductListCallBack productListCallBack){
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> productIdList = new ArrayList<String>();
                Map<String,String> urlParams = new HashMap<String,String>();
                urlParams.put("client_id" , SdkConfig.getInstance().getClient_id());
                urlParams.put("op_id" , ResourceUtil.getOpId(act) + "");
                urlParams.put("game_id" , ResourceUtil.getGameId(act) + "");
                urlParams.put("timestamp" , EMAUtil.getTimestamp());
                urlParams.put("sign" , EMAUtil.getSign(urlParams));
                try {//请求商品列表开始
                    HttpRequestor requestor = new HttpRequestor();
                    String result = requestor.doPost(CheckUrl.getProductsUrl(),urlParams);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {//商品列表请求成功
                        JSONArray productIdArray = jsonObject.getJSONArray("data");
                        // The data array is a flat list of product id strings.
                        for (int i=0; i < productIdArray.length(); i++) {
                            productIdList.add(productIdArray.getString(i));
                        }
                        List<String> skuDetailList =  getSkuDetail(productIdList);//从google获取商品详情
                        productListCallBack.didSuccess(skuDetailList);

                    }else if(code==147){
                        productListCallBack.didError(code,"Top up is off!");
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    productListCallBack.didError(100001,e.getMessage());
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE",EMAUtil.getErrorMsg(100001, e.getMessage()));

                } catch (Exception e) {
                    productListCallBack.didError(40006,"Exception:"+e.getLocalizedMessage());
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE",EMAUtil.getErrorMsg(40006, e.getMessage()));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 从google获取商品详情
     * @param productIdList
     * @return
     */
    public List<String> getSkuDetail(List<String> productIdList) {
        // Queries the same id list as both "inapp" and "subs" and merges the DETAILS_LIST of each
        // type whose response code is 0, so an id that Play does not return is left out; returns
        // null on an exception.
        EMALog.d("productIdList:"+productIdList.toString());
        ArrayList<String> skuList = new ArrayList<String>(productIdList);
        ArrayList<String> productList;
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            Bundle skuDetailsInapp = mService.getSkuDetails(3, act.getPackageName(), "inapp", querySkus);
            Bundle skuDetailsSubs = mService.getSkuDetails(3, act.getPackageName(), "subs", querySkus);
            EMALog.d("skuDetailsInapp:"+skuDetailsInapp.getStringArrayList("DETAILS_LIST"));
            productList = new ArrayList<>();
            int responseInapp = skuDetailsInapp.getInt("RESPONSE_CODE");
            int responseSubs = skuDetailsSubs.getInt("RESPONSE_CODE");
            if (responseInapp == 0) {
                productList.addAll(skuDetailsInapp.getStringArrayList("DETAILS_LIST"));
            }
            if (responseSubs == 0){
                productList.addAll(skuDetailsSubs.getStringArrayList("DETAILS_LIST"));
            }
            EMALog.e(productList.toString());
            return productList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unbinds only while mService is set.
     */
    public void onDestroy() {
        if (mService != null) {
            act.unbindService(mServiceConn);
        }
    }
}
