/*
 * A singleton entry point that the host game calls. initSDK stores the host Activity and the
 * InitCallBack, and nearly every other method passes that stored activity on to a login, pay,
 * share, server, push or utility helper, so initSDK must run first; until then act is null.
 * switchAccout, login and pay go through onCheck, which drops a call that arrives within 2000 ms
 * of the last accepted one. The host is expected to forward its onDestroy, onActivityResult and
 * onRequestPermissionsResult calls here so payment and sharing results reach their handlers.
 */
package com.velrorex.oversea.sdk.module;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.velrorex.oversea.sdk.base.Constants;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.base.push.NotificationUtil;
import com.velrorex.oversea.sdk.base.push.PollingService;
import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;
import com.velrorex.oversea.sdk.callback.ConnectServersCallBack;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;
import com.velrorex.oversea.sdk.callback.FetchMyServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchNewServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchServersCallBack;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.ActivationManager;
import com.velrorex.oversea.sdk.module.login.LoginManager;
import com.velrorex.oversea.sdk.module.pay.PayManager;
import com.velrorex.oversea.sdk.module.servers.ServersManager;
import com.velrorex.oversea.sdk.module.share.FBShare;

import java.util.List;
import java.util.Map;

public class EMAManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static EMAManager emaInstance = null;
    /**
     * Time in milliseconds of the last call that onCheck accepted; 0 means none has been accepted
     * yet. It is shared by switchAccout, login and pay, so a pay call right after a login counts
     * against the same 2000 ms window.
     */
    private long firstTime = 0;
    private Activity act;
    /**
     * Static and set only by initSDK; login and switchAccout reuse it, so login results go to the
     * listener given at init.
     */
    private static InitCallBack initCallBack;

    private EMAManager() {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each build a separate
     * instance.
     */
    public synchronized static EMAManager getInstance() {
        if (emaInstance == null) {
            emaInstance = new EMAManager();
        }
        return emaInstance;
    }

    /**
     * SDK init
     *
     * @param activity
     * @param secret 密钥
     * @param isTest 测试模式
     * @param version 版本
     * @param callBackListener
     *　callback
     */
    public void initSDK(Activity activity,String secret,int isTest,int version, InitCallBack callBackListener) {
        EMALog.i("initSDK");
        act = activity;
        initCallBack = callBackListener;
        // The int version is turned into a string by concatenation, so version 3 is passed as "3".
        InitManager.getInstance().init(act,secret,isTest,"" + version,callBackListener);
        // PayManager is set up right after InitManager, with the same activity.
        PayManager.getInstance().initServer(act);
    }

    /**
     * Login init server user account
     */
    public void switchAccout() {
        EMALog.i("switchAccout");
        // A false result means the call is allowed; the current account is logged out before a new
        // login starts, in that order.
        if(!onCheck()) {
            LoginManager.getInstance().logout(act);
            LoginManager.getInstance().login(act, initCallBack);
        }
    }

    /**
     * Login init server user account
     */
    public void login() {
        EMALog.i("switchAccout");
        // Unlike switchAccout, this starts a login without logging out first.
        if(!onCheck()) {
            LoginManager.getInstance().login(act, initCallBack);
        }
    }

    /**
     * account upgrade
     */
    public void updateUserInfo() {
        EMALog.i("updateUserInfo");
        LoginManager.getInstance().accountUpgrade();
    }

    /**
     * support
     */
    public void openSupport(String roleId, String roleName, String serverId, String serverName) {
        EMALog.i("openSupport");
        LoginManager.getInstance().support(act,roleId, roleName,serverId,serverName);
    }

    /**
     * pay init server user account
     *
     * @param payParams  pay params
     * @param payListener callback
     */
    public void pay(Map<String,String> payParams, PayCallBack payListener) {
        EMALog.i("pay");
        // When onCheck drops the call, the method just returns and payListener is never called.
        if(!onCheck()) {
            PayManager.getInstance().pay(payParams, payListener);
        }
    }

    /**
     * 获取的原商品列表信息
     * @param productListCallBack
     */
    public void getProductList(ProductListCallBack productListCallBack) {
        EMALog.i("getProductList");
        PayManager.getInstance().getProductList(productListCallBack);
    }

    /**
     * Gets the relevant price information for the displayed product
     * @param productIdList product ids
     */
    public List<String> getSkuDetail(List<String> productIdList) {
        EMALog.i("getSkuDetail");
        return PayManager.getInstance().getSkuDetail(productIdList);
    }

    /**
     * 兑换码
     * @param code 礼品码
     * @param serverId 服务器ID
     * @param roleId 角色ID
     */
    public int checkGiftCode(String code,String serverId,String roleId){
        EMALog.i("checkGiftCode");
        // Returns whatever ActivationManager reports for the code, unchanged.
        return ActivationManager.getInstance().giftCode(act,code,serverId,roleId);
    }

    /**
     * 用户反馈
     */
    public void userRating(){
        EMALog.i("userRating");
        EMAUtil.userRating(act);
    }

    /**
     *  model switch
     * @param openLog true open log mode
     */
    public void setDebugMode(boolean openLog) {
        EMALog.setDebugMode(openLog);
    }

    /**
     * SDK init flag
     * @return true init being
     */
    public boolean isInited() {
        return InitManager.getInstance().isInited();
    }

    /**
     * Prevent users from clicking in a short time
     *
     * @return false Allow clicks  true Unallowed clicks
     */
    private boolean onCheck() {
        // True means the call must be dropped.
        boolean tooSoon = false;
        long secondTime = System.currentTimeMillis();
        // The very first call only records the time and is always allowed.
        if (firstTime == 0) {
            firstTime = secondTime;
        } else if (firstTime == 0 || secondTime - firstTime <= 2000) {
            EMALog.i(" onCheck: Do not click more than 2 seconds!");
            // firstTime is not updated here, so dropped calls do not extend the window; only
            // accepted calls move it forward.
            tooSoon = true;
        } else {
            firstTime = secondTime;
        }
        return tooSoon;
    }

    /**
     * activity onResume
     */
    public void onResume() {
        EMALog.i("onResume");
    }

    /**
     * activity onPause
     */
    public void onPause() {
        EMALog.i("onPause");
    }

    /**
     * activity onDestroy
     */
    public void onDestroy() {
        EMALog.i("onDestroy");
        // Only PayManager is told about the destroy; nothing here clears act or the stored
        // callback.
        PayManager.getInstance().onDestroy();
    }

    /**
     * activity onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EMALog.i("onActivityResult");
        // PayManager sees the result first. The FBShare call is wrapped in a Throwable catch, so
        // any error or exception it raises is printed and not passed on to the host.
        PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
        try {
            FBShare.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * activity onRequestPermissionsResult
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The auth log is saved on a background thread for every permission result, whatever the
        // request code, before the switch below runs.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                //Save auth data
                Collections.getInstance().saveLog(act,"EMA_SDK_AUTH", EMAUtil.getLogMsg(act));
            }
        });
        EMALog.i("onRequestPermissionsResult");
        // Only the write-storage request code is matched; every other code goes to default and
        // does nothing.
        switch (requestCode) {
            case Constants.REQUEST_CODE_WRITEEXTERNALSTORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   // 用户同意获取该权限
                }
                break;
            default:
                break;
        }
    }

    /**
     * 分享 网页链接
     * @param contentUrl 网页 url。
     * @param hashtag 分享内容的Hashtag 可null
     * @param fbShareCallBack 回调
     */
    public void shareLinkContent(String contentUrl, String hashtag, FBShareCallBack fbShareCallBack){
        // Passed straight to FBShare; the result comes back through fbShareCallBack.
        FBShare.getInstance().shareLinkContent(contentUrl,hashtag,fbShareCallBack);
    }

    /**
     * 分享 位图
     * @param image 要分享的位图。
     * @param hashtag 分享内容的Hashtag 可null
     * @param fbShareCallBack 回调
     */
    public void sharePhoto(Bitmap image, String hashtag, FBShareCallBack fbShareCallBack){
        FBShare.getInstance().sharePhoto(image,hashtag,fbShareCallBack);
    }

    /**
     * @param type log类型
     * @param data log 数据
     */
    public void logReport(String type, String data){
        EMALog.i("logReport");
        // The log is stored against the activity saved by initSDK.
        Collections.getInstance().saveLog(act,type,data);
    }

    public void savePushData(int pushtype, String tiltle, String msg, long time, int UTC, int dataType, String className){
        // All arguments go to NotificationUtil unchanged; the log line afterwards records only
        // dataType.
        NotificationUtil.getInstance().savePushData(act,pushtype,tiltle,msg,time,UTC,dataType,className);
        EMALog.i("savePushData end:"+dataType);
    }

    public void startService(){
        // The service is started with an explicit intent that also sets an action.
        Intent intent = new Intent(act, PollingService.class);
        intent.setAction("com.velrorex.oversea.sdk.base.push.PollingService");
        act.startService(intent);
    }

    public void closeService(){
        // closeService builds the same intent as startService so that stopService targets the same
        // PollingService.
        Intent intent = new Intent(act, PollingService.class);
        intent.setAction("com.velrorex.oversea.sdk.base.push.PollingService");
        act.stopService(intent);
    }

    public void deletPushData(Activity activity) {
        // Uses the activity passed in, not the stored one, so this can run with any activity.
        // Every key in the "ema_push_report" preferences is removed one at a time, and each
        // removal commits on its own, so 5 keys mean 5 commits; an empty file does nothing.
        Map<String,?> allContent = PreferencesUtils.getAll(activity, "ema_push_report");
        for (Map.Entry<String, ?> entry: allContent.entrySet()){
            PreferencesUtils.deletsPreferences(activity, "ema_push_report", entry.getKey());
        }
    }

    /**
     * 获取服务器信息
     * @param serverId 服务器Id
     * @param utc 时区
     * @param columns 服务器列表需要返回的keys
     * @param page_num 分页起始页
     * @param limit 分页页大小
     */
    public void fetchServers(String serverId, String utc, String columns, String page_num, String limit, FetchServersCallBack fCallBack) {
        EMALog.i("fetchServers");
        // The server calls all pass the stored activity first; their results arrive only through
        // the callback given.
        ServersManager.getInstance().fetchServers(act,serverId,utc,columns,page_num,limit,fCallBack);
    }

    /**
     * 获取新服信息
     * @param columns 新服信息列表需要返回的keys
     */
    public void fetchNewServers(String columns, FetchNewServersCallBack fetchNewServersCallBack) {
        EMALog.i("fetchNewServers");
        // columns is forwarded as given; the list comes back as a JSONArray through the callback.
        ServersManager.getInstance().fetchNewServers(act,columns,fetchNewServersCallBack);
    }

    /**
     * 获取服务器信息
     * @param columns 服务器列表需要返回的keys
     */
    public void fetchMyServers(String columns, FetchMyServersCallBack fMyCallBack) {
        EMALog.i("fetchMyServers");
        ServersManager.getInstance().fetchMyServers(act,columns,fMyCallBack);
    }

    /**
     * 连接服务器
     * @param serverId 服务器Id
     * @param roleId 角色Id
     * @param roleName 角色名
     * @param serverCallBack 回调
     */
    public void connectServer(String serverId, String roleId, String roleName, ConnectServersCallBack serverCallBack) {
        EMALog.i("connectServer");
        ServersManager.getInstance().connectServer(act,serverId,roleId,roleName,serverCallBack);
    }

    /**
     * 获取电池电量
     */
    public int getBatteryPct(){
        EMALog.i("getBatteryPct");
        // Returns the EMAUtil value unchanged.
        return EMAUtil.getBatteryPct(act);
    }

    /**
     * 重启APP
     */
    public void restartApp(){
        EMALog.i("restartApp");
        EMAUtil.restartApp(act);
    }

    /**
     * 获取 SDK 版本信息
     */
    public String getVersion(){
        EMALog.i("getVersion");
        // The version, number, status, CDN and resource version getters all read from the
        // SdkConfig singleton and need no activity.
        return SdkConfig.getInstance().getVersion();
    }

    /**
     * 获取 SDK 版本号
     */
    public String getVersionNum(){
        EMALog.i("getVersionNum");
        return SdkConfig.getInstance().getVersionNum();
    }

    /**
     * 获取 STATUS
     */
    public String getStatus(){
        EMALog.i("getStatus");
        return SdkConfig.getInstance().getStatus();
    }

    /**
     * 获取 CDN
     */
    public String getCdn(){
        EMALog.i("getCdn");
        return SdkConfig.getInstance().getCdn();
    }

    /**
     * 获取 更新文件版本号
     */
    public String getResourceVersion(){
        // Unlike the getters above, this one and those below write no log line.
        return SdkConfig.getInstance().getResourceVersion();
    }

    /**
     * 获取手机操作系统版本
     */
    public String getSystemName(){
        // getSystemName, getDeviceName, getTime and getClientIp take no activity, so they do not
        // rely on initSDK having stored one.
        return EMAUtil.getOS();
    }

    /**
     * 获取设备名称
     */
    public String getDeviceName(){
        return EMAUtil.getDeviceName();
    }

    /**
     * 获取设备ID
     */
    public String getDeviceId() {
        // getDeviceId and getOpId pass the activity stored by initSDK.
        return EMAUtil.getDEVICE_ID(act);
    }

    /**
     * 获取运营ID
     */
    public int getOpId() {
        return ResourceUtil.getOpId(act);
    }

    /**
     * 获取时间戳
     */
    public String getTime() {
        return EMAUtil.getTimestamp();
    }

    /**
     * 获取 IP
     */
    public String getClientIp() {
        return EMAUtil.getClientIp();
    }
}
