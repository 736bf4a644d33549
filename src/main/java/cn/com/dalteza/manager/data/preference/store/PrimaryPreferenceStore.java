/*
 * Store built by Preferences over its shared prefs and editor; it adds no members of its own.
 */
package cn.com.dalteza.manager.data.preference.store;

import android.content.SharedPreferences;

public class PrimaryPreferenceStore extends PreferenceHolder {
    public PrimaryPreferenceStore(SharedPreferences prefs, SharedPreferences.Editor editor) {
        super(prefs, editor);
    }
}
