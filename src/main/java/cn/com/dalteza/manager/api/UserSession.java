/*
 * Keeps the logged-in user's data in memory and persists it as JSON in preference storage. When
 * memory holds nothing, getLoginInfo reloads the data lazily from stored JSON, and both isLoggedIn
 * and getGuid go through it. logout clears the stored and in-memory state and releases the
 * database helper.
 */
package cn.com.dalteza.manager.api;

import android.text.TextUtils;
import android.util.Log;

import cn.com.dalteza.manager.dao.DatabaseHelper;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.prefs.UserInfoPrefs;

import com.alibaba.fastjson.JSON;

public class UserSession {

    private static UserSession instance;

    private LoginEntityWrapper loginInfo;
    private String guid;

    public static UserSession getInstance() {
        if (instance == null) { instance = new UserSession(); }
        return instance;
    }

    /**
     * Only a non-null wrapper is written to storage; passing null clears memory but leaves the
     * stored JSON untouched.
     */
    public void setLoginInfo(LoginEntityWrapper wrapper) {
        loginInfo = wrapper;
        if (wrapper != null) {
            String json = JSON.toJSONString(wrapper);
            SharedPrefs.getInstance().putString("KEY_LOGIN_INFO", json);
        }
    }

    public LoginEntityWrapper getLoginInfo() {
        if (loginInfo == null) {
            String json = UserInfoPrefs.getInstance().getString("KEY_LOGIN_INFO");
            if (!TextUtils.isEmpty(json)) {
                loginInfo = JSON.parseObject(json, LoginEntityWrapper.class);
            }
        }
        return loginInfo;
    }

    /**
     * When login info exists, the guid is re-read from it on each call. Otherwise the last set
     * value is used, and a null guid comes back as an empty string.
     */
    public String getGuid() {
        loginInfo = getLoginInfo();
        if (loginInfo != null) {
            guid = loginInfo.getEmpGuid();
        }
        Log.i("DataManager", "44 guid:" + guid);
        return guid == null ? "" : guid;
    }

    public void setGuid(String guid) { this.guid = guid; }

    public boolean isLoggedIn() {
        return (getLoginInfo() != null);
    }

    /**
     * Storing a service time always ends the session as well.
     */
    public void saveServiceTime(long time){
        SharedPrefs.getInstance().putLong("KEY_SERVICE_TIME_INFO",time);
        logout();
    }

    public void logout() {
        if (isLoggedIn()) {
            // The stored value is blanked here because the setLoginInfo(null) call below writes
            // nothing to storage.
            SharedPrefs.getInstance().putString("KEY_LOGIN_INFO", "");
            setLoginInfo(null);
            setGuid(null);

            DatabaseHelper.releaseInstance();
        }
    }

    public String getPlaceholderToken() {
        return "";
    }

}
