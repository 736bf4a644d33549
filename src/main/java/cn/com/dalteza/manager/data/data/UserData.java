package cn.com.dalteza.manager.data.data;

/**
 * Its preference file would be named after this class's simple name.
 */
public class UserData extends cn.com.dalteza.manager.data.preference.BasePreferences {

    private static UserData instance;

    protected UserData() {
        super(null);
    }
}
