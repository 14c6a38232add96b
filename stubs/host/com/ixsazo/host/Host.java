// The host's part (stands in for the phone, the Unity engine and the user; not part of the app):
// under Robolectric it starts the game server, binds the store, launches LauncherActivity and then
// MainActivity, and plays the game's C# side one line at a time (syntax: README.md). After each
// line it runs the app until it is quiet and prints what came back.
package com.ixsazo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.widget.ShareDialog;
import com.ixsazo.ic.LauncherActivity;
import com.ixsazo.ic.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.velrorex.oversea.sdk.base.push.PollingService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class Host {
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";
    private static GameServer server;

    public final PlayStore store;
    public MainActivity main;
    private final boolean endProcess;
    private final Application app;
    public ActivityController<? extends Activity> mainController;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ServiceController<PollingService> polling;
    private final List<String> lines = new ArrayList<>();
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private int toastsSeen, logsSeen, boundSeen, unboundSeen, startIds;
    private int shareRequest = -1;

    /**
     * @param endProcess whether MainActivity finishing ends the process (its onDestroy exits), as
     *                   on a phone; tests keep the process.
     */
    public Host(boolean endProcess) throws Exception {
        this.endProcess = endProcess;
        if (server == null) {
            server = new GameServer();
            server.start();
        } else {
            server.reset();
        }
        app = RuntimeEnvironment.getApplication();
        // The device id is fixed to DEVICE_ID in this stub, unlike a phone, where Android gives
        // Settings.Secure.ANDROID_ID a value of its own for each device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // The battery is set once to a fixed 80 of 100 through a sticky broadcast, unlike a phone,
        // where the system keeps the sticky ACTION_BATTERY_CHANGED broadcast current with the real
        // charge.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        store = new PlayStore(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayStore.class.getName()), store);
        screens.add(Robolectric.buildActivity(LauncherActivity.class).setup());
        settle();
    }

    public GameServer server() {
        return server;
    }

    /** Runs one line of the game's side and returns what it printed. */
    public List<String> run(String line) throws Exception {
        lines.clear();
        List<String> words = split(line);
        if (words.isEmpty()) {
            return new ArrayList<>(lines);
        }
        String head = words.get(0);
        List<String> args = words.subList(1, words.size());
        if (head.startsWith("@")) {
            user(head.substring(1), args);
        } else {
            call(head, args);
        }
        settle();
        return new ArrayList<>(lines);
    }

    private void emit(String line) {
        System.out.println(line);
        lines.add(line);
    }

    /** Splits like a shell line: quotes group, '' is an empty word. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean inWord = false;
        char quote = 0;
        for (char c : line.trim().toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    word.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inWord = true;
            } else if (Character.isWhitespace(c)) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) {
            words.add(word.toString());
        }
        return words;
    }

    private void call(String name, List<String> args) throws Exception {
        for (Method m : MainActivity.class.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    String a = args.get(i);
                    values[i] = type == int.class ? Integer.parseInt(a) : type == long.class ? Long.parseLong(a) : a;
                }
                try {
                    Object result = m.invoke(main, values);
                    if (m.getReturnType() != void.class) {
                        emit("return> " + result);
                    }
                } catch (InvocationTargetException e) {
                    emit("error> " + e.getCause());
                }
                return;
            }
        }
        emit("error> no public method " + name + " with " + args.size() + " arguments");
    }

    /** The user's or the phone's part. */
    private void user(String what, List<String> args) throws Exception {
        switch (what) {
            case "web":
                web(args);
                break;
            case "dialog":
                dialog(args);
                break;
            case "share": {
                String result = args.isEmpty() ? "ok" : args.get(0);
                Intent data = new Intent().putExtra("post_id", "post-1").putExtra("error", "share failed: network");
                int code = result.equals("ok") ? Activity.RESULT_OK : result.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_FIRST_USER;
                shadowOf(main).callOnActivityResult(shareRequest, code, data);
                break;
            }
            case "permission": {
                ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
                String permission = request.requestedPermissions[0];
                boolean grant = args.get(0).equals("grant");
                if (grant) {
                    shadowOf(app).grantPermissions(permission);
                } else {
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, args.get(0).equals("deny"));
                }
                main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
                break;
            }
            case "wait": {
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(args.get(0)) * 1000);
                while (System.currentTimeMillis() < end) {
                    pump();
                    Thread.sleep(100);
                }
                break;
            }
            case "server":
                for (String a : args) {
                    if (a.equals("stop")) {
                        server.stop();
                    } else if (a.equals("start")) {
                        server.start();
                    } else if (a.startsWith("show")) {
                        emit("server> orders " + server.orders.values() + " my-servers " + server.myServers + " logs " + server.logs.size());
                    } else {
                        String[] kv = a.split("=", 2);
                        server.set(kv[0], kv[1]);
                    }
                }
                break;
            default:
                emit("error> unknown @" + what);
        }
    }

    /** Submits the form of the web page on screen (no fields: as a guest), or "close" clicks its close view. */
    private void web(List<String> args) throws Exception {
        Activity page = screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
        WebView webView = page == null ? null : find(page.getWindow().getDecorView(), WebView.class, null);
        if (webView == null) {
            emit("error> no web page on screen");
            return;
        }
        if (args.size() == 1 && args.get(0).equals("close")) {
            TextView close = find(page.getWindow().getDecorView(), TextView.class, "close");
            if (close == null) {
                emit("error> the page has no close view");
            } else {
                close.performClick();
            }
            return;
        }
        StringBuilder form = new StringBuilder();
        for (String a : args) {
            String[] kv = a.split("=", 2);
            form.append(form.length() > 0 ? "&" : "").append(kv[0]).append('=')
                    .append(URLEncoder.encode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        int status = conn.getResponseCode();
        String location = conn.getHeaderField("Location");
        conn.disconnect();
        if (status / 100 == 3 && location != null
                && !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location)) {
            webView.loadUrl(location);
        }
    }

    /** Types the text into the dialog on screen, then presses the button of that name. */
    private void dialog(List<String> args) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            emit("error> no dialog on screen");
            return;
        }
        View root = dialog.getWindow().getDecorView();
        if (args.size() > 1) {
            find(root, EditText.class, null).setText(args.get(1));
        }
        TextView button = find(root, TextView.class, args.get(0));
        if (button == null) {
            emit("error> no button " + args.get(0));
        } else {
            button.performClick();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE
                && (text == null || text.equalsIgnoreCase(String.valueOf(((TextView) view).getText())))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.add("web " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the app until nothing moves for a moment. */
    public void settle() throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            quiet = pump() || busy() ? 0 : quiet + 1;
            Thread.sleep(40);
        }
        report();
    }

    private static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            boolean app = name.startsWith("ema-sdk-worker") || name.startsWith("game-server")
                    || t.getClass().getName().contains("PollingThread");
            if (app && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main thread's queue and plays the phone's part; true when something happened. */
    private boolean pump() throws Exception {
        boolean moved = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        for (String m : UnityPlayer.takeMessages()) {
            lines.add(m);
            moved = true;
        }
        Intent intent;
        List<Intent> launch = new ArrayList<>();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            moved = true;
            if (PlayStore.ACTION_PURCHASE.equals(intent.getAction())) {
                continue; // the store's screen, answered below
            }
            // Started activities outside the app's own package, such as a browser page or a share
            // screen, are only printed here, and only the app's own activities are built below. A
            // phone would open the app that handles the intent instead.
            emit("activity> " + describe(intent));
            if (ShareDialog.ACTION_SHARE.equals(intent.getAction())) {
                shareRequest = shadowOf(main).getNextStartedActivityForResult().requestCode;
            } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch.add(intent);
            }
        }
        if (main != null) {
            ShadowActivity.IntentSenderRequest buy = shadowOf(main).getLastIntentSenderRequest();
            if (buy != null && seen.add(buy)) {
                moved = true;
                Object[] result = store.finishPurchase();
                emit("activity> PURCHASE " + result[2] + (((Integer) result[0]) == Activity.RESULT_OK ? " (paid)" : " (not paid)"));
                shadowOf(main).callOnActivityResult(buy.requestCode, (Integer) result[0], (Intent) result[1]);
            }
        }
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                moved = true;
                screens.remove(screen);
                screen.pause().stop().destroy();
                emit("activity> finished " + screen.get().getClass().getSimpleName());
            }
        }
        // A finishing MainActivity is paused, stopped and destroyed only when endProcess is set,
        // unlike Android, which goes on to destroy an activity after finish() is called.
        if (main != null && main.isFinishing() && seen.add(main)) {
            moved = true;
            emit("activity> finished MainActivity");
            if (endProcess) {
                mainController.pause().stop().destroy();
            }
        }
        for (Intent start : launch) {
            if (main != null && main.isFinishing()) {
                break;
            }
            Class<? extends Activity> type = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, start).setup();
            if (controller.get() instanceof MainActivity) {
                mainController = controller;
                main = (MainActivity) controller.get();
                controller.windowFocusChanged(true);
            } else {
                screens.add(controller);
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(PollingService.class.getName())) {
                continue;
            }
            moved = true;
            if (polling == null) {
                polling = Robolectric.buildService(PollingService.class, intent).create();
                emit("service> started PollingService");
            }
            polling.withIntent(intent).startCommand(0, ++startIds);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            moved = true;
            if (polling != null) {
                polling.destroy();
                polling = null;
                emit("service> stopped PollingService");
            }
        }
        if (shadowOf(app).getBoundServiceConnections().size() > boundSeen) {
            boundSeen++;
            moved = true;
            emit("service> bound the store (billing)");
        }
        return printUnbound() || moved;
    }

    /** Also run as the process ends, since MainActivity's onDestroy ends it. */
    public boolean printUnbound() {
        if (shadowOf(app).getUnboundServiceConnections().size() > unboundSeen) {
            unboundSeen++;
            emit("service> unbound the store (billing)");
            return true;
        }
        return false;
    }

    private static String describe(Intent intent) {
        String what = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
        String url = intent.getStringExtra("webUrl") != null ? intent.getStringExtra("webUrl") : intent.getDataString();
        return what.substring(what.lastIndexOf('.') + 1) + (url != null ? " " + url : "");
    }

    /** Prints what showed: toasts, the dialog on screen, notifications, and the ad and plug-in logs. */
    private void report() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            emit("toast> " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            emit("dialog> " + (texts.isEmpty() ? "(progress)" : String.join(" | ", texts)));
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (seen.add(n)) {
                Intent open = shadowOf(n.contentIntent).getSavedIntent();
                emit("notification> " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (opens " + open.getComponent().getClassName() + ")");
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.equals("OpenAdSdk") || item.tag.equals("WebviewPlugin")) {
                emit("log> " + item.tag + ": " + item.msg);
            }
        }
    }
}
