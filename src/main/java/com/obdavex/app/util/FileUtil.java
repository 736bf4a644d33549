/*
 * File helpers that report failure as null or false instead of throwing. getFolder and getFile
 * create what is missing, deleteFile says whether anything was removed, and getMimeType guesses
 * the type from the name.
 */
package com.obdavex.app.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

public class FileUtil {

    /**
     * 获取文件夹，不存在时创建。Returns null for an empty path or a folder that cannot be made.
     */
    public static File getFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File folder = new File(path);
        // An existing folder skips mkdirs, while a path taken by a regular file fails mkdirs and
        // gives null.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return folder;
    }

    /**
     * 获取文件夹中的文件，不存在时创建空文件。Returns null when the file cannot be created.
     */
    public static File getFile(File folder, String name) {
        if (folder == null || TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(folder, name);
        try {
            // An existing entry is returned untouched, and an IOException from createNewFile also
            // gives null.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * 删除文件；null 或不存在时什么也不做。
     */
    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * 按扩展名取 MIME 类型，如 "a.mp4" 得 "video/mp4"；未知扩展名得 "application/octet-stream"。
     */
    public static String getMimeType(File file) {
        String type = file != null ? URLConnection.guessContentTypeFromName(file.getName()) : null;
        return type != null ? type : "application/octet-stream";
    }
}
