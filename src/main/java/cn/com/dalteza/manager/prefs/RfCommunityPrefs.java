package cn.com.dalteza.manager.prefs;

/**
 * getPrefName is called from the base constructor, so this override makes the instance use the
 * "rfCommunityManager" file instead of "normal".
 */
public class RfCommunityPrefs extends SharedPrefs {

    @Override
    protected String getPrefName() {
        return "rfCommunityManager";
    }
}
