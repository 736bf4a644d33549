/*
 * Plays the library's example flow once as a single Robolectric test, with the same shadows and
 * host as VideoLibraryJobTest but with true passed to VideoHost and no assertions, so it passes
 * unless a step throws.
 */
package com.example.library_video;

import android.content.Intent;

import com.example.library_video.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The video library's example, with Robolectric as the host and two videos on the device: a
 * caller opens VideoActivity for the pick flow, as an app would with
 * startActivityForResult(new Intent(this, VideoActivity.class).putExtra("type", (short) 2), code);
 * the user allows the permissions, picks the first video, trims it, chooses a filter and a cover
 * and finishes. Each screen is printed as it opens, then the result the caller gets.
 * Run: mvn -q test -Dtest=VideoStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.example.library_video.filter.media", shadows = {VideoHost.DeviceCodecs.class, VideoHost.DevicePlayer.class, VideoHost.DeviceFiles.class})
public class VideoStart {

    @Test
    public void start() throws Exception {
        VideoHost host = new VideoHost(true);
        // The finally block stops the host even when a step throws, so a failed run leaves nothing
        // open.
        try {
            host.addVideo("park.mp4", 1280, 720, 20000);
            // lobby.mp4 is added last. By the ordering VideoLibraryJobTest relies on, that makes
            // it the newest and first on the pick list, so pick(0) below takes the portrait 12 s
            // video rather than park.
            host.addVideo("lobby.mp4", 720, 1280, 12000);
            host.start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("type", (short) 2));
            host.allow();
            host.pick(0);
            host.trim();
            host.filter(3);
            host.cover(4);
            host.finish();
        } finally {
            host.stop();
        }
    }
}
