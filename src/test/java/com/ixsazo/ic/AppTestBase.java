package com.ixsazo.ic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsazo.host.Host;
import com.unity3d.player.UnityPlayer;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.base.push.NotificationHelper;
import com.velrorex.oversea.sdk.base.push.NotificationUtil;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.ActivationManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.LoginManager;
import com.velrorex.oversea.sdk.module.pay.PayManager;
import com.velrorex.oversea.sdk.module.servers.ServersManager;
import com.velrorex.oversea.sdk.module.share.FBShare;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as ./run does (game server, store, launcher, MainActivity) and plays the game's
 * lines. The SDK's singletons outlive a test in Robolectric's class loader, so each test starts
 * from new ones, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final Class<?>[] SINGLETONS = {EMAManager.class, InitManager.class, LoginManager.class,
            ActivationManager.class, ServersManager.class, PayManager.class, FBShare.class, Collections.class,
            ProgressUtil.class, NotificationUtil.class, NotificationHelper.class, ResourceUtil.class,
            SdkConfig.class, EMAUser.class};

    protected Host host;

    @Before
    public void startApp() throws Exception {
        // Ends the token recheck that the last test's login left pending.
        LoginManager.getInstance().stopCheckToken();
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        UnityPlayer.takeMessages();
        host = new Host(false);
    }

    /** Runs the lines and returns all they printed, a line each. */
    protected String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            for (String printed : host.run(line)) {
                out.append(printed).append('\n');
            }
        }
        return out.toString();
    }

    protected static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue("expected <" + part + "> in:\n" + out, out.contains(part));
        }
    }

    protected static void assertHasNot(String out, String... parts) {
        for (String part : parts) {
            assertFalse("unexpected <" + part + "> in:\n" + out, out.contains(part));
        }
    }

    protected void init() throws Exception {
        assertHas(run("init 1 120"), "unity> EmaSdkInitEntiy.didRegisterSDKSuccess(didRegisterSDKSuccess)");
    }

    /** Init, then a guest login through the login page. */
    protected void initAndLoginAsGuest() throws Exception {
        init();
        assertHas(run("login", "@web"), "unity> EmaSdkCallbackEntry.sdkLoginSuccess(" + Host.DEVICE_ID + ",");
    }

    /** Lets the SDK's 2-second guard against repeated login, switch and pay calls pass. */
    protected void pause() throws Exception {
        run("@wait 2.1");
    }
}
