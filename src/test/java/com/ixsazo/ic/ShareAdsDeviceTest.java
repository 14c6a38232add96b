/*
 * Checks Facebook sharing, ad events, runtime permissions, device facts, rating, restart and the
 * forwarding of lifecycle calls to plugins. Requests that wait on an outside answer are settled by
 * a follow-up command: "@share ok|cancel|error" for a share and "@permission deny|never|grant" for
 * a permission. Outcomes are read from the text lines run returns, from the server's recorded logs
 * and from ShadowLog tags. adEvent, the device facts and the lifecycle checks do not need init()
 * first; the other tests call it.
 */
package com.ixsazo.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ShareAdsDeviceTest extends AppTestBase {

    @Test
    public void shareResultsComeBackThroughTheActivity() throws Exception {
        init();
        // fbShare only starts the share activity; its outcome comes from the "@share" command that
        // follows.
        assertHas(run("fbShare https://example.org/page"), "activity> SHARE https://example.org/page");
        assertHas(run("@share ok"), "unity> EmaSdkCallbackEntry.on_fbShareSuccesss(on_fbShareSuccesss)");
        run("fbShare https://example.org/page");
        assertHas(run("@share cancel"), "unity> EmaSdkCallbackEntry.on_fbShareCancel(on_fbShareCancel)");
        run("fbShare https://example.org/page");
        // The error callback carries the FacebookException's toString, class name included.
        assertHas(run("@share error"), "unity> EmaSdkCallbackEntry.on_fbShareError(com.facebook.FacebookException: share failed: network)");
        // A one-element array so the anonymous callback can store the post id.
        final String[] postId = {null};
        EMAOverseasSDK.getInstance().sharePhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "#ic", new FBShareCallBack() {
            @Override
            public void didSuccess(Sharer.Result result) {
                postId[0] = result.getPostId();
            }

            @Override
            public void didCanel() {
            }

            @Override
            public void didError(FacebookException error) {
            }
        });
        // "@wait 0" lets the photo share start before "@share ok" answers it.
        run("@wait 0", "@share ok");
        assertEquals("post-1", postId[0]);
    }

    @Test
    public void adEventsReachEveryChannel() throws Exception {
        // The JSON argument is logged as a map on each of the three channels.
        String out = run("adEvent purchase '{\"item\":\"gem\",\"count\":2}'");
        for (String channel : new String[]{"firebase", "facebook", "appsflyer"}) {
            // The order of the map's printed keys is not fixed, so either order is accepted.
            assertTrue(out.contains("log> OpenAdSdk: " + channel + " purchase {item=gem, count=2}")
                    || out.contains("log> OpenAdSdk: " + channel + " purchase {count=2, item=gem}"));
        }
        // Empty params log as an empty map.
        assertHas(run("adEvent open ''"), "log> OpenAdSdk: firebase open {}");
        // JSON that cannot be parsed still sends the event, with empty params.
        assertHas(run("adEvent broken '{\"item\":'"), "log> OpenAdSdk: appsflyer broken {}");
    }

    @Test
    public void permissionAnswers() throws Exception {
        init();
        // Before any request, getPermission returns false.
        assertEquals("return> false\n", run("getPermission"));
        run("requstePermission");
        assertHas(run("@permission deny"), "unity> EmaSdkInitEntiy.didPermissionFail(didPermissionFail)");
        run("requstePermission");
        // "never" is reported apart from a plain deny, as a reject.
        assertHas(run("@permission never"), "unity> EmaSdkInitEntiy.didPermissionReject(didPermissionReject)");
        run("requstePermission");
        assertHas(run("@permission grant"), "unity> EmaSdkInitEntiy.didPermissionSuccess(didPermissionSuccess)");
        assertEquals("return> true\n", run("getPermission"));
        boolean authLogged = false;
        // Any server log of type EMA_SDK_AUTH passes; the logs are scanned in full.
        for (Map<String, String> log : host.server().logs) {
            authLogged |= log.get("type").equals("EMA_SDK_AUTH");
        }
        assertTrue(authLogged);
        assertHas(run("goPermissionSetting"), "activity> APPLICATION_DETAILS_SETTINGS package:com.ixsazo.ic");
        // An interrupted request answers with empty arrays.
        host.main.onRequestPermissionsResult(20003, new String[0], new int[0]);
    }

    @Test
    public void deviceFacts() throws Exception {
        // 100 before init and 80 after it, as checked at the end of this test.
        assertEquals("return> 100\n", run("getBatteryPct"));
        assertEquals("return> ema\n", run("getChannelLabel"));
        int cores = 4;
        if (Files.exists(Paths.get("/sys/devices/system/cpu/possible"))) {
            // A file holding "0-7" gives 7 + 1 = 8 cores. A file that is not a range, such as "0",
            // falls back to 4, as does a missing file.
            Matcher range = Pattern.compile("(\\d+)-(\\d+)").matcher(new String(Files.readAllBytes(Paths.get("/sys/devices/system/cpu/possible"))).trim());
            cores = range.matches() ? Integer.parseInt(range.group(2)) + 1 : 4;
        }
        assertEquals(cores, host.main.getCpuCoreNum());
        // The last core has index cores - 1. Its frequency must not exceed the maximum.
        assertTrue(host.main.getMaxCpuFreq() >= host.main.getCpuCoreFreq(cores - 1));
        init();
        assertEquals("return> 80\n", run("getBatteryPct"));
    }

    @Test
    public void ratingAndRestart() throws Exception {
        init();
        assertHas(run("userGrade"), "activity> VIEW market://details?id=com.ixsazo.ic");
        // Restart starts LauncherActivity and finishes MainActivity.
        assertHas(run("restartApp"), "activity> LauncherActivity", "activity> finished MainActivity");
    }

    @Test
    public void lifecycleReachesThePlugins() throws Exception {
        // These calls were logged while the host started MainActivity, before the test body ran.
        assertTrue(ShadowLog.getLogsForTag("OpenAdSdk").toString().contains("onStart MainActivity"));
        assertTrue(ShadowLog.getLogsForTag("WebviewPlugin").toString().contains("onResume"));
        host.main.onActivityResult(5, 0, null);
        assertHas(run("@wait 0"), "log> WebviewPlugin: onActivityResult 5 0");
        // Pause then stop; both calls must reach the plugins.
        host.mainController.pause().stop();
        assertHas(run("@wait 0"), "log> WebviewPlugin: onPause", "log> OpenAdSdk: onStop MainActivity");
    }
}
