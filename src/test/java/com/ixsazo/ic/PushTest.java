/*
 * Checks the SDK's local push scheduling. savePushData stores one preferences entry per coming
 * notification time under "ema_push_report", and deletPushData empties that store. The tests also
 * check that the polling service posts an entry that is due and skips an overdue one, and that the
 * notification settings screen can be opened with only an application context. A last test checks
 * that PreferencesUtils keeps several entries written within one second. secondsIntoToday and
 * storedTimes turn clock times into the arguments the commands take and read the stored times
 * back.
 */
package com.ixsazo.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.velrorex.oversea.sdk.base.push.NotificationHelper;
import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PushTest extends AppTestBase {
    /** Seconds into today at UTC+8, minus the given seconds. */
    private static long secondsIntoToday(long ago) {
        // Shifting Unix seconds by 8 hours and taking the rest modulo 86400 gives seconds since
        // midnight at UTC+8. For example, 02:00 UTC is 10:00 there, or 36000, and 60 ago gives
        // 35940. Just after that midnight the result can be negative.
        return (System.currentTimeMillis() / 1000 + 8 * 3600) % 86400 - ago;
    }

    /**
     * Reads every stored entry's "time" field and sorts them ascending, so index 0 is the earliest
     * and the last index the latest.
     */
    private List<Long> storedTimes() throws Exception {
        List<Long> times = new ArrayList<>();
        for (Object value : PreferencesUtils.getAll(host.main, "ema_push_report").values()) {
            times.add(new JSONObject(value.toString()).getLong("time"));
        }
        Collections.sort(times);
        return times;
    }

    @Test
    public void dailyAndWeeklyEntriesAtTheLocalTime() throws Exception {
        init();
        // A daily entry set to one minute ago today.
        run("savePushData 1 Daily \"Come back\" " + secondsIntoToday(60) + " 8 1");
        List<Long> daily = storedTimes();
        assertEquals(14, daily.size());
        // The first time is now minus 60 s, give or take 10 s, so today's slot counts even though
        // its time has already passed.
        assertTrue(Math.abs(daily.get(0) - (System.currentTimeMillis() / 1000 - 60)) < 10);
        // 14 entries have 13 one-day gaps, so 13 × 86400 = 1123200 s separate the first entry from
        // the last.
        assertEquals(13 * 86400L, daily.get(13) - daily.get(0));
        run("deletPushData");
        assertEquals(0, storedTimes().size());
        run("savePushData 1 Weekly Chest " + secondsIntoToday(60) + " 8 2");
        List<Long> weekly = storedTimes();
        assertEquals(2, weekly.size());
        // The weekly form gives two entries, 7 × 86400 = 604800 s apart.
        assertEquals(7 * 86400L, weekly.get(1) - weekly.get(0));
        // With 3 as the first argument the daily form still stores 14 entries.
        run("deletPushData", "savePushData 3 Daily \"Come back\" " + secondsIntoToday(60) + " 8 1");
        assertEquals(14, storedTimes().size());
    }

    @Test
    public void serviceShowsTheDueEntryAndDropsTheOverdueOne() throws Exception {
        init();
        run("savePushData 1 Daily \"Come back\" " + secondsIntoToday(60) + " 8 1",
                "savePushData 3 Old \"Too late\" " + secondsIntoToday(3600) + " 8 2");
        String out = run("startService");
        assertHas(out, "service> started PollingService", "notification> Daily: Come back (opens com.ixsazo.ic.MainActivity)");
        assertHasNot(out, "Too late");
        // The two saves stored 14 and 2 entries, 16 in all, so two are gone after the service has
        // run.
        assertEquals(14, storedTimes().size());
        assertHas(run("closeService"), "service> stopped PollingService");
    }

    @Test
    public void notificationSettingsOpenFromTheServiceContext() {
        Intent settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Robolectric only starts an activity that some ResolveInfo answers, so the settings
        // intent is registered first.
        shadowOf(host.main.getPackageManager()).addResolveInfoForIntent(settings, new ResolveInfo());
        NotificationHelper.getInstance(host.main.getApplicationContext()).openNotificationSetting();
        // An activity started from the application context is recorded on the application, which
        // is where it is looked for.
        assertEquals(settings.getAction(), shadowOf(host.main.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void storeKeepsEveryEntryWrittenInTheSameSecond() {
        // All six writes fall within one second, so entries keyed by the second alone would
        // overwrite each other and leave fewer than three per store.
        for (int i = 0; i < 3; i++) {
            PreferencesUtils.writeToPreferences(host.main, "log_test", "entry|" + i);
            PreferencesUtils.writeToPreferences(host.main, 0, "push_test", "entry " + i);
        }
        assertEquals(3, PreferencesUtils.getAll(host.main, "log_test").size());
        assertEquals(3, PreferencesUtils.getAll(host.main, "push_test").size());
    }
}
