/*
 * Base for helper stores that read through a SharedPreferences and write through an editor handed
 * in by their owner, so the stores share the owner's file.
 */
package cn.com.dalteza.manager.data.preference.store;

import android.content.SharedPreferences;

public abstract class PreferenceHolder {
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;

    public PreferenceHolder(SharedPreferences prefs, SharedPreferences.Editor editor) {
        this.prefs = prefs;
        this.editor = editor;
    }
}
