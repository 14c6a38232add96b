/*
 * Covers the SDK's server calls: the paged and filtered server list, recommended servers, the
 * player's own servers, gift codes, log reports, server time and the request signature. In
 * fetchServers the words are server id, utc, columns, page and limit; empty utc and page_num give
 * the 70001 failure. "@server stop" makes connections fail, and each test that uses it restarts
 * the server in a finally block so later tests find it running. Results are checked as the Unity
 * callback lines that run returns, or as the logs the server recorded.
 */
package com.ixsazo.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class ServersTest extends AppTestBase {

    @Test
    public void serverListPagesAndFilters() throws Exception {
        init();
        // Page 1 with a limit of 2 returns s1 and s2 out of a total of 5.
        assertEquals("unity> EmaSdkCallbackEntry.on_fetchServers_success({\"code\":0,\"msg\":\"ok\",\"data\":{\"total\":5,\"page_num\":1,"
                + "\"list\":[{\"server_id\":\"s1\",\"server_name\":\"Server One\",\"status\":\"1\"},"
                + "{\"server_id\":\"s2\",\"server_name\":\"Server Two\",\"status\":\"1\"}]}})\n",
                run("fetchServers \"\" 1700000000 \"\" 1 2"));
        // Page 2 with a limit of 2 starts at item (2 - 1) × 2 = 2, so Server Three and Four come
        // back, reduced to the server_name column.
        assertHas(run("fetchServers \"\" 1700000000 server_name 2 2"), "\"list\":[{\"server_name\":\"Server Three\"},{\"server_name\":\"Server Four\"}]");
        // Filtering on s3 leaves a total of 1; an empty limit still returns that one server.
        assertHas(run("fetchServers s3 1700000000 \"\" 1 \"\""), "\"total\":1", "\"server_id\":\"s3\"");
        // A direct call with a null utc still returns the first page. Its answer arrives only
        // after "@wait 0".
        host.main.fetchServers("", null, "", "1", "2");
        assertHas(run("@wait 0"), "on_fetchServers_success({\"code\":0,\"msg\":\"ok\",\"data\":{\"total\":5,\"page_num\":1,");
        assertEquals("unity> EmaSdkCallbackEntry.on_fetchServers_fail(70001 , utc or page_num is null!)\n",
                run("fetchServers \"\" \"\" \"\" \"\" \"\""));
        assertEquals("unity> EmaSdkCallbackEntry.on_fetchNewServers_success([{\"server_id\":\"s4\"},{\"server_id\":\"s5\"}])\n",
                run("fetchNewServers server_id"));
        try {
            // A stopped server is reported as failure 70002 with the connection error's text.
            assertHas(run("@server stop", "fetchServers \"\" 1700000000 \"\" 1 2"),
                    "unity> EmaSdkCallbackEntry.on_fetchServers_fail(70002 , Connection refused)");
        } finally {
            run("@server start");
        }
    }

    @Test
    public void connectedServerIsListedAndARefusedConnectIsRetried() throws Exception {
        initAndLoginAsGuest();
        // Before any connect the account has an empty list.
        assertEquals("unity> EmaSdkCallbackEntry.on_fetchMyServers_success([])\n", run("fetchMyServers \"\""));
        run("connectServer s2 r1 \"Role One\"");
        // The listed entry joins the server's own fields with the role id and name given to
        // connectServer.
        assertEquals("unity> EmaSdkCallbackEntry.on_fetchMyServers_success([{\"server_id\":\"s2\",\"server_name\":\"Server Two\","
                + "\"status\":\"1\",\"role_id\":\"r1\",\"role_name\":\"Role One\"}])\n", run("fetchMyServers \"\""));
        // The connect is tried while the server is down, so only its later retry can reach it.
        run("@server stop", "connectServer s3 r2 Second", "@server start");
        // After the 31 s wait the retried connect has added s3, and it is listed ahead of the
        // earlier s2.
        assertHas(run("@wait 31", "fetchMyServers server_id"), "[{\"server_id\":\"s3\"},{\"server_id\":\"s2\"}]");
    }

    @Test
    public void giftCodes() throws Exception {
        init();
        // Code 310 and a toast before any login.
        assertHas(run("checkGiftCode GIFT2024 s1 r1"), "on_checkGiftCode(310)", "toast> please login first!");
        run("login", "@web");
        // The first use succeeds with 0, a second use of the same code gives 303, an unknown code
        // gives 302.
        assertHas(run("checkGiftCode GIFT2024 s1 r1"), "on_checkGiftCode(0)", "toast> gift received");
        assertHas(run("checkGiftCode GIFT2024 s1 r1"), "on_checkGiftCode(303)", "toast> gift code already used");
        assertHas(run("checkGiftCode NOPE s1 r1"), "on_checkGiftCode(302)");
        // An empty code gives 311. The toast text is matched exactly, double space included.
        assertHas(run("checkGiftCode '' s1 r1"), "on_checkGiftCode(311)", "toast> Please enter the  gift code!");
    }

    @Test
    public void logReportReachesTheServerAndA104IsKept() throws Exception {
        init();
        // Words are type, group id, a third id and server ip; the server records the request's
        // fields.
        run("logReport login g1 a1 10.0.0.1");
        Map<String, String> log = host.server().logs.get(host.server().logs.size() - 1);
        assertEquals("login", log.get("type"));
        JSONObject data = new JSONObject(log.get("data"));
        assertEquals("g1", data.getString("group_id"));
        assertEquals("10.0.0.1", data.getString("Server_ip"));
        // The channel id, game version and client ip are filled in by the SDK and not passed in
        // the command.
        assertEquals("2001", data.getString("channel_id"));
        assertEquals("120", data.getString("game_ver"));
        assertEquals("127.0.0.1", data.getString("client_ip"));
        // event_time is Unix seconds near now, within one minute.
        assertTrue(Math.abs(data.getLong("event_time") - System.currentTimeMillis() / 1000) < 60);
        // With the server answering code 104, the report is kept in the "log_report" preferences,
        // with an entry holding "kept|".
        run("@server log_code=104", "logReport kept g1 a1 10.0.0.1");
        assertTrue(PreferencesUtils.getAll(host.main, "log_report").toString().contains("kept|"));
        run("@server log_code=0", "logReport next g1 a1 10.0.0.1");
        // Once a later report is answered with code 0, the kept store is empty.
        assertEquals(0, PreferencesUtils.getAll(host.main, "log_report").size());
        EMAOverseasSDK.getInstance().logReport("empty", "");
        run("@wait 0");
        // Empty data goes out as an empty string and is not kept.
        assertEquals("", host.server().logs.get(host.server().logs.size() - 1).get("data"));
        assertEquals(0, PreferencesUtils.getAll(host.main, "log_report").size());
    }

    @Test
    public void serverTime() throws Exception {
        init();
        String out = run("checkOpenServer");
        // The pattern takes the digits inside on_checkOpenServer(...); (?s) lets .* span the
        // newlines of the other output lines.
        long time = Long.parseLong(out.replaceAll("(?s).*on_checkOpenServer\\((\\d+)\\).*", "$1"));
        assertTrue(Math.abs(time - System.currentTimeMillis() / 1000) < 60);
        try {
            // When the server cannot be reached, checkOpenServer gives no output at all.
            assertEquals("", run("@server stop", "checkOpenServer"));
        } finally {
            run("@server start");
        }
    }

    @Test
    public void signSortsKeysAndSignsMissingValuesAsEmpty() throws Exception {
        init();
        Map<String, String> params = new HashMap<>();
        params.put("c", "3");
        params.put("a", "1");
        params.put("b", null);
        // Keys go in out of order and b is null, so this one digest checks both the sorted key
        // order and b's empty value.
        assertEquals("eb5636310f7c1017e5e3be14bc8a7e59", EMAUtil.getSign(params));
    }
}
