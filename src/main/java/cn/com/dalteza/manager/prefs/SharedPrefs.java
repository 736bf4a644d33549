/*
 * Thin wrapper over one Android SharedPreferences file whose name comes from getPrefName, which
 * subclasses override to get their own file. Each put takes a fresh editor and uses commit, so the
 * call blocks until the value is stored.
 */
package cn.com.dalteza.manager.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.dalteza.manager.App;

public class SharedPrefs {

    private static SharedPrefs instance;

    static public SharedPrefs getInstance() {

        if (null == instance) {

            instance = new SharedPrefs();

        }

        return instance;

    }


    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    /**
     * getPrefName is called from this constructor, before subclass fields are set, so an override
     * must return a constant.
     */
    protected SharedPrefs() {
        prefs = App.getInstance()
                .getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
    }

    protected String getPrefName() {
        return "normal";
    }


    public void putString(String key, String value) {

        getInstance();

        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns the empty string for a missing key, so a missing key and a stored empty value look
     * the same.
     */
    public String getString(String key) {

        getInstance();

        return prefs.getString(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {

        getInstance();

        return prefs.getString(key, defaultValue);
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException.
     */
    public int getInt(String key, int defaultValue) {
        getInstance();
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        getInstance();
        return prefs.getLong(key, defaultValue);
    }

    public void putInt(String key, int value) {

        getInstance();

        editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {

        getInstance();

        editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

}
