/*
 * Process-wide preferences kept in the file named Preferences, storing a first-launch flag and an
 * IMEI string. init builds two store objects over the same prefs and editor, so every write goes
 * through one shared editor.
 */
package cn.com.dalteza.manager.data.preference;

import android.content.Context;

import cn.com.dalteza.manager.data.preference.store.PrimaryPreferenceStore;
import cn.com.dalteza.manager.data.preference.store.SecondaryPreferenceStore;

public class Preferences extends cn.com.dalteza.manager.data.preference.BasePreferences {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile Preferences instance = null;

    private PrimaryPreferenceStore primaryStore;
    private SecondaryPreferenceStore secondaryStore;

    private Preferences(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        primaryStore = new PrimaryPreferenceStore(prefs, editor);
        secondaryStore = new SecondaryPreferenceStore(prefs, editor);
    }

    /**
     * Only the first call's context is used; later calls ignore their argument. The base class
     * keeps the application context, so passing an Activity does not retain it.
     */
    public static Preferences getInstance(Context context) {
        if (null == instance) {
            synchronized (Preferences.class) {
                if (null == instance) {
                    instance = new Preferences(context);
                }
            }
        }
        return instance;
    }

    private static final String _key_is_first = "key_is_first";

    public void setFirstLaunch(boolean isFirst) {
        editor.putBoolean(_key_is_first, isFirst);
        saveChanges();
    }

    public boolean isFirstLaunch() {
        // Reads true until setFirstLaunch(false) has been saved.
        return prefs.getBoolean(_key_is_first, true);
    }

    private static final String _key_imei = "key_imei";

    public void setImei(String imei) {
        editor.putString(_key_imei, imei);
        saveChanges();
    }

    public String getImei() {
        // Returns the empty string when no IMEI has been saved.
        return prefs.getString(_key_imei, "");
    }
}
