/*
 * Same accessors, backed by a separate preferences file named userInfo.
 */
package cn.com.dalteza.manager.prefs;

public class UserInfoPrefs extends SharedPrefs {

    @Override
    protected String getPrefName() {
        return "userInfo";
    }
}
