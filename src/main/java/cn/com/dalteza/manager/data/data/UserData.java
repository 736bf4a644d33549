/*
 * Preference class whose backing file takes its name from the runtime class's simple name, as
 * BasePreferences sets up.
 */
package cn.com.dalteza.manager.data.data;

import android.content.Context;

public class UserData extends cn.com.dalteza.manager.data.preference.BasePreferences {

    private static UserData instance;

    protected UserData(Context context) {
        super(context);
    }
}
