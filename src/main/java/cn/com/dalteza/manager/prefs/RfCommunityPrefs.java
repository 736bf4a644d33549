/*
 * Stores, in the rfCommunityManager preferences file, the last chosen department JSON for each
 * mobile number.
 */
package cn.com.dalteza.manager.prefs;

public class RfCommunityPrefs extends SharedPrefs {

    private static RfCommunityPrefs instance;

    public static RfCommunityPrefs getInstance() {
        if (null == instance) {
            instance = new RfCommunityPrefs();
        }
        return instance;
    }

    @Override
    protected String getPrefName() {
        return "rfCommunityManager";
    }

    /**
     * 保存该手机号上一次选择的部门(JSON)
     */
    public void saveDepartment(String mobile, String json) {
        // For example, mobile 123 gives the key key_department_123, and a null mobile becomes
        // key_department_null.
        putString("key_department_" + mobile, json);
    }

    /**
     * 该手机号上一次选择的部门(JSON), 没有时为空串
     */
    public String getDepartment(String mobile) {
        return getString("key_department_" + mobile);
    }
}
