/*
 * Builds the file Uri an intent uses to hand a file to another app. On Android 7.0 and above it
 * uses a FileProvider whose authority is the package name plus ".provider" and grants read access,
 * plus write access when asked. Below that it uses a plain file Uri.
 */
package com.obdavex.app.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderUtils{

    public static Uri getFileUri(Context context, File file){
        // The file must lie in a path configured for this provider, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * 给intent设置跳转值
     *
     * @param type     文件类型
     * @param file     文件
     * @param isWriter 是否可写
     */
    public static void setIntentData(Context context, Intent intent, String type, File file, boolean isWriter){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//如果是7.0及以上
            //授予临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //设置文件可写
            if(isWriter){
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            Uri uri = getFileUri(context, file);
            intent.setDataAndType(uri, type);
        }else{
            //老版本直接使用Uri.fromFile()
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, type);
        }
    }
}
