/*
 * Checks the start screen and the SDK's init. The tests cover the background layout shown until
 * ClosebgView, the version and CDN values init copies from the server, the update dialog that
 * blocks init for an old version, a notice that holds back the init callback until closed, and
 * init failures. When the server refuses a connection, the failure callback arrives on the main
 * thread; a server secret that does not match also fails. "@server key=value" changes the server's
 * settings before the next init.
 */
package com.ixsazo.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import android.view.ViewGroup;

import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.callback.InitCallBack;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class StartAndInitTest extends AppTestBase {

    @Test
    public void startShowsLogoAndToastLayoutUntilClosebgView() throws Exception {
        MainActivity main = host.main;
        // The first child of the content view holds the start layout.
        ViewGroup player = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Two children until ClosebgView runs; none after.
        assertEquals(2, player.getChildCount());
        assertNotNull(main.bgView.getBackground());
        assertEquals(5894, main.getWindow().getDecorView().getSystemUiVisibility());
        run("ClosebgView");
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void initSetsTheServersValues() throws Exception {
        // Before init the four values are empty strings and isMaintain is true.
        assertEquals("return> \nreturn> \nreturn> \nreturn> \nreturn> true\n",
                run("getVersion", "getVersionNum", "getResourceVersion", "getCdn", "isMaintain"));
        init();
        assertEquals("return> 1.2.0\nreturn> 120\nreturn> 7\nreturn> https://api.gamestudio.example/cdn\nreturn> false\n",
                run("getVersion", "getVersionNum", "getResourceVersion", "getCdn", "isMaintain"));
        // With status 0 on the server, init sets maintenance mode again.
        run("@server status=0", "init 1 120");
        assertEquals("return> true\n", run("isMaintain"));
    }

    @Test
    public void oldVersionGetsTheUpdateDialogAndNoInit() throws Exception {
        // Version 99 gets the update dialog, while 120 in the other tests gets through.
        String out = run("init 1 99");
        assertHas(out, "dialog> Update | You have a new version that needs to be updated! | ok");
        assertHasNot(out, "didRegisterSDK");
        // Pressing ok opens the update page. init never finished, so the version is still null.
        assertHas(run("@dialog ok", "getVersion"), "activity> VIEW https://accounts.gamestudio.example/download", "return> null");
    }

    @Test
    public void noticeHoldsInitUntilItIsClosed() throws Exception {
        String out = run("@server open_notice=1", "init 1 120");
        assertHas(out, "dialog> close | web https://accounts.gamestudio.example/notice");
        assertHasNot(out, "didRegisterSDK");
        // Closing the notice is what lets the success callback through.
        assertHas(run("@dialog close"), "unity> EmaSdkInitEntiy.didRegisterSDKSuccess(didRegisterSDKSuccess)");
    }

    @Test
    public void initFailsWithoutTheServer() throws Exception {
        final Thread[] failedOn = {null};
        // A dynamic proxy answers every InitCallBack method and records only the thread it was
        // called on.
        InitCallBack callBack = (InitCallBack) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{InitCallBack.class},
                (proxy, method, args) -> {
                    failedOn[0] = Thread.currentThread();
                    return null;
                });
        try {
            assertHas(run("@server stop", "init 1 120"),
                    "unity> EmaSdkInitEntiy.didRegisterSDKFail(10002 , Connection refused)");
            EMAOverseasSDK.getInstance().registerSDK(host.main, "secret", 1, 120, callBack);
            run("@wait 0");
            // The failure from the network request comes back on the main thread, not on a worker
            // thread.
            assertSame(Looper.getMainLooper().getThread(), failedOn[0]);
        } finally {
            run("@server start");
        }
        // With a different secret on the server the sign check fails. The message varies, so only
        // the start of the callback is matched.
        assertHas(run("@server secret=other", "init 1 120"), "unity> EmaSdkInitEntiy.didRegisterSDKFail(10002 , ");
    }
}
