package com.velrorex.oversea.sdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Finds the app's resources by name, and reads the game and operator ids from the manifest's
 * meta-data (EMA_GAME_ID, EMA_OP_ID).
 */
public class ResourceUtil {
    private static ResourceUtil instance;
    private Context mContext;

    private ResourceUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ResourceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceUtil(context);
        }
        return instance;
    }

    /**
     * Returns 0 when no resource of that name and type exists.
     */
    public int getIdentifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getGameId(Context context) {
        return getMetaInt(context, "EMA_GAME_ID");
    }

    public static int getOpId(Context context) {
        return getMetaInt(context, "EMA_OP_ID");
    }

    /**
     * Returns 0 when the meta-data is missing.
     */
    private static int getMetaInt(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
