/*
 * Second store built by Preferences over the same prefs and editor; it declares no members beyond
 * its constructor.
 */
package cn.com.dalteza.manager.data.preference.store;

import android.content.SharedPreferences;

public class SecondaryPreferenceStore extends PreferenceHolder {
        public SecondaryPreferenceStore(SharedPreferences prefs, SharedPreferences.Editor editor) {
        super(prefs, editor);
    }

}
