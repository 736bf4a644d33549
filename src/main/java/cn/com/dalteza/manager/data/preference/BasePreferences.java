/*
 * Base for preference classes. The constructor opens a private SharedPreferences file named after
 * the runtime subclass, keeps one editor for all writes, then calls init so subclasses can build
 * helpers over prefs and editor. Setters stage values on that editor and persist them with
 * saveChanges.
 */
package cn.com.dalteza.manager.data.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public abstract class BasePreferences {
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    protected BasePreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
        // init runs inside the superclass constructor, before any subclass field initialisers; a
        // subclass field given a value in its declaration would overwrite what init assigned.
        init();
    }

    protected void init() {
    }

    protected void saveChanges() {
        // apply persists asynchronously and exists from API 9; commit writes synchronously on
        // older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
