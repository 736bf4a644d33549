/*
 * Resolves the app's distribution channel name. resolveChannel tries the in-memory cache first.
 * Next it tries a value in the default SharedPreferences, which counts only when saved under the
 * same version code. Last it uses the name of a META-INF entry inside the installed APK, saving
 * that result with the current version code. The default is returned when all of these fail.
 */
package cn.com.dalteza.manager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    /**
     * Holds the last resolved value; an empty string from a failed lookup does not count as
     * cached.
     */
    private static String cachedChannel;
    public static String getChannel(Context context) {
        return resolveChannel(context, "normal");
    }
    public static String resolveChannel(Context context, String defaultValue) {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        cachedChannel = loadSavedChannel(context);
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        // When no entry matches this stores "", so each later call scans the APK again.
        cachedChannel = readChannelFromApk(context, "cztchannel");
        if (!TextUtils.isEmpty(cachedChannel)) {
            saveChannel(context, cachedChannel);
            return cachedChannel;
        }
        // The default is returned without being cached or saved.
        return defaultValue;

    }

    // 从APK中 META-INF/<prefix>_<渠道> 条目名读取渠道
    private static String readChannelFromApk(Context context, String prefix) {

        // sourceDir is the installed APK's path, opened here as a zip archive.
        String sourceDir = context.getApplicationInfo().sourceDir;
        String entryPrefix = "META-INF/" + prefix;
        String content = "";

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String name = entry.getName();
                // Only the first entry with the prefix is used.
                if (name.startsWith(entryPrefix)) {
                    content = name;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only the text up to the first underscore is dropped, so "META-INF/cztchannel_store_a"
        // yields "store_a". With no match content stays "", split gives one element, and "" is
        // returned.
        String[] split = content.split("_");
        if (split == null || split.length < 2) {
            return "";
        }

        return content.substring(split[0].length() + 1);
    }

    private static void saveChannel(Context context, String channel) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("cztchannel", channel);
        // The version code is stored with the channel so that loadSavedChannel ignores it after an
        // update and the APK is read again.
        edit.putInt("cztchannel_version", AppInfo.getVersionCode());
        edit.commit();
    }

    private static String loadSavedChannel(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int curVersionCode = AppInfo.getVersionCode();
        if (curVersionCode == -1) {// 获取版本号失败
            return "";
        }
        int saveVersionCode = sp.getInt("cztchannel_version", -1);
        if (saveVersionCode == -1) {// 未保存过
            return "";
        }
        if (curVersionCode != saveVersionCode) {// 版本不同
            return "";
        }
        return sp.getString("cztchannel", "");
    }

}
