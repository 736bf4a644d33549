/*
 * Measures and clears the app's cache folders. The internal cache is always included, and the
 * external cache only while external storage reports mounted. getTotalCacheSize sums file lengths
 * recursively through getFileSize and renders the total with formatFileSize. clearAllCache empties
 * the same folders with the recursive deleteFile. All of the real work is static, so the lazily
 * created singleton carries no state.
 */
package cn.com.dalteza.manager.util.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheManager {

    private static CacheManager instance = null;

    public static CacheManager getInstance() {

        if (instance == null) {
            instance = new CacheManager();
        }

        return instance;
    }

    /**
     * 获取缓存大小
     * <br>
     *     <b>(无SD卡划分)</b> <br/>
     *     缓存路径:  &nbsp;&nbsp;&nbsp; /data/data/packageName/cache
     *     <b>(有SD卡划分)</b> <br/>
     *     缓存路径(mounted):  &nbsp;&nbsp;&nbsp; /data/data/packageName/cache  /  /mnt/sdcard/Android/data/packageName/cache
     *     缓存路径(removed):   &nbsp;&nbsp;&nbsp; /data/data/packageName/cache
     * </p>
     */
    public static String getTotalCacheSize(Context context) {
        if (null == context) {
            return "";
        }

        long totalCacheSize = getFileSize(context.getCacheDir());
        // The external folder counts only when the state is exactly MEDIA_MOUNTED; read-only or
        // removed storage adds nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            totalCacheSize += getFileSize(context.getExternalCacheDir());
        }

        return formatFileSize(totalCacheSize);
    }

    /**
     * 清空缓存
     * <br>
     *     <b>(无SD卡划分)</b> <br/>
     *     缓存路径:  &nbsp;&nbsp;&nbsp; /data/data/packageName/cache
     *     <b>(有SD卡划分)</b> <br/>
     *     缓存路径(mounted):  &nbsp;&nbsp;&nbsp; /data/data/packageName/cache  /  /mnt/sdcard/Android/data/packageName/cache
     *     缓存路径(removed):   &nbsp;&nbsp;&nbsp; /data/data/packageName/cache
     * </p>
     */
    public static void clearAllCache(Context context) {
        if (null == context) {
            return;
        }

        // Removes the contents, but both cache folders themselves remain, because deleteFile keeps
        // the folder it is first given.
        deleteFile(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteFile(context.getExternalCacheDir());
        }
    }


    /**
     * 删除指定文件
     */
    private static boolean deleteFile(File file) {
        if (null == file) {
            return false;
        }

        boolean result = false;

        // Children are deleted depth-first. result turns false and the loop stops at the first
        // child that cannot be removed, leaving the later children in place. An empty folder
        // returns true.
        if (file.isDirectory()) {
            String[] resultList = file.list();
            boolean deleted = false;
            result = true;
            for (int i = 0; i < resultList.length; i++) {
                File child = new File(file, resultList[i]);
                // An emptied subfolder goes too; the folder given by the caller stays.
                deleted = deleteFile(child) && (!child.exists() || child.delete());
                if (!deleted) {
                    result = false;
                    break;
                }
            }
        } else {
            // A plain file passed in is deleted outright, and the success of that delete is the
            // result.
            result = file.delete();
        }

        return result;
    }


    /**
     * 获取指定文件/文件夹大小
     */
    public static long getFileSize(File f) {
        long size = 0;
        try {
            // When f is null, a plain file or a folder that cannot be listed, the null listing
            // throws. The exception is caught and the partial sum is returned, which is 0 at the
            // top level. Only file lengths are added; folder entries add nothing themselves.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * 转换文件大小
     */
    public static String formatFileSize(double fileS) {
        double mKb = 1024;
        double mMb = mKb * 1024;
        double mGb = mMb * 1024;
        double mTb = mGb * 1024;

        String fileSizeString = "0K";

        // Below 1024 bytes, including 0, the text is "0K", with no B.
        if (fileS < mKb) {
            return fileSizeString;
        } else if (fileS < mMb) {
            // Each tier divides once and rounds half up to two places. 1536 bytes gives 1.5, shown
            // as "1.50KB"; 1048576 bytes is already past the KB tier and shows "1.00MB".
            fileSizeString = new BigDecimal(Double.toString(fileS / mKb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        } else if (fileS < mGb) {
            fileSizeString = new BigDecimal(Double.toString(fileS / mMb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        } else if (fileS < mTb) {
            fileSizeString = new BigDecimal(Double.toString(fileS / mGb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        } else {
            fileSizeString = new BigDecimal(fileS / mTb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
        }
        return fileSizeString;
    }
}
