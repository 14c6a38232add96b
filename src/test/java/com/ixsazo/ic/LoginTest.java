/*
 * Robolectric tests of login, account switch, activation, guest upgrade and the support page. They
 * drive the app through AppTestBase's run lines and check the printed unity, activity, toast and
 * dialog lines and the login saved in preferences. Steps are separated by pause, because the SDK
 * ignores a repeated login, switch or pay call within two seconds.
 */
package com.ixsazo.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsazo.host.Host;
import com.velrorex.oversea.sdk.module.login.ActivationManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.UserInfo;

import java.util.Map;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    /**
     * Reads through the same EMAUser singleton the app uses. Null means no login is saved.
     */
    private UserInfo saved() {
        return EMAUser.getInstance().getUserLoginInfo(host.main);
    }

    @Test
    public void guestLoginThroughTheLoginPageReportsBothEvents() throws Exception {
        init();
        String out = run("login");
        assertHas(out, "activity> EmaLoginActivity https://accounts.gamestudio.example/client/index?", "sign=");
        out = run("@web");
        // A guest login uses the device id as its account and type 5. The token in the callback
        // must equal the saved one.
        assertHas(out, "unity> EmaSdkCallbackEntry.sdkLoginSuccess(" + Host.DEVICE_ID + "," + saved().getAccessToken() + ",5)",
                "activity> finished EmaLoginActivity");
        boolean guest = false, success = false;
        // Both events only need to appear somewhere in the server's log reports, in any order.
        for (Map<String, String> log : host.server().logs) {
            guest |= log.get("type").equals("EMA_SDK_GUEST_LOGIN");
            success |= log.get("type").equals("EMA_SDK_LOGIN_SUCCESS");
        }
        assertTrue(guest && success);
    }

    @Test
    public void accountLoginAndWrongPassword() throws Exception {
        init();
        assertHas(run("login", "@web account=alice password=wrong"),
                "unity> EmaSdkCallbackEntry.sdkLoginFail(20001 , wrong account or password)");
        // A failed login must leave nothing saved.
        assertNull(saved());
        pause();
        assertHas(run("login", "@web account=alice password=secret"), "unity> EmaSdkCallbackEntry.sdkLoginSuccess(alice,");
        assertEquals("1", saved().getType());
    }

    @Test
    public void savedTokenIsCheckedAndFallsBackToThePage() throws Exception {
        initAndLoginAsGuest();
        pause();
        String out = run("login");
        // The second login reuses the saved token and opens no page, so no activity line is
        // printed. Once the server revokes that token, the login page opens again.
        assertHas(out, "unity> EmaSdkCallbackEntry.sdkLoginSuccess(" + Host.DEVICE_ID + ",");
        assertHasNot(out, "activity>");
        pause();
        assertHas(run("@server revoke=" + Host.DEVICE_ID, "login"), "activity> EmaLoginActivity");
    }

    @Test
    public void activationGateOnSavedLogin() throws Exception {
        initAndLoginAsGuest();
        run("@server activation=1", "init 1 120");
        // An empty, a hyphenated and a wrong code each block the login and clear the saved login.
        // A fresh guest login through the page is therefore needed before the next try.
        for (String code : new String[]{"", "BAD-1", "WRONG99"}) {
            pause();
            String out = run("login");
            assertHas(out, "dialog> Please enter the activation code");
            assertHasNot(run("@dialog ok " + code), "sdkLoginSuccess");
            assertNull(saved());
            pause();
            run("login", "@web");
        }
        pause();
        run("login");
        assertHas(run("@dialog ok ACT2024"), "toast> activated", "unity> EmaSdkCallbackEntry.sdkLoginSuccess(");
        pause();
        String out = run("login");
        assertHas(out, "unity> EmaSdkCallbackEntry.sdkLoginSuccess(");
        // Once activated, a later login succeeds without showing the dialog.
        assertHasNot(out, "dialog>");
    }

    @Test
    public void activationCodePattern() {
        ActivationManager manager = ActivationManager.getInstance();
        // Letters and digits pass; a hyphen or an empty string fails.
        assertTrue(manager.checkActivation("AB12"));
        assertFalse(manager.checkActivation("AB-12"));
        assertFalse(manager.checkActivation(""));
    }

    @Test
    public void revokedTokenIsCaughtByTheRecheck() throws Exception {
        initAndLoginAsGuest();
        // Waiting 61 simulated seconds lets the periodic token recheck run. The revoked token then
        // causes a toast, a logout and a reopened login page.
        String out = run("@server revoke=" + Host.DEVICE_ID, "@wait 61");
        assertHas(out, "toast> We detected abnormal activity on your account, please relogin.",
                "unity> EmaSdkCallbackEntry.didLogoutSuccess(didLogoutSuccess)", "activity> EmaLoginActivity");
    }

    @Test
    public void switchAccountLogsOutOnceWithinTwoSeconds() throws Exception {
        initAndLoginAsGuest();
        pause();
        String out = run("switchAccout");
        assertHas(out, "unity> EmaSdkCallbackEntry.didLogoutSuccess(didLogoutSuccess)", "activity> EmaLoginActivity");
        assertNull(saved());
        // A second switch within two seconds prints nothing at all.
        assertEquals("", run("switchAccout"));
    }

    @Test
    public void guestUpgrade() throws Exception {
        init();
        assertHas(run("updateUserInfo"), "toast> please login first!");
        run("login", "@web");
        // Closing the upgrade page reports bindFailed with the cancel message.
        assertHas(run("updateUserInfo", "@web close"), "activity> EmaLoginActivity https://accounts.gamestudio.example/server/upgrade?",
                "unity> EmaSdkCallbackEntry.bindFailed(20002 , upgrade canceled)");
        run("updateUserInfo");
        assertHas(run("@web email=guest@example.org password=pw"), "unity> EmaSdkCallbackEntry.bindSuccess(bindSuccess)");
        // After a successful upgrade the saved type is 1, so the next upgrade is refused because
        // the account is no longer a guest.
        assertEquals("1", saved().getType());
        run("updateUserInfo");
        assertHas(run("@web email=again@example.org"), "unity> EmaSdkCallbackEntry.bindFailed(20006 , account is not a guest)");
    }

    @Test
    public void supportPageNeedsALogin() throws Exception {
        init();
        assertHas(run("openSupport r1 \"Role One\" s1 \"Server One\""), "toast> please login first!");
        run("login", "@web");
        // Parameters are form-encoded, so the space in the role name shows as '+'.
        assertHas(run("openSupport r1 \"Role One\" s1 \"Server One\""),
                "activity> SupportActivity https://support.gamestudio.example/default/verify?", "role_name=Role+One", "server_id=s1");
    }
}
