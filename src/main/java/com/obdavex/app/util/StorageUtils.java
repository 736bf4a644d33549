package com.obdavex.app.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

public class StorageUtils {

    /**
     * 获取SDCard可用空间大小
     * @return 返回字节单位的可用存储空间
     */
    public static long getAvailableStorageSize() {
        // Bytes free on external storage, e.g. 1000 available blocks of 4096 bytes give 4096000.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 通过文件路径获取文件的格式  如 .avi .jpg
     *
     * @param path 文件的网络路径,或本地路径
     * @return 文件格式
     */
    public static String getFileExtension(String path) {
        String ext = "";
        if(TextUtils.isEmpty(path)){
            ext = "";
        }else if (path.length() > 0) {
            // Keeps the dot and takes the text after the last one in the file name: "a.b.jpg" and
            // "/v1.2/a.jpg" give ".jpg"; no dot in the name (as in "/v1.2/a"), or one only at its
            // start as in ".nomedia", gives "".
            int dotIndex = path.lastIndexOf(".");
            if (dotIndex > path.lastIndexOf("/") + 1) {
                ext = path.substring(path.lastIndexOf("."));
            }
        }
        return ext;
    }

}
