/*
 * Static helpers with two pieces of shared state: lastClickTime for one click throttle used by all
 * callers, and the lazily built image options. Cover making is a chain: generateCoverPath reads a
 * frame, filterBitmap draws it through a filter offscreen, and saveBitmap writes it; a null
 * anywhere passes through to a null result. The rest are small file, view and media store helpers.
 */
package com.example.library_video.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.example.library_video.R;
import com.example.library_video.adapter.VideoItem;
import com.example.library_video.config.CachePaths;
import com.example.library_video.filter.base.BaseFilter;
import com.example.library_video.filter.helper.FilterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AppUtils {
    /**
     * One timestamp for every caller, so a click on one button also throttles another.
     */
    private static long lastClickTime;
    private static DisplayImageOptions imageOptions;

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * True when the last accepted click was less than a second ago; that click is then ignored.
     */
    public static boolean isFastClick() {
        return isFastClick(1000L);
    }

    /**
     * Example: last accepted click at 5000 ms; a call at 5600 returns true and keeps 5000, and one
     * at 6100 returns false and stores 6100. Rejected clicks never restart the window.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Reads the device's videos from the media store, newest first, into list (a new one when
     * null). Durations are in milliseconds.
     */
    public static ArrayList<VideoItem> loadVideos(ContentResolver resolver, ArrayList<VideoItem> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // A passed list is cleared, so old entries are lost even when the query fails.
        list.clear();
        // Columns are read below by index, in the order of this projection.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.setPath(cursor.getString(0));
                item.setName(cursor.getString(1));
                item.setDuration(cursor.getLong(2));
                // DATE_ADDED is kept by the media store in seconds.
                item.setDate(cursor.getLong(3));
                list.add(item);
            }
            cursor.close();
        }
        return list;
    }

    public static String joinPath(String dir, String name) {
        return dir + File.separator + name;
    }

    /**
     * Takes the video's first frame, filters it and saves it as the cover. Returns the cover's
     * path, or null when no frame could be read.
     */
    public static String generateCoverPath(String videoPath, Context context, BaseFilter filter) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime may return null, which filterBitmap and saveBitmap pass through as
            // null.
            return saveBitmap(filterBitmap(context, retriever.getFrameAtTime(), filter));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Errors on release are only logged, so they do not replace the returned path.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the bitmap through the filter offscreen and returns the result; null gives null.
     */
    public static Bitmap filterBitmap(Context context, Bitmap bitmap, BaseFilter filter) {
        if (bitmap == null) {
            return null;
        }
        // A new FilterView is built for each bitmap.
        FilterView filterView = new FilterView(context);
        filterView.setFilter(filter);
        return filterView.processBitmap(bitmap);
    }

    /**
     * Saves the bitmap as the cover, cover.jpg in CachePaths.videoDir, and returns its path; null
     * when there is no bitmap or it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The name is fixed, so each cover overwrites the one before.
        File file = new File(CachePaths.videoDir, "cover.jpg");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An existing file is left unchanged by createNewFile; errors are only logged.
     */
    public static void createFile(String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        try {
            new File(folder, name).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setText(TextView view, String text) {
        if (view != null) {
            // Null text shows as empty, clearing what was there.
            view.setText(text == null ? "" : text);
        }
    }

    /**
     * Thumbnail options with the empty picture for a missing, loading or failed image.
     */
    public static DisplayImageOptions getImageOptions() {
        // Built on first use and shared; RGB_565 takes 2 bytes a pixel against 4 for ARGB_8888.
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.pic_community_empty)
                    .showImageOnLoading(R.drawable.pic_community_empty)
                    .showImageOnFail(R.drawable.pic_community_empty)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .build();
        }
        return imageOptions;
    }
}
