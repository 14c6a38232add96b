package com.velrorex.oversea.sdk.base.sharePreferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.module.init.InitManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Usually used to cache data
 * Use： context.getSharedPreferences
 **/
public class PreferencesUtils {
    /**
     * Appended to the time keys so that two writes in the same second (or millisecond) keep both
     * entries.
     */
    private static final AtomicLong sequence = new AtomicLong();

    /**
     * Write data,
     * Note that using different modes of Context, the data is different
     *
     * @param act  environment
     * @param data data
     */
    public static void writeToPreferences(Activity act, String preferencesName, String data) {
        SharedPreferences preferences = act.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is the current time in whole seconds and a sequence number, so two writes in the
        // same second keep both entries; for example 12345 ms gives key "12_1".
        String timekey = System.currentTimeMillis() / 1000 + "_" + sequence.incrementAndGet();
        editor.putString(timekey, data);
        // commit writes synchronously on the calling thread and returns only once the save has
        // finished.
        editor.commit();
    }
    /**
     * Write data,
     * Note that using different modes of Context, the data is different
     *
     * @param act  environment
     * @param data data
     * @param mode 访问模式,取值MODE_PRIVATE,MODE_WORLD_WRITEABLE,MODE_WORLD_READABLE
     */
    public static void writeToPreferences(Activity act,int mode, String preferencesName, String data) {
        SharedPreferences preferences = act.getSharedPreferences(preferencesName, mode);
        SharedPreferences.Editor editor = preferences.edit();
        // Unlike the overload above, this key is in milliseconds, so 12345 ms gives "12345_2"; keys
        // from the two overloads use different units and cannot be compared.
        String timekey = System.currentTimeMillis() + "_" + sequence.incrementAndGet();
        editor.putString(timekey, data);
        editor.commit();
    }

    /**
     * Save data
     *
     * @param act  environment
     * @param data data
     */
    public static void savePreferences(Activity act, String preferencesName, String key, String data) {
        SharedPreferences preferences = act.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, data);
        editor.commit();
    }

    /**
     * Read data
     *
     * @param act environment
     * @return data
     */
    public static String readFromPreferences(Activity act, String preferencesName, String key) {
        SharedPreferences preferences = act.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // A missing key yields the empty default, so an absent key and a stored empty value read
        // the same.
        return preferences.getString(key, "");
    }

    /**
     * getAll
     *
     * @param act environment
     * @return all data
     */
    public static Map<String, ?> getAll(Context act, String preferencesName) {
        SharedPreferences preferences = act.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getAll();
    }

    public static boolean hasData(Context act, String preferencesName) {
        EMALog.e("all:"+act.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getAll().toString());
            // True when the file holds at least one entry, whatever its key or value type.
            return !act.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getAll().isEmpty();
    }

    /**
     * getAll
     *
     * @param act environment
     * @param mode 访问模式,取值MODE_PRIVATE,MODE_WORLD_WRITEABLE,MODE_WORLD_READABLE
     * @return all data
     */
    public static Map<String, ?> getAll(Context act, String preferencesName,int mode) {
        SharedPreferences preferences = act.getSharedPreferences(preferencesName, mode);
        return preferences.getAll();
    }

    /**
     * getAll  using the activity held by InitManager
     *
     * @param mode 访问模式,取值MODE_PRIVATE,MODE_WORLD_WRITEABLE,MODE_WORLD_READABLE
     * @return all data
     */
    public static Map<String, ?> getAll(String preferencesName,int mode) {
        // Reads through the activity InitManager holds, so this works only after that activity has
        // been set.
        SharedPreferences preferences = InitManager.getInstance().getActivity().getSharedPreferences(preferencesName, mode);
        return preferences.getAll();
    }

    /**
     * Delete the corresponding data
     *
     * @param act environment
     * @param key location
     */
    public static void deletsPreferences(Context act, String preferencesName, String key) {
        SharedPreferences preferences = act.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removing a key that is not present leaves the file unchanged.
        editor.remove(key);
        editor.commit();
    }

}
