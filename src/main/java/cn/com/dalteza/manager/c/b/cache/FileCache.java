/*
 * Stores byte arrays, bitmaps and drawables as files in a directory, one file per key, and evicts
 * the least recently used files when a count or byte limit would be exceeded. Instances are kept
 * per directory and process id. A put writes the file and then registers it with
 * SizeLimitedDiskCache, which updates running totals and evicts. A get touches the file to mark it
 * recently used, reads it whole, deletes it if an expiry header has passed, and strips that
 * header. Bitmaps travel as PNG bytes and drawables as bitmaps, so every typed call ends in
 * putBytes or getBytes.
 */
package cn.com.dalteza.manager.c.b.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.com.dalteza.manager.thread.ExecutorProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FileCache {

    /**
     * Keyed by directory path plus "_" and the process id.
     */
    private static Map<String, FileCache> instances = new HashMap<>();
    private SizeLimitedDiskCache diskCache;

    // Stored values may start with a header: 13-digit save time, '-', lifetime in seconds, ' '.
    private static class CacheCodec {
        /**
         * A value without a valid header never expires. For a save time S in milliseconds and a
         * lifetime of 60, the value counts as expired once the clock passes S + 60000.
         */
        private static boolean isExpired(byte[] data) {
            String[] header = parseHeader(data);
            if (header != null && header.length == 2) {
                String saveTimeStr = header[0];
                // Leading zeros are stripped before the save time is parsed.
                while (saveTimeStr.startsWith("0")) {
                    saveTimeStr = saveTimeStr.substring(1, saveTimeStr.length());
                }
                long saveTime = Long.valueOf(saveTimeStr);
                long deleteAfter = Long.valueOf(header[1]);
                if (System.currentTimeMillis() > saveTime + deleteAfter * 1000) {
                    return true;
                }
            }
            return false;
        }

        private static byte[] stripHeader(byte[] data) {
            byte[] stripped = data;
            if (hasHeader(data)) {
                // The header length is the index of the first space plus one, so everything up to
                // and including that space is dropped.
                int headerLength = indexOf(data, ' ') + 1;
                stripped = copyRange(data, headerLength, data.length);
            }
            return stripped;
        }

        private static boolean hasHeader(byte[] data) {
            // A header needs more than 15 bytes, a '-' at index 13 after the 13-digit time, and a
            // first space after index 14 so that the lifetime has at least one digit.
            return data != null && data.length > 15 &&
                    data[13] == '-' &&
                    indexOf(data, ' ') > 14;
        }

        private static String[] parseHeader(byte[] data) {
            if (hasHeader(data)) {
                String saveTime = new String(copyRange(data, 0, 13));
                // The lifetime is the text between the '-' and the first space.
                String deleteAfter = new String(copyRange(data, 14, indexOf(data, ' ')));
                return new String[]{saveTime, deleteAfter};
            }
            return null;
        }

        private static int indexOf(byte[] data, char c) {
            // Returns the first match, or -1 when the byte does not occur.
            for (int i = 0; i < data.length; i++) {
                if (data[i] == c) {
                    return i;
                }
            }
            return -1;
        }

        private static byte[] copyRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0)
                throw new IllegalArgumentException(from + " > " + to);
            byte[] copy = new byte[newLength];
            // When the range runs past the end of the source, only the available bytes are copied
            // and the rest of the result stays zero.
            System.arraycopy(original, from, copy,
                    0, Math.min(original.length - from, newLength));
            return copy;
        }

        private static byte[] toBytes(Bitmap bmp) {
            if (bmp == null)
                return null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return outputStream.toByteArray();
        }

        private static Bitmap toBitmap(byte[] bytes) {
            // An empty array yields null; for other bytes, decoding may still return null if they
            // are not an image.
            return bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        private static Bitmap toBitmap(Drawable drawable) {
            if (drawable == null) {
                return null;
            }

            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            // A drawable that is not fully opaque keeps an alpha channel; an opaque one uses the
            // smaller 16-bit format.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

            // The bitmap is sized from the drawable's intrinsic dimensions, and the drawable is
            // drawn into its full bounds.
            Bitmap bitmap = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);

            return bitmap;
        }

        private static Drawable toDrawable(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }

            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            drawable.setTargetDensity(bitmap.getDensity());
            return new BitmapDrawable(bitmap);
        }
    }

    public static FileCache getInstance(Context appContext) {
        // The default store is the "ACache" folder in the app's cache directory.
        return getInstance(appContext, "ACache");
    }

    public static FileCache getInstance(Context appContext, String relativePath) {
        File cacheDir = new File(appContext.getCacheDir(), relativePath);
        // Limited to 50,000,000 bytes, with no practical limit on file count.
        return getInstance(cacheDir, 50 * 1000 * 1000L, Integer.MAX_VALUE);
    }

    public static FileCache getInstance(File cacheDir, long maxSize, int maxFiles) {
        // The process suffix gives each process its own instance for the same directory.
        FileCache fileCache = instances.get(cacheDir.getAbsoluteFile() + getProcessSuffix());
        if (fileCache == null) {
            fileCache = new FileCache(cacheDir, maxSize, maxFiles);
            instances.put(cacheDir.getAbsolutePath() + getProcessSuffix(), fileCache);
        }
        return fileCache;
    }

    private static String getProcessSuffix() {
        return "_" + android.os.Process.myPid();
    }

    private FileCache(File cacheDir, long maxSize, int maxFiles) {
        // Fails at once when the directory neither exists nor can be created.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        diskCache = new SizeLimitedDiskCache(cacheDir, maxSize, maxFiles);
    }

    /**
     * Any earlier contents for the key are overwritten. The file is registered with the size
     * tracker in the finally block even when the write fails, so the totals count whatever length
     * was actually written.
     */
    public void putBytes(String key, byte[] value) {
        File file = diskCache.getFileForKey(key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try { out.flush(); out.close(); }
                catch (IOException e) { e.printStackTrace(); }
            }
            diskCache.addFile(file);
        }
    }

    public byte[] getBytes(String key) {
        byte[] buf = null;
        RandomAccessFile RAFile = null;
        try {
            // Touching first refreshes the access time, so a read keeps the entry from being
            // evicted soon afterwards.
            File file = diskCache.touchFile(key);
            if (!file.exists()) return buf;
            RAFile = new RandomAccessFile(file, "r");
            // Reads the whole file into memory; the int cast caps a value at about 2 GB.
            byte[] byteArray = new byte[(int) RAFile.length()];
            RAFile.read(byteArray);
            if (!CacheCodec.isExpired(byteArray)) {
                buf = CacheCodec.stripHeader(byteArray);
            } else {
                if (RAFile !=null) {
                    try { RAFile.close(); }
                    catch (IOException e) { e.printStackTrace(); }
                }
                // An expired value is deleted by the read that finds it and reported as absent.
                remove(key);
                return buf;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (RAFile !=null) {
                try { RAFile.close(); }
                catch (IOException e) { e.printStackTrace(); }
            }
        }
        return buf;
    }

    public void putBitmap(String key, Bitmap bmp) {
        byte[] bytes = CacheCodec.toBytes(bmp);
        putBytes(key, bytes);
    }

    public Bitmap getBitmap(String key) {
        byte[] bytes = getBytes(key);
        return bytes == null ? null :  CacheCodec.toBitmap(bytes);
    }

    public void putDrawable(String key, Drawable drawable) {
        Bitmap bitmap = CacheCodec.toBitmap(drawable);
        putBitmap(key, bitmap);
    }

    public Drawable getDrawable(String key) {
        byte[] value = getBytes(key);
        if (value == null) return null;
        Bitmap bitmap = CacheCodec.toBitmap(value);
        return CacheCodec.toDrawable(bitmap);
    }

    public boolean remove(String key) {
        return diskCache.deleteKey(key);
    }

    /**
     * Tracks the files of one cache directory with their last-use times, a running byte total and
     * a file count. Before a new file is counted, it evicts the entry with the oldest time until
     * the new file fits both limits.
     */
    public class SizeLimitedDiskCache {
        protected File cacheDir;

        /**
         * The synchronized wrapper covers single calls only; iterating still needs a lock on the
         * map itself.
         */
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        private final AtomicLong cacheSize;
        private final AtomicInteger fileCount;
        private final long maxSize;
        private final int maxFileCount;

        private SizeLimitedDiskCache(File cacheDir, long sizeLimit, int countLimit) {
            this.cacheDir = cacheDir;
            this.maxSize = sizeLimit;
            this.maxFileCount = countLimit;
            cacheSize = new AtomicLong();
            fileCount = new AtomicInteger();
            // The scan runs on a background executor, so both totals stay zero until it finishes.
            scanExistingFiles();
        }

        private void scanExistingFiles() {
            ExecutorProvider.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    int size = 0;
                    int count = 0;
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // Sizes are summed into an int before being stored in the long total.
                            size += fileSize(file);
                            count += 1;
                            fileTimes.put(file, file.lastModified());
                        }
                        cacheSize.set(size);
                        fileCount.set(count);
                    }
                }
            });
        }

        private void addFile(File file) {
            int count = fileCount.get();
            int expectCount;
            int actualCount;
            // Frees file slots first: while one more file would exceed the count limit, the oldest
            // entry is evicted and both totals are lowered.
            while ((expectCount = count + 1) > maxFileCount) {
                long size = evictOldest();
                cacheSize.addAndGet(-size);
                actualCount = fileCount.addAndGet(-1);
                count = actualCount;
            }

            fileCount.addAndGet(1);

            long expectSize;
            long size = fileSize(file);
            long actualSize = cacheSize.get();
            // Then frees bytes: with a limit of 100, a total of 90 and a new file of 30, files are
            // evicted until the total plus 30 is at most 100.
            while ((expectSize = actualSize + size) > maxSize) {
                actualSize = cacheSize.addAndGet(-evictOldest());
            }
            cacheSize.addAndGet(size);

            Long currentTime = System.currentTimeMillis();
            // The new file is stamped with the current time, which makes it the most recently used
            // entry.
            file.setLastModified(currentTime);
            fileTimes.put(file, currentTime);
        }

        /**
         * A missing file is not tracked: eviction could never delete it and would free nothing.
         */
        private File touchFile(String key) {
            File file = getFileForKey(key);
            Long currentTime = System.currentTimeMillis();
            if (file.exists()) {
                file.setLastModified(currentTime);
                fileTimes.put(file, currentTime);
            }
            return file;
        }

        private File getFileForKey(String key) {
            // The file name is the decimal hashCode of the key, so keys with equal hash codes
            // share one file.
            return new File(cacheDir, "" + key.hashCode());
        }

        /**
         * A deleted file that was tracked leaves the totals with it, as an evicted one does.
         */
        private boolean deleteKey(String key) {
            File file = getFileForKey(key);
            long size = fileSize(file);
            boolean deleted = file.delete();
            if (deleted && fileTimes.remove(file) != null) {
                cacheSize.addAndGet(-size);
                fileCount.addAndGet(-1);
            }
            return deleted;
        }

        /**
         * Finds the entry with the smallest time by a linear scan and deletes its file. Returns
         * the file's length as measured before the delete, or 0 when nothing is tracked; the entry
         * is removed only if the delete succeeds.
         */
        private long evictOldest() {
            long size = 0;

            if (fileTimes.isEmpty()) return size;

            File oldestFile = null;
            Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
            // Iterating a view of a synchronized map requires holding the map's own lock.
            synchronized (fileTimes) {
                Long oldestTime = null;
                for (Map.Entry<File, Long> entry : entries) {
                    if (oldestFile == null) {
                        oldestFile = entry.getKey();
                        oldestTime = entry.getValue();
                    } else {
                        Long fileTime = entry.getValue();
                        if (fileTime < oldestTime) {
                            oldestFile = entry.getKey();
                            oldestTime = fileTime;
                        }
                    }
                }
            }
            size = fileSize(oldestFile);
            if (oldestFile.delete()) {
                fileTimes.remove(oldestFile);
            }
            return size;
        }

        private long fileSize(File file) {
            return file.length();
        }

    }

}
