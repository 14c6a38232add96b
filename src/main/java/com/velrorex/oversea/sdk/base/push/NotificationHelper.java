package com.velrorex.oversea.sdk.base.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.velrorex.oversea.sdk.base.EMALog;

/**
 * Posts notifications on one shared channel. It wraps the Context given on first use, and later
 * Contexts are ignored.
 */
public class NotificationHelper extends ContextWrapper {
    public static final String CHANNEL_ID = "default";
    private static final String CHANNEL_NAME = "Default Channel";
    private static final String CHANNEL_DESCRIPTION = "this is default channel!";
    private static NotificationHelper mNotificationHelper;

    /**
     * Not synchronized; the first caller's Context becomes the base for all later calls.
     */
    public static NotificationHelper getInstance(Context base) {
        if (mNotificationHelper == null) {
            mNotificationHelper = new NotificationHelper(base);
        }
        return mNotificationHelper;
    }

    private NotificationManager mNotificationManager;
    private NotificationChannel mNotificationChannel;

    /**
     * Initializes members and registers the default notification channel.
     *
     * @param base application context
     */
    private NotificationHelper(Context base) {
        super(base);
        // Channels exist only from Android O onward. Registering the same ID again just updates
        // the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationChannel.setDescription(CHANNEL_DESCRIPTION);
            getNotificationManager().createNotificationChannel(mNotificationChannel);
        }
    }

    /**
     * Gets a notification builder with the given title and content. The notification will automatically be
     * dismissed once it is tapped. Tapping the notification will open the activity named by className.
     *
     * @param className   class name of the activity to open
     * @param title       notification title
     * @param content     notification content
     * @return the notification builder, or null if the class is not found
     */
    public Notification.Builder getNotification(Context context, String className, String title, String content) {
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel replaces per-notification priority, so priority is only
            // set on the older path.
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        Class<?> c = null;
        try {
            c = Class.forName(className);
        } catch (Exception e) {
            EMALog.e("ClassNotFoundException,ignore it,catched");
        }

        if (c == null) {
            builder = null;
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Targets the given class in this package, opened as a launcher entry with
            // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED so an existing task is brought forward.
            intent.setComponent(new ComponentName(this, c));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // Request code and flags are both 0, so notifications opening the same class share one
            // PendingIntent.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
            builder.setContentIntent(pIntent);
            builder.setContentTitle(title);
            builder.setContentText(content);
            // The icon is looked up by the resource name app_icon in the caller's package. If none
            // exists, the ID is 0.
            builder.setSmallIcon(context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName()));
            builder.setFullScreenIntent(null, true);
            builder.setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lock-screen visibility is only available from Lollipop onward.
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
        }
        return builder;
    }

    /**
     * Send a notification.
     *
     * @param id      The ID of the notification
     * @param builder The notification builder
     */
    public void notify(int id, Notification.Builder builder) {
        if (getNotificationManager() != null) {
            getNotificationManager().notify(id, builder.build());
        }
    }

    public void openNotificationSetting() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        // The wrapped Context is usually not an activity, so the screen opens in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the settings screen only when some activity resolves it, avoiding
        // ActivityNotFoundException on devices without it.
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(intent);
        }
    }

    /**
     * Before KitKat the state is not queried and true is always returned.
     */
    public boolean getNotificationsEnabled(Activity activity) {
        boolean isOpened = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
            isOpened = manager.areNotificationsEnabled();
        }
        return isOpened;
    }

    /**
     * Get the notification manager.
     * <p>
     * Utility method as this helper works with it a lot.
     *
     * @return The system service NotificationManager
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }
}
