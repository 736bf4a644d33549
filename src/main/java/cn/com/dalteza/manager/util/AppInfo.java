/*
 * Reads the running app's version name, version code, label and manifest meta-data through the
 * PackageManager. Version name and code are looked up with the context held by AppEnvironment and
 * then served from the public static caches, while the label and meta-data are read again on every
 * call.
 */
package cn.com.dalteza.manager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.com.dalteza.manager.api.AppEnvironment;

public class AppInfo {
    /**
     * Null means not loaded yet; it is set only after a successful lookup, so a failed lookup or a
     * null versionName is retried on the next call.
     */
    public static String cachedVersionName;
    /**
     * -1 marks "not loaded"; any value from 0 upward counts as cached.
     */
    public static int cachedVersionCode = -1;

    /**
     * 获取当前版本名称
     */
    public static String getVersionName() {
        String verName = null;
        if (cachedVersionName != null) {
            verName = cachedVersionName;
        } else try {
            PackageInfo packageInfo = AppEnvironment.getInstance().getAppContext().getPackageManager()
                    .getPackageInfo(AppEnvironment.getInstance().getAppContext().getPackageName(), 0x00004000);
            verName = packageInfo.versionName;
            cachedVersionName = verName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 获取当前版本
     */
    public static int getVersionCode() {
        int verCode = -1;
        if (cachedVersionCode > -1) {
            verCode = cachedVersionCode;
        } else try {
            // On failure verCode stays -1, which ChannelUtil.loadSavedChannel treats as an unknown
            // version.
            PackageInfo packageInfo = AppEnvironment.getInstance().getAppContext().getPackageManager()
                    .getPackageInfo(AppEnvironment.getInstance().getAppContext().getPackageName(), 0x00004000);
            verCode = packageInfo.versionCode;
            cachedVersionCode = verCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 获取应用名称
     */
    public static String getAppName() {
        // Returns "" rather than null when there is no context or the label cannot be resolved.
        String appName = "";
        Context context = AppEnvironment.getInstance().getAppContext();
        if (context == null)
            return appName;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // labelRes is a resource id; when the label is a literal string rather than a resource
            // the id is 0, getString throws, and the catch leaves "".
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取AndroidManifest中声明的meta-data值
     */
    public static String getMetaData(Context context, String metaDataKey) {
        // Null is returned for null arguments, an unknown package, an app without a meta-data
        // bundle, or a missing key.
        if (context == null || metaDataKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai != null ? ai.metaData : null;
            // String.valueOf turns non-string values into text, so an integer meta-data value 123
            // comes back as "123".
            return bundle != null && bundle.get(metaDataKey) != null ? String.valueOf(bundle.get(metaDataKey)) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
