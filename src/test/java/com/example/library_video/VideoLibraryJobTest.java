/*
 * Runs VideoActivity's pick, trim, preview, cover and finish screens under Robolectric, against a
 * host that holds four videos. Each test checks what reaches the caller and what the codecs were
 * asked to cut. setUp gives every test a fresh VideoHost that adds the videos, opens the activity
 * and allows the permissions; tearDown stops it. Within a test the steps follow the screen order:
 * pick, then trim, then filter, cover or finish. Static state spans the tests:
 * FilterFactory.currentIndex is set again in setUp, while DeviceCodecs.clips (each entry a filter
 * name and a start-end range in microseconds, so a 10 s cut reads 0-10000000) and
 * PreviewState.coverPath are read as the record of what was done.
 */
package com.example.library_video;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;

import com.example.library_video.activity.VideoActivity;
import com.example.library_video.config.CachePaths;
import com.example.library_video.config.PreviewState;
import com.example.library_video.filter.helper.FilterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video library's pick flow, from VideoActivity to the result its caller gets, with
 * a video put on the device; VideoHost does the device's and the caller's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.example.library_video.filter.media", shadows = {VideoHost.DeviceCodecs.class, VideoHost.DevicePlayer.class, VideoHost.DeviceFiles.class})
public class VideoLibraryJobTest {

    private VideoHost host;

    @Before
    public void setUp() throws Exception {
        host = new VideoHost(false);
        // A filter left chosen by an earlier use of the library: the preview starts with it.
        FilterFactory.currentIndex = 2;
        // Videos are added oldest first and the pick list runs newest first, so the indexes used
        // below are 0 park (20 s, landscape), 1 short (2.4 s), 2 lobby (12 s, portrait) and 3 long
        // (40 min).
        host.addVideo("long.mp4", 1280, 720, 40 * 60000);
        host.addVideo("lobby.mp4", 720, 1280, 12000);
        host.addVideo("short.mp4", 1280, 720, 2400);
        // The newest video, first on the pick list.
        host.addVideo("park.mp4", 1280, 720, 20000);
        // The cast selects putExtra(String, short); without it an int would be stored under
        // "type", which is a different type in the Bundle.
        host.start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("type", (short) 2));
        // Permissions are allowed before any test step runs, so every test starts on the pick
        // list.
        host.allow();
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so no host is left running into the next test.
        host.stop();
    }

    @Test
    public void pickTrimAndFinishReturnTheVideoToTheCaller() throws Exception {
        host.pick(0);
        // The landscape video fills the width in its own shape, on the trim screen and the preview.
        View video = host.find(R.id.video_textureView);
        // The check uses integer division: a 1080 px wide view must be 1080 * 720 / 1280 = 607 px
        // high, with the half pixel dropped.
        assertEquals(video.getWidth() * 720 / 1280, video.getHeight());
        host.trim();
        View preview = host.find(R.id.video_preview_view);
        assertEquals(preview.getWidth() * 720 / 1280, preview.getHeight());
        host.finish();

        // -1 is Activity.RESULT_OK. resultCode stays null until the activity sets a result, which
        // the refusal test relies on.
        assertEquals(-1, (int) host.resultCode);
        Intent result = host.result;
        // Width and height come back as String extras, so a caller must read them with
        // getStringExtra; getIntExtra would give its default.
        assertEquals("1280", result.getStringExtra("videoWidth"));
        assertEquals("720", result.getStringExtra("videoHeight"));
        // 10000 ms: the trim keeps 10 s of park's 20 s, which matches the composed range of
        // 0-10000000 µs.
        assertEquals(10000, result.getLongExtra("videoDuration", 0));
        // Both outputs use fixed names in CachePaths.videoDir, and the files must really exist,
        // not just their paths.
        assertEquals(new File(CachePaths.videoDir, "ultimately_video.mp4").getPath(), result.getStringExtra("videoPath"));
        assertTrue(new File(result.getStringExtra("videoPath")).exists());
        assertEquals(new File(CachePaths.videoDir, "cover.jpg").getPath(), result.getStringExtra("videoCoverPath"));
        assertTrue(new File(result.getStringExtra("videoCoverPath")).exists());
        // Unswitched, the composed video has the filter the preview showed.
        assertEquals("FILTER_2 0-10000000", VideoHost.DeviceCodecs.clips.get(1));
    }

    @Test
    public void previewResumesWhereItPausedAppliesTheChosenFilterOnceAndKeepsTheChosenCover() throws Exception {
        host.pick(0);
        host.trim();
        // The last player created so far is taken to be the preview's, the one opened by trim.
        MediaPlayer player = host.players.get(host.players.size() - 1);
        host.idle(3000);
        // The player runs for 3 s and then stays paused through 2 s of idling. After resume it
        // must be at the position read before the pause, not further on and not back at 0.
        int position = player.getCurrentPosition();
        host.top().pause();
        host.idle(2000);
        host.top().resume();
        assertEquals(position, player.getCurrentPosition());

        // Before finish, only the trim's cut has been logged, with no filter: 100000-10100000 µs
        // is park from 0.1 s to 10.1 s. After finish there is a single FILTER_4 entry, which shows
        // that choosing filters composes nothing until the end.
        assertEquals(Arrays.asList("NONE 100000-10100000"), VideoHost.DeviceCodecs.clips);
        host.filter(3);
        // The swipe comes after filter(3), and the composed entry reads FILTER_4, so this 200 px
        // swipe steps one filter on from 3.
        host.swipe(host.find(R.id.video_preview_view), -200);
        host.cover(4);
        // Choosing a cover returns to the preview, which must be showing again.
        assertTrue(host.find(R.id.video_preview_view).isShown());
        // Frame 4 of the clip's 10 is at 4 s, the video's 4.1 s: its red is 4 * 12.
        assertEquals(48, Color.red(BitmapFactory.decodeFile(PreviewState.coverPath).getPixel(0, 0)), 2);
        // Saved before finish, so the returned extra can be checked against the chosen cover's
        // path.
        String cover = PreviewState.coverPath;
        host.finish();

        assertEquals(Arrays.asList("NONE 100000-10100000", "FILTER_4 0-10000000"), VideoHost.DeviceCodecs.clips);
        assertEquals(cover, host.result.getStringExtra("videoCoverPath"));
        // The trim screen's, the preview's and the cover screen's players are all let go.
        for (MediaPlayer each : host.players) {
            // ShadowMediaPlayer reports END after release(), so none of the three screens' players
            // may be left open.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(each).getState());
        }
    }

    @Test
    public void aVideoShorterThanThreeSecondsIsRefusedBackToThePickList() throws Exception {
        // pick(1) is short.mp4, whose 2400 ms is under the 3000 ms floor.
        host.pick(1);
        host.follow();

        // The toast says the video must be longer than 3 seconds. The pick list stays on top and
        // no result is set for the caller.
        assertEquals("视频时长要大于3秒", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top().get() instanceof VideoActivity);
        assertNull(host.resultCode);
    }

    @Test
    public void aPortraitVideoKeepsItsShapeOnTheTrimScreen() throws Exception {
        // pick(2) is lobby.mp4, 720 wide by 1280 high, so the width follows the height: a 1600 px
        // high view must be 1600 * 720 / 1280 = 900 px wide.
        host.pick(2);

        View video = host.find(R.id.video_textureView);
        assertEquals(video.getHeight() * 720 / 1280, video.getWidth());
    }

    @Test
    public void aStretchPastHalfAnHourIntoALongVideoIsClippedThere() throws Exception {
        // pick(3) is long.mp4, 40 minutes long, so 36 minutes still falls inside it.
        host.pick(3);
        // The strip scrolled to 36 minutes: the chosen 10 s start there.
        View strip = host.find(R.id.horizontalScrollView);
        // The strip's width stands for 10 s, so 36 * 60 s is reached at 2160 * width / 10 px; with
        // a 1000 px strip that is 216000 px.
        strip.scrollTo(36 * 60 * strip.getWidth() / 10, 0);
        // Lets the work queued by the scroll run before trim reads the start.
        host.idle(100);
        host.trim();

        // 2160100000 µs is 2160.1 s: the 36 minutes plus the same 0.1 s offset that park's cut
        // starts at, with the end 10 s later.
        assertEquals("NONE 2160100000-2170100000", VideoHost.DeviceCodecs.clips.get(0));
    }

    @Test
    public void aVideoThatCanNotBeOpenedEndsEachStepWithAMessage() throws Exception {
        // The device's player can't open the picked file: the trim screen says so and closes.
        ShadowMediaPlayer.addException(DataSource.toDataSource(VideoHost.path("lobby.mp4")), new IOException("unsupported"));
        // pick(2) is lobby.mp4, the source that was given the exception above. The trim screen
        // toasts that the format is unsupported and closes, leaving the pick list on top.
        host.pick(2);
        assertEquals("视频格式不支持", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top().get() instanceof VideoActivity);

        // The clip is gone from the cache before the preview composes it.
        host.pick(0);
        host.trim();
        // After trim the cut clip sits in CACHE_PATH, so the folder exists and listFiles returns
        // its files. Emptying it leaves the preview nothing to compose.
        for (File clip : new File(CachePaths.CACHE_PATH).listFiles()) {
            clip.delete();
        }
        host.tap(host.find(R.id.video_preview_finish));
        // Lets the composition run and fail before the toast and the dialog are checked.
        host.idle(100);
        // The toast says composing failed, and the latest dialog must have been dismissed rather
        // than left over the preview.
        assertEquals("视频合成失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The video is gone from the device before the trim screen cuts it.
        host.tap(host.find(R.id.video_preview_back));
        host.follow();
        // Deleting park.mp4, the picked source, after going back to the trim screen makes the cut
        // itself fail.
        new File(VideoHost.path("park.mp4")).delete();
        host.tap(host.find(R.id.video_tailor_finish));
        host.idle(100);
        // The toast says cutting failed, and once more the dialog must not stay up.
        assertEquals("视频裁剪失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
