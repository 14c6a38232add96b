/*
 * Public entry point of the SDK: a lazily created singleton whose methods pass each request to the
 * EMAManager singleton and return its result unchanged. registerSDK must run first, because many
 * methods check EMAManager's initialized state and silently skip the call while it is false.
 * Others forward without that check, such as the getters, the sharing, gift-code and product-list
 * calls, and the activity result and permission hooks. A skipped call returns before reaching
 * EMAManager, so a listener passed to it, such as the pay or server-fetch callback, is never
 * invoked by this class.
 */
package com.velrorex.oversea.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.velrorex.oversea.sdk.callback.ConnectServersCallBack;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;
import com.velrorex.oversea.sdk.callback.FetchMyServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchNewServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchServersCallBack;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.module.EMAManager;

import java.util.List;
import java.util.Map;

public class EMAOverseasSDK {
    private static EMAOverseasSDK emaInstance = null;

    private EMAOverseasSDK() {
    }

    /**
     * synchronized keeps concurrent first calls from creating two instances; later calls still
     * take the lock but only return the cached object.
     */
    public static synchronized EMAOverseasSDK getInstance() {
        if (emaInstance == null) {
            emaInstance = new EMAOverseasSDK();
        }
        return emaInstance;
    }

    /**
     * Has no init check, since this is the call that starts initialization; the secret, test flag,
     * version and listener go straight to EMAManager.initSDK.
     */
    public void registerSDK(Activity activity, String secret, int isTest, int version, InitCallBack callBackListener) {
        EMAManager.getInstance().initSDK(activity, secret, isTest, version, callBackListener);
    }

    public void login() {
        if (isInited()) {
            EMAManager.getInstance().login();
        }
    }

    public void switchAccout() {
        if (isInited()) {
            EMAManager.getInstance().switchAccout();
        }
    }

    public void updateUserInfo() {
        if (isInited()) {
            EMAManager.getInstance().updateUserInfo();
        }
    }

    public void openSupport(String roleId, String roleName, String serverId, String serverName) {
        EMAManager.getInstance().openSupport(roleId, roleName, serverId, serverName);
    }

    /**
     * Before initialization the method returns without touching payListener, so a caller waiting
     * on it gets no result code.
     */
    public void pay(Map<String, String> payInfoMap, PayCallBack payListener) {
        if (isInited()) {
            EMAManager.getInstance().pay(payInfoMap, payListener);
        }
    }

    public void getProductList(ProductListCallBack productListCallBack) {
        EMAManager.getInstance().getProductList(productListCallBack);
    }

    /**
     * Returns whatever EMAManager.getSkuDetail gives, with no check or filtering here.
     */
    public List<String> getSkuDetail(List<String> products) {
        return EMAManager.getInstance().getSkuDetail(products);
    }

    /**
     * The int result comes straight from EMAManager, and unlike pay this method does not check
     * initialization first.
     */
    public int checkGiftCode(String giftCode, String serverId, String roleId) {
        return EMAManager.getInstance().checkGiftCode(giftCode, serverId, roleId);
    }

    public void openMenuBar() {
        if (isInited()) {
        }
    }

    public void closeMenuBar() {
        if (isInited()) {
        }
    }

    public void userRating() {
        if (isInited()) {
            EMAManager.getInstance().userRating();
        }
    }

    public void setDebugMode(boolean open) {
        EMAManager.getInstance().setDebugMode(open);
    }

    /**
     * The one place this class reads the init state; it asks EMAManager on every call rather than
     * caching the answer.
     */
    private static boolean isInited() {
        return EMAManager.getInstance().isInited();
    }

    public void shareLinkContent(String quote, String hashtags, FBShareCallBack fbShareCallBack) {
        EMAManager.getInstance().shareLinkContent(quote, hashtags, fbShareCallBack);
    }

    public void sharePhoto(Bitmap image, String hashtags, FBShareCallBack fbShareCallBack) {
        EMAManager.getInstance().sharePhoto(image, hashtags, fbShareCallBack);
    }

    public void logReport(String eventName, String dataJson) {
        if (isInited()) {
            EMAManager.getInstance().logReport(eventName, dataJson);
        }
    }

    /**
     * All seven push values pass through in order, but only after initialization, unlike
     * startService, closeService and deletPushData, which forward unguarded.
     */
    public void savePushData(int pushType, String pushTitle, String pushContent, long startShowTime, int pushCycleTime, int dataType, String command) {
        if (isInited()) {
            EMAManager.getInstance().savePushData(pushType, pushTitle, pushContent, startShowTime, pushCycleTime, dataType, command);
        }
    }

    public void startService() {
        EMAManager.getInstance().startService();
    }

    public void closeService() {
        EMAManager.getInstance().closeService();
    }

    public void deletPushData(Activity activity) {
        EMAManager.getInstance().deletPushData(activity);
    }

    //Activity生命周期相关
    public void onResume() {
        if (isInited()) {
        }
    }

    public void onPause() {
        if (isInited()) {
        }
    }

    public void onDestroy() {
        if (isInited()) {
            EMAManager.getInstance().onDestroy();
        }
    }

    /**
     * Forwarded without the init check, so results that arrive before initialization completes
     * still reach EMAManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EMAManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EMAManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /************************************************服务器相关接口*****************************************/
    /**
     * 服务器拉取
     */
    public void fetchServers(String serverId, String utc, String columns, String page_num, String limit, FetchServersCallBack fCallBack) {
        // Paging values stay strings and pass unchanged; before initialization fCallBack is never
        // called.
        if (isInited()) {
            EMAManager.getInstance().fetchServers(serverId, utc, columns, page_num, limit, fCallBack);
        }
    }

    /**
     * 服务器 新拉取
     */
    public void fetchNewServers(String columns, FetchNewServersCallBack fetchNewServersCallBack) {
        if (isInited()) {
            EMAManager.getInstance().fetchNewServers(columns, fetchNewServersCallBack);
        }
    }

    /**
     * 服务器 我的服务器拉取
     */
    public void fetchMyServers(String columns, FetchMyServersCallBack fetchMyServersCallBack) {
        if (isInited()) {
            EMAManager.getInstance().fetchMyServers(columns, fetchMyServersCallBack);
        }
    }

    /**
     * 服务器接入
     */
    public void connectServer(String serverId, String roleId, String roleName) {
        if (isInited()) {
            // Uses the same EMAManager method as the four-argument overload with a null callback,
            // so the caller gets no completion notice.
            EMAManager.getInstance().connectServer(serverId, roleId, roleName, null);
        }
    }


    /**
     * 服务器接入(带回调)
     */
    public void connectServer(String serverId, String roleId, String roleName, ConnectServersCallBack serverCallBack) {
        if (isInited()) {
            EMAManager.getInstance().connectServer(serverId, roleId, roleName, serverCallBack);
        }
    }

    /**
     * 获取电池剩余
     */
    public int getBatteryPct() {
        // This and the getters below skip the init check; whatever they return before
        // initialization is decided in EMAManager.
        return EMAManager.getInstance().getBatteryPct();
    }

    /**
     * 重启
     */
    public void restartApp() {
        EMAManager.getInstance().restartApp();
    }


    /**
     * 获取版本信息
     */
    public String getVersion() {
        return EMAManager.getInstance().getVersion();
    }


    /**
     * 获取版本号
     */
    public String getVersionNum() {
        return EMAManager.getInstance().getVersionNum();
    }


    /**
     * 获取版本更新信息
     */
    public String getStatus() {
        return EMAManager.getInstance().getStatus();
    }

    /**
     * 获取CDN信息
     */
    public String getCdn() {
        return EMAManager.getInstance().getCdn();
    }

    /**
     * 获取资源版本
     */
    public String getResourceVersion() {
        return EMAManager.getInstance().getResourceVersion();
    }

    /**
     * 获取操作系统
     */
    public String getSystemName() {
        return EMAManager.getInstance().getSystemName();
    }

    /**
     * 获取设备名称
     */
    public String getDeviceName() {
        return EMAManager.getInstance().getDeviceName();
    }

    /**
     * 获取设备id
     */
    public String getDeviceId() {
        return EMAManager.getInstance().getDeviceId();
    }

    /**
     * 获取OpId
     */
    public int getOpId() {
        return EMAManager.getInstance().getOpId();
    }

    /**
     * 获取时间
     */
    public String getTime() {
        return EMAManager.getInstance().getTime();
    }

    /**
     * ip
     */
    public String getClientIp() {
        return EMAManager.getInstance().getClientIp();
    }
}
