/*
 * Holds one video's path and length and formats that length for display.
 */
package com.example.library_video.adapter;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoItem {
    private String name;
    private String title;
    private long duration;
    private String path;
    private long date;
    private String durationText;

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDurationText() {
        // Formats milliseconds as HH:mm:ss in GMT+0 so no time-zone offset is added: 3,725,000 ms
        // gives 01:02:05, and lengths of 24 hours or more wrap. The text is cached, so a later
        // positive setDuration keeps the old text, while a length of 0 or less gives an empty
        // string.
        if (duration > 0 && TextUtils.isEmpty(durationText)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            durationText = sdf.format(duration);
        }else if (duration <= 0) {
            durationText = "";
        }

        return durationText;
    }

}
