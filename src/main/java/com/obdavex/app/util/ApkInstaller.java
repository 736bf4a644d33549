/*
 * Starts the system installer for a downloaded APK with an ACTION_VIEW intent;
 * FileProviderUtils.setIntentData fills in the intent's data and the package-archive type.
 */
package com.obdavex.app.util;

import android.content.Context;
import android.content.Intent;

import com.obdavex.app.file.FileProviderUtils;

import java.io.File;

public class ApkInstaller {

    /**
     * 打开系统安装界面安装下载好的 APK。From Android 7 the file is handed over through the app's
     * FileProvider with read permission; a missing file is ignored.
     */
    public static void install(Context context, File apkFile) {
        // isFile is false for a missing path or a directory, so neither starts anything.
        if (context == null || apkFile == null || !apkFile.isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The downloader runs on the application context, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileProviderUtils.setIntentData(context, intent, "application/vnd.android.package-archive", apkFile, false);
        context.startActivity(intent);
    }
}
