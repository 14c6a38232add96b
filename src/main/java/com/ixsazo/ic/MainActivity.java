/*
 * Bridges a Unity game to native Android services. Public methods forward work to the SDK object,
 * usually on the UI thread or a worker thread, and callbacks answer with UnitySendMessage to one
 * of two named GameObjects. init must run first because it creates mEmaSdk; until then nearly
 * every SDK-backed method silently does nothing or returns a fixed default. The activity also
 * shows a splash image and a toast layout over the Unity view until ClosebgView removes them. It
 * forwards lifecycle, activity-result and permission events to the ad SDK, the webview plugin and
 * the SDK, and reads CPU core count and maximum frequency from sysfs.
 */
package com.ixsazo.ic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;
import com.velrorex.oversea.sdk.callback.FetchMyServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchNewServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchServersCallBack;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.module.login.UserInfo;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main unity activity.
 * @see UnityPlayerActivity
 */
@SuppressLint("NewApi")
public class MainActivity extends UnityPlayerActivity {
	static private String logTag = "[Unity]";
	/**
	 * Registration and permission results go to the GameObject named by unityGameobjectInit;
	 * login, payment, server-list, share and other results go to the one named by
	 * unityGameObjectName, so a renamed Unity object must be changed here too.
	 */
	static private String unityGameobjectInit = "EmaSdkInitEntiy";
	static private String unityGameObjectName = "EmaSdkCallbackEntry";
	
	/**
	 * Static reference set in onCreate; init passes it to registerSDK, and goPermissionSetting
	 * hands it to PermissionPageUtils.
	 */
	protected static Activity mainActivity = null; ///< Activity object

	/**
	 * Stays null until the runnable posted by init runs on the UI thread, even after init itself
	 * has returned; every method that uses it checks for null first.
	 */
	private EMAOverseasSDK mEmaSdk; ///< EMA生态SDK对象

	/**
	 * Never reassigned in this class, so getChannelLabel always returns "ema".
	 */
	String mloginType = "ema";

	/**
	 * Passed as the secret argument to registerSDK in init.
	 */
	String client_secret = "YOUR_CLIENT_SECRET"; ///< Client secret for SDK init.

	/**
	 * bgView and view are overlays that onCreate adds to the Unity view; ClosebgView removes both
	 * and sets them back to null.
	 */
	ImageView bgView = null;
	View view = null;

	/** The requst code of permission. */
	public int XXPERMISSIONCODE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		// Closes the launcher activity if it is still registered, leaving this activity in its
		// place.
		LauncherActivity act = LauncherActivity.getLauncher();
		if (act != null)
			act.finish();
		com.velrorex.openadsdk.OpenAdSdk.getInstance().activateActivity(this);
		
		
		// The webview plugin receives the same saved state that this activity was created with.
		com.inception.splus.webview.WebviewPlugin.instance().onCreate(savedInstanceState);
		
		bgView = new ImageView(this);
		
		// The drawable is looked up by name at run time; if no "logo" exists, getIdentifier
		// returns 0 and setBackgroundResource(0) leaves the view without a background.
		int splash_bg = getResources().getIdentifier("logo" ,"drawable", getPackageName());
		bgView.setBackgroundResource(splash_bg);
		// Added on top of the Unity player, so the splash covers the game until ClosebgView runs.
		mUnityPlayer.addView(bgView);

		LayoutInflater layout = LayoutInflater.from(this);
		// The layout is also resolved by name, inflated without a parent, and then stacked above
		// the splash image.
		int layoutID = getResources().getIdentifier("ema_toastlayout" ,"layout", getPackageName());
		view  = layout.inflate(layoutID, null);
		mUnityPlayer.addView(view);
	}

	public void ClosebgView() {
		
		// May be called from any thread; posting to the main looper keeps the view removal on the
		// UI thread, where Android requires view changes to happen.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
            @Override
            public void run() {
				mUnityPlayer.removeView(bgView);
				mUnityPlayer.removeView(view);
				bgView = null;
				view = null;
            }
        });
	}

	/**
	 * 初始化SDK.
	 */
	@SuppressLint("NewApi")
	public void init(final int isTest, final int version) {
		// SDK creation and registration run on the UI thread, so mEmaSdk is assigned
		// asynchronously and later calls can still see null for a short time.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEmaSdk = EMAOverseasSDK.getInstance();
				mEmaSdk.setDebugMode(true);
				mEmaSdk.registerSDK(mainActivity, client_secret, isTest, version, new InitCallBack() {
					@Override
					public void didRegisterSDKSuccess() {
						UnityPlayer.UnitySendMessage(unityGameobjectInit, "didRegisterSDKSuccess","didRegisterSDKSuccess");
					}

					@Override
					public void didRegisterSDKFail(int resultCode, String error) {
						// Failures reach Unity as "code , error" text, for example "-1 , timeout".
						UnityPlayer.UnitySendMessage(unityGameobjectInit, "didRegisterSDKFail",
								resultCode + " , " + error);
					}

					@Override
					public void didLogoutSuccess() {
						UnityPlayer.UnitySendMessage(unityGameObjectName, "didLogoutSuccess", "didLogoutSuccess");
					}

					@Override
					public void didLoginSuccess(UserInfo userInfo) {
						// The success payload is account, token and type joined by commas, for
						// example "u1,abc,2".
						String content = userInfo.getAccount() + "," + userInfo.getAccessToken() + ","
								+ userInfo.getType();
						UnityPlayer.UnitySendMessage(unityGameObjectName, "sdkLoginSuccess", content);
					}

					@Override
					public void didLoginFail(int resultCode, String error) {
						UnityPlayer.UnitySendMessage(unityGameObjectName, "sdkLoginFail",
								resultCode + " , " + error);
					}

					@Override
					public void didUpgradeSuccess() {
						// Upgrade results are reported to Unity under the bind names bindSuccess
						// and bindFailed.
						UnityPlayer.UnitySendMessage(unityGameObjectName, "bindSuccess", "bindSuccess");
					}

					@Override
					public void didUpgradeFail(int code, String msg) {
						UnityPlayer.UnitySendMessage(unityGameObjectName, "bindFailed",
								code + " , " + msg);
					}
				});
			}
		});
	}

	/**
	 * 支付
	 */
	@SuppressLint("NewApi")
	public void sdkPay(final String order_id, final String server_id, final String product_id,
					   final String product_id_str, final String role_id, final String time_zone,
					   final String extend) {
		// Does nothing if init has not finished creating the SDK object.
		if (mEmaSdk != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> payParams = new HashMap<>();
					payParams.put("server_id", server_id);
					// Quantity is fixed at one, and the product_id key takes the product_id_str
					// argument.
					payParams.put("quantity", "1");
					payParams.put("product_id", product_id_str);
					payParams.put("role_id", role_id);
					// The time zone and extend are joined with a semicolon and then URL-encoded,
					// so "8" and "a b" become "8;a b" and then "8%3Ba+b".
					String custom_data = time_zone + ";" + extend;
					try {
						// If the UTF-8 encoding were unavailable, the unencoded string would be
						// sent as it is.
						custom_data = URLEncoder.encode(custom_data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					payParams.put("custom_data", custom_data);
					Log.d(logTag, "payParams " + payParams.toString());
					mEmaSdk.pay(payParams, new PayCallBack() {
						@Override
						public void didSuccess() {
							Log.d(logTag, "pay_didSuccess");
							UnityPlayer.UnitySendMessage(unityGameObjectName, "pay_didSuccess", "pay_didSuccess");
						}

						@Override
						public void didFail(int resultCode, String error) {
							Log.d(logTag, "pay_didFail " + resultCode + " , " + error);
							UnityPlayer.UnitySendMessage(unityGameObjectName, "pay_didFail",
									"resultCode" + resultCode + " " + error);
						}
					});
				}
			});
			// Logged right after posting the runnable, before the payment has run or completed.
			Log.d(logTag, "sdkPay called success.");
		}
	}
	public void adEvent(String eventName, String eventContent){
		HashMap<String, String> map = new HashMap<>();
		// eventContent must not be null; an empty string sends the event with an empty parameter
		// map.
		if(!eventContent.isEmpty()){
			try {
				JSONObject jsonObject = new JSONObject(eventContent);
				Iterator<String> keyIterator = jsonObject.keys();
				while(keyIterator.hasNext()){
					String key = keyIterator.next();
					// Each value is converted to text, so {"level":5} adds level to "5"; if the
					// JSON fails to parse, the keys added before the failure stay and the event is
					// still sent.
					String strValue = jsonObject.getString(key);
					map.put(key, strValue);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Every event is sent with all three channels enabled.
		HashMap<String, Boolean> channels = new HashMap<>();
	 	channels.put("firebase",true);
	 	channels.put("facebook",true);
	 	channels.put("appsflyer",true);
		Log.d(logTag, "adEvent " + eventName + " , " + map.toString());
		com.velrorex.openadsdk.OpenAdSdk.getInstance().adEvent(this, channels, eventName, map);
		
	}

	@SuppressLint("NewApi")
	public void login() {
		// Like switchAccout and updateUserInfo below, this only posts the SDK call to the UI
		// thread; it returns nothing to the caller.
		if (mEmaSdk != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mEmaSdk.login();
				}
			});
		}
	}

	@SuppressLint("NewApi")
	public void switchAccout() {
		if (mEmaSdk != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mEmaSdk.switchAccout();
				}
			});
		}
	}

	@SuppressLint("NewApi")
	public void updateUserInfo() {
		if (mEmaSdk != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mEmaSdk.updateUserInfo();
				}
			});
		}
	}

	/**
	 * Before init, the version getters and getCdn return an empty string.
	 */
	public String getVersion(){
		return mEmaSdk == null ? "" : mEmaSdk.getVersion();
	}
	
	public String getVersionNum(){
		return mEmaSdk == null ? "" : mEmaSdk.getVersionNum();
	}
	
	public String getResourceVersion(){
		return mEmaSdk == null ? "" : mEmaSdk.getResourceVersion();
	}
	
	public int getBatteryPct(){
		// Reports a full battery (100) when the SDK object does not exist yet.
		return mEmaSdk == null ? 100 : mEmaSdk.getBatteryPct();
	}
	
	public String getCdn(){
		return mEmaSdk == null ? "" : mEmaSdk.getCdn();
	}
	public void restartApp(){
		if (mEmaSdk != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mEmaSdk.restartApp();
				}
			});
		}
	}
	
	public void userGrade() {
		if (mEmaSdk != null) {
			// Unlike most wrappers, this calls the SDK directly on the caller's thread.
			mEmaSdk.userRating();
		}
	};

	/**
	 * 
	 * @param roleId     role id
	 * @param roleName   role name
	 * @param serverId   the server id
	 * @param serverName the server name
	 */
	public void openSupport(final String roleId, final String roleName, final String serverId, final String serverName) {
		if (mEmaSdk != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The four role and server values are passed through to the SDK without any
					// checks.
					mEmaSdk.openSupport(roleId, roleName, serverId, serverName);
				}
			});
		}
	};

	public String getChannelLabel() {
		return mloginType;
	}

	public void requestProduct() {
		if (mEmaSdk != null) {
			mEmaSdk.getProductList(new ProductListCallBack() {
				// Errors are dropped, so Unity receives no on_productlist message when the list
				// cannot be fetched.
				@Override
				public void didError(int code, String error) {
				}
				@Override
				public void didSuccess(List<String> productList) {
					JSONArray jsonarr = new JSONArray();
					for(int iter = 0; iter < productList.size(); iter++) {
						try{
							// Each entry is JSON text reduced to productId and price, so
							// {"productId":"p1","price":"$0.99","title":"x"} becomes
							// {"productId":"p1","price":"$0.99"}; an entry that fails to parse or
							// lacks either key is skipped.
							JSONObject json = new JSONObject(productList.get(iter));
							JSONObject json2 = new JSONObject();
							json2.put("productId",json.get("productId"));
							json2.put("price",json.get("price"));
							jsonarr.put(json2);
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Sent even when every entry was skipped, in which case the payload is "[]".
					UnityPlayer.UnitySendMessage(unityGameObjectName, "on_productlist", jsonarr.toString());
				}
			});
		}
	}

	public void logReport(final String logType, final String group_id, final String area_id, final String Server_ip) {
		if (mEmaSdk != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try {
						// Only group_id is URL-encoded; the other fields go in as they are.
						String custom_data = group_id;
						try {
							custom_data = URLEncoder.encode(custom_data, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						json.put("group_id", custom_data);
						json.put("area_id", area_id);
						json.put("channel_id", Integer.toString(mEmaSdk.getOpId()));
						json.put("country", mEmaSdk.getClientIp());
						json.put("devicename", mEmaSdk.getDeviceName());
						json.put("systemname", mEmaSdk.getSystemName());
						json.put("device_id", mEmaSdk.getDeviceId());
						json.put("game_ver", mEmaSdk.getVersionNum());
						json.put("Server_ip", Server_ip);
						json.put("client_ip", mEmaSdk.getClientIp());
						json.put("event_time", mEmaSdk.getTime());
					} catch (Exception e) {
						e.printStackTrace();
					}
					String jsonStr = json.toString();
					Log.d(logTag, logType + " , " + jsonStr);
					mEmaSdk.logReport(logType, jsonStr);
				}
			});
		}
	}

	public boolean isMaintain() {
		// Reports maintenance before init; afterwards it is true only when the SDK status is
		// exactly "0", so "1" gives false.
		return mEmaSdk == null ? true : mEmaSdk.getStatus().equals("0");
	}

	public void checkOpenServer() {
		// getTime runs on a worker thread; the null check is inside it, so a call made before init
		// sends nothing, as does a null time.
		ThreadUtil.runInSubThread(new Runnable() {
			@Override
			public void run() {
				if (mEmaSdk != null) {
					String serverTime = mEmaSdk.getTime();
					if (serverTime != null) {
						UnityPlayer.UnitySendMessage(unityGameObjectName, "on_checkOpenServer", serverTime);
					}
				}
			}
		});
	}

	public void deletPushData() {
		if (mEmaSdk != null) {
			mEmaSdk.deletPushData(this);
		}
	}

	public void savePushData(int pushType, String title, String message, long timeTick, int utc, int dataType) {
		if (mEmaSdk != null) {
			// The activity class name is passed as a fixed string, so it must be updated if this
			// class is renamed or moved.
			mEmaSdk.savePushData(pushType, title, message, timeTick, utc, dataType, "com.ixsazo.ic.MainActivity");
		}
	}
	public void startService() {
		if(mEmaSdk != null){
			Log.e(logTag, "startService3333");
			mEmaSdk.startService();
		}
	}
	public void closeService() {
		if(mEmaSdk != null){
			mEmaSdk.closeService();
		}
	}
	public void fetchServers(String serverId, String utc, String columns, String page_num, String limit) {
		if(mEmaSdk != null){
			// The server list, or the error as "code , error", is sent to Unity as text under the
			// success or fail message.
			mEmaSdk.fetchServers(serverId, utc, columns, page_num, limit, new FetchServersCallBack() {
				@Override
				public void didSuccess(JSONObject data) {
					Log.e(logTag, data.toString());
					UnityPlayer.UnitySendMessage(unityGameObjectName, "on_fetchServers_success", data.toString());
				}

				@Override
				public void didError(int code, String error) {
					Log.e(logTag, code + " , " + error);
					UnityPlayer.UnitySendMessage(unityGameObjectName, "on_fetchServers_fail", code + " , " + error);
				}
			});
		}
	}
	public void fetchNewServers(String columns) {
		if(mEmaSdk != null){
			// Same pattern as fetchServers, but success delivers a JSON array.
			mEmaSdk.fetchNewServers(columns, new FetchNewServersCallBack() {
				@Override
				public void didSuccess(JSONArray data) {
					Log.e(logTag, data.toString());
					UnityPlayer.UnitySendMessage(unityGameObjectName, "on_fetchNewServers_success", data.toString());
				}

				@Override
				public void didError(int code, String error) {
					Log.e(logTag, code + " , " + error);
					UnityPlayer.UnitySendMessage(unityGameObjectName, "on_fetchNewServers_fail", code + " , " + error);
				}
			});
		}
	}
	public void fetchMyServers(String columns) {
		if(mEmaSdk != null){
			// Same pattern, with its own pair of Unity message names.
			mEmaSdk.fetchMyServers(columns, new FetchMyServersCallBack() {
				@Override
				public void didSuccess(JSONArray data) {
					Log.e(logTag, data.toString());
					UnityPlayer.UnitySendMessage(unityGameObjectName, "on_fetchMyServers_success", data.toString());
				}

				@Override
				public void didError(int code, String error) {
					Log.e(logTag, code + " , " + error);
					UnityPlayer.UnitySendMessage(unityGameObjectName, "on_fetchMyServers_fail", code + " , " + error);
				}
			});
		}
	}
	public void connectServer(String serverId, String roleId, String roleName) {
		if(mEmaSdk != null){
			mEmaSdk.connectServer(serverId, roleId, roleName);
		}
	}
	public void checkGiftCode(final String giftCode, final String serverId, final String roleId) {
		if(mEmaSdk != null){
			// checkGiftCode returns its code directly, so it runs on a worker thread; the integer
			// reaches Unity as decimal text, for example "0".
			ThreadUtil.runInSubThread(new Runnable() {
				@Override
				public void run() {
					int backCode = mEmaSdk.checkGiftCode(giftCode, serverId, roleId);
					UnityPlayer.UnitySendMessage(unityGameObjectName, "on_checkGiftCode", Integer.toString(backCode));
				}
			});
		}
	}
	public void fbShare(String contentUrl){
		if(mEmaSdk != null){
			// Each of the three share outcomes (success, cancel or error) maps to its own Unity
			// message.
			mEmaSdk.shareLinkContent(contentUrl, "", new FBShareCallBack() {
				@Override
				public void didSuccess(Sharer.Result result) {
					Log.e("Facebook","Success!");
					if (result.getPostId() != null) {
						Log.e(logTag, result.getPostId());
					}
					UnityPlayer.UnitySendMessage(unityGameObjectName, "on_fbShareSuccesss","on_fbShareSuccesss");
				}

				@Override
				public void didCanel() {
					Log.e(logTag, "didCanel!");
					UnityPlayer.UnitySendMessage(unityGameObjectName, "on_fbShareCancel","on_fbShareCancel");
				}

				@Override
				public void didError(FacebookException e) {
					Log.e(logTag, "didError!" + e.toString());
					UnityPlayer.UnitySendMessage(unityGameObjectName, "on_fbShareError", e.toString());
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mEmaSdk != null) {
			// The SDK sees the result first, then the base class, then the webview plugin.
			mEmaSdk.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		com.inception.splus.webview.WebviewPlugin.instance().onActivityResult(requestCode, resultCode, data);
	}

	public void goPermissionSetting(){
		PermissionPageUtils.GetInstance(mainActivity).jumpPermissionPage();
	}

	/**
	 * Check the storage permission.
	 * 检查存储权限
	 */
	public boolean getPermission(){
		// True only when external-storage write permission is currently granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Request the storage permission.
	 * 请求权限
	 */
	public void requstePermission(){
		// If the permission is already granted, nothing is requested and Unity gets no message.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, XXPERMISSIONCODE);
			} else {
				// Below Android M, permissions cannot be requested at run time, so a missing grant
				// is reported as a rejection straight away.
				UnityPlayer.UnitySendMessage(unityGameobjectInit, "didPermissionReject", "didPermissionReject");
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(requestCode == XXPERMISSIONCODE) {
			// A grant sends didPermissionSuccess. A denial the system would still explain sends
			// didPermissionFail, and any other denial, such as one where the user chose not to be
			// asked again, sends didPermissionReject. If both arrays are empty, nothing is sent.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				UnityPlayer.UnitySendMessage(unityGameobjectInit, "didPermissionSuccess", "didPermissionSuccess");
			} else if (permissions.length > 0) {
				boolean state = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
				if(state){
					UnityPlayer.UnitySendMessage(unityGameobjectInit, "didPermissionFail", "didPermissionFail");
				}else{
					UnityPlayer.UnitySendMessage(unityGameobjectInit, "didPermissionReject", "didPermissionReject");
				}
			}
		}
		// The SDK and the base class receive every permission result, including those with other
		// request codes.
		if (mEmaSdk != null) {
			mEmaSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		if(mEmaSdk != null){
			// The SDK is torn down before the activity, and System.exit(0) then ends the whole
			// process.
			mEmaSdk.onDestroy();
		}
		super.onDestroy();
		System.exit(0);
	}

	public int getCpuCoreNum(){
        final String kCpuPossibleFilePath = "/sys/devices/system/cpu/possible";
		// Returned as is when the file cannot be opened or read.
		int result = 4;

		FileReader fileReader = null;
		BufferedReader br = null;
		try {
			fileReader = new FileReader(kCpuPossibleFilePath);
			br = new BufferedReader(fileReader);
			// The file holds a range of CPU indices such as "0-7"; the count is the upper bound
			// plus one, so "0-7" yields 8. A single-core value like "0" does not split into two
			// parts, so the default of 4 stays.
			String text = br.readLine(); // 0-(n-1)
			Log.d("getCpuCoreNum", "cpu core num str:" + text);
			String[] texts = text.split("-");
			if (texts.length == 2) {
				int first = Integer.parseInt(texts[0]);
				int second = Integer.parseInt(texts[1]);
				result = second + 1;
				Log.d("getCpuCoreNum", String.format("cpu cores[%d] - [%d]", first, second));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {

				}
			}
		}
		return result;
	}

	/**
	 * 获取CPU最高频率（单位KHZ）
	 */
	public int getMaxCpuFreq() {
		// Because a missing per-core file yields 1600000, a device whose frequency files cannot be
		// read reports 1600000, not 1024.
		int maxCpuFreq = 1024;
		int cpuNum = getCpuCoreNum();
		// The loop covers indices 0 to cpuNum-1, so a count of 8 reads cores 0 through 7. The
		// result is never below the 1024 floor.
		for(int idx = 0; idx < cpuNum; idx++) {
			int curMaxFreq = getCpuCoreFreq(idx);
			Log.d("getCpuMaxFreq", String.format("check cpu core[%d] freq:[%d]", idx, curMaxFreq));
			if(maxCpuFreq < curMaxFreq) {
				maxCpuFreq = curMaxFreq;
			}
		}

		return maxCpuFreq;
	}

	public int getCpuCoreFreq(int cpuCoreIndex) {
		int maxCpuFreq = 1600000;
		// Core index 3 reads /sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_max_freq.
		String kCpuInfoMaxFreqFilePath = String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", cpuCoreIndex);
		FileReader fileReader = null;
		BufferedReader br = null;
		try {
			fileReader = new FileReader(kCpuInfoMaxFreqFilePath);
			br = new BufferedReader(fileReader);
			String maxFrequence = br.readLine();
			// trim drops the trailing newline, so "1800000\n" parses as 1800000; a missing file or
			// a read error leaves 1600000.
			maxCpuFreq = Integer.parseInt(maxFrequence.trim());
		} catch (FileNotFoundException e) {
			maxCpuFreq = 1600000;
		} catch (IOException e) {
			maxCpuFreq = 1600000;
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return maxCpuFreq;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The ad SDK follows this activity's start and stop, while the webview plugin follows
		// resume and pause.
		com.velrorex.openadsdk.OpenAdSdk.getInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.velrorex.openadsdk.OpenAdSdk.getInstance().onStop(this);
	}

	@Override
	protected void onResume() {
     	super.onResume();
     	com.inception.splus.webview.WebviewPlugin.instance().onResume();
    }

	@Override
    protected void onPause() {
     	super.onPause();
     	com.inception.splus.webview.WebviewPlugin.instance().onPause();
    }
	
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied on every focus gain so the fullscreen state returns after a dialog or another
		// window has taken focus; KitKat is the first level with the sticky immersive flag.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Immersive sticky fullscreen with hidden navigation bar
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The webview plugin receives each configuration change after the base class has handled
		// it.
		com.inception.splus.webview.WebviewPlugin.instance().onConfigurationChanged(newConfig);
	}
}
