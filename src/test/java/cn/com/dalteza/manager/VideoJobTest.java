/*
 * Tests how the business screen's native module starts VideoShootActivity and VideoPlayActivity
 * and how their results reach the JS callback, which the test replaces by answers::add so each
 * call appends its arguments as one array. setUp registers a back camera at id 0 and a front one
 * at id 1, sets the microphone checker's sample rate and feeds silent audio; tearDown restores the
 * rate. A shoot run goes: permission request, answerPermissions, follow to the shoot screen,
 * openCamera to bring up the preview, hold the button, feed the encoder, release, then
 * returnResult hands the result to the business screen. Play runs follow to VideoPlayActivity and
 * play the MediaPlayer's part through prepared.
 */
package cn.com.dalteza.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.library_video.widget.CameraView;
import com.obdavex.app.dao.DownloadDao;
import com.obdavex.app.download.DownloadManager;
import com.obdavex.app.service.DownloadSerivce;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import cn.com.dalteza.manager.api.StoragePaths;
import cn.com.dalteza.manager.c.audio.MicrophoneChecker;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.nativehelper.NativeHelperModule;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.video.MyVideoView;
import cn.com.dalteza.manager.video.VideoPlayActivity;
import cn.com.dalteza.manager.video.VideoShootActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a video for JS (VideoShootActivity) and playing one (VideoPlayActivity), from
 * the React Native calls of NativeHelperModule on the business screen.
 *
 * The device parts Robolectric can't run are played by the test where noted: the GL thread
 * (GLSurfaceView gets no surface, so the test calls the preview's renderer), the encoder's input
 * surface and the frames the GPU would draw into it, the first frame MediaMetadataRetriever reads
 * from the file, and the MediaPlayer saying "prepared".
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest extends AppHost.Job {

    private Activity app;
    /**
     * Set by openBusinessScreen; answerPermissions and returnResult deliver results to it, so a
     * test must open the business screen before calling them.
     */
    private UserServiceActivity screen;
    /**
     * Arguments of each JS callback invocation in order, so index 0 is the first shootVideo
     * answer, index 1 the second.
     */
    private final List<Object[]> answers = new ArrayList<>();

    /** The device's camera refuses to open without the camera permission, as Android's does. */
    @Implements(Camera.class)
    public static class PermissionCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Checked on every open, so revoking CAMERA after the permission dialog still makes
            // the next open throw; with it granted the stock shadow's open runs.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    @Before
    public void setUp() throws Exception {
        host.runService(DownloadSerivce.class);
        // Ids matter: the front camera is registered at id 1, which equals CAMERA_FACING_FRONT, so
        // the switch test can compare the last opened id with that constant.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Robolectric's AudioRecord gives 44.1 kHz stereo a buffer of no whole frames; 48 kHz works.
        MicrophoneChecker.sampleRate = 48000;
        // The microphone: silence in real time (Robolectric's returns nothing at once, so the
        // recorder's audio thread would spin).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read blocks 20 ms and reports the whole request as filled, so the
                // recorder's audio thread advances at about real-time pace.
                LockSupport.parkNanos(20000000L);
                return size;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // sampleRate is static and outlives the test, so it is put back to 44100 for whatever runs
        // next.
        MicrophoneChecker.sampleRate = 44100;
    }

    /** Logs in and opens the business screen; returns its native module, as JS calls it. */
    private NativeHelperModule openBusinessScreen() throws Exception {
        UserServiceActivity.startWithType(host.login("13900139000", "Ln123456"), "1");
        screen = (UserServiceActivity) host.follow();
        // The activity's private delegate holds the created native modules; the first
        // NativeHelperModule found is the one JS would call, and a missing module fails the test
        // instead of returning null.
        Object delegate = ReflectionHelpers.getField(screen, "delegate");
        for (Object module : (List<?>) ReflectionHelpers.getField(delegate, "nativeModules")) {
            if (module instanceof NativeHelperModule) {
                return (NativeHelperModule) module;
            }
        }
        throw new AssertionError("no NativeHelperModule");
    }

    /** Answers the system's permission request: the user allows or denies all of it. */
    private void answerPermissions(boolean allow) {
        // The permission request shows up as a started activity; its names must include both
        // camera and audio.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertTrue(Arrays.asList(names).containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        // A new int array is all zeros, which is PERMISSION_GRANTED, so the allow path only needs
        // to grant the permissions in the shadow; the deny path fills every slot with
        // PERMISSION_DENIED.
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Delivered as the activity result of the request intent, then idled 100 ms for the
        // screen's callback to run.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        host.idle(100);
    }

    /** The shoot screen, with the preview's surface come up (the GL thread's call). */
    private CameraView openCamera(VideoShootActivity shoot) {
        CameraView preview = shoot.findViewById(R.id.video_camera_view);
        // The renderer callbacks get null GL arguments and a 1080 by 1920 size; the idle lets the
        // camera open and the preview start.
        preview.onSurfaceCreated(null, null);
        preview.onSurfaceChanged(null, 1080, 1920);
        host.idle(100);
        return preview;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant and metaState is 0; each call sends one
        // separate single-pointer event.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Holds the record button until the recorder runs; returns the recorder. */
    private Object startRecording(VideoShootActivity shoot, CameraView preview) throws Exception {
        // Only ACTION_DOWN is sent; the test's later ACTION_UP ends the recording. The recorder
        // field is read by reflection and stays null until recording starts, hence the wait.
        touch(shoot.findViewById(R.id.rb_start), MotionEvent.ACTION_DOWN, 10, 10);
        host.idle(600);
        assertTrue(host.waitFor(() -> ReflectionHelpers.getField(preview, "recorder") != null));
        return ReflectionHelpers.getField(preview, "recorder");
    }

    /** Gives the shoot screen's result back to the business screen, as Android does on finish. */
    private void returnResult(VideoShootActivity shoot) throws Exception {
        // Finishing is polled because the shoot screen finishes some time after the button is
        // released; its own intent serves as the request intent of the delivered result.
        assertTrue(host.waitFor(shoot::isFinishing));
        shadowOf(screen).receiveResult(shoot.getIntent(), shadowOf(shoot).getResultCode(), shadowOf(shoot).getResultIntent());
    }

    private static void queue(MediaCodec encoder, byte[] data, int flags) {
        // The timeout is 10000 microseconds; the bytes go into the buffer at the returned index
        // and are queued with offset 0, presentation time 0 and the given flags.
        int index = encoder.dequeueInputBuffer(10000);
        encoder.getInputBuffer(index).put(data);
        encoder.queueInputBuffer(index, 0, data.length, 0, flags);
    }

    @Test
    public void recordedVideoAndItsThumbnailReachJs() throws Exception {
        NativeHelperModule rn = openBusinessScreen();
        rn.shootVideo(answers::add);
        host.idle(100);
        answerPermissions(true);
        VideoShootActivity shoot = (VideoShootActivity) host.follow();
        CameraView preview = openCamera(shoot);
        // The camera is reached through the preview's cameraManager field.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "cameraManager"), "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        // Tap to focus: the marker turns green when the camera says it focused.
        touch(preview, MotionEvent.ACTION_DOWN, 300, 400);
        touch(preview, MotionEvent.ACTION_UP, 300, 400);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        android.graphics.Paint marker = ReflectionHelpers.getField(shoot.findViewById(R.id.sv_ffmpeg), "paint");
        assertEquals(0xFF4CD964, marker.getColor());
        // The switch opens the front camera (on the GL thread) and shows the other icon.
        ImageView switchButton = shoot.findViewById(R.id.iv_video_camera_switch);
        switchButton.performClick();
        // Waited for because the switch opens the camera off the main thread; id 1 is the front
        // camera registered in setUp.
        assertTrue(host.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT));
        assertEquals(R.drawable.video_camera_blue, shadowOf(switchButton.getDrawable()).getCreatedFromResId());

        Object recorder = startRecording(shoot, preview);
        // The device's part: the encoder's input surface, one frame the GPU drew into it and the
        // end of the stream, and the first frame the media framework reads back from the file.
        ReflectionHelpers.setField(recorder, "inputSurface", new Surface(new SurfaceTexture(0)));
        MediaCodec encoder = ReflectionHelpers.getField(recorder, "videoEncoder");
        // A five-byte buffer flagged as a key frame, then an empty end-of-stream buffer.
        queue(encoder, new byte[]{0, 0, 0, 1, 0x65}, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        queue(encoder, new byte[0], MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        // The recording is taken as the first entry of videoCacheDir, which must exist by now.
        File video = new File(StoragePaths.videoCacheDir).listFiles()[0];
        // Registers a 64 by 48 frame at time 1 for that file, so thumbnail creation has a bitmap
        // to read.
        ShadowMediaMetadataRetriever.addFrame(app(), Uri.parse(video.getPath()), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        View button = shoot.findViewById(R.id.rb_start);
        // The button is released only once its progress field reaches 300.
        assertTrue(host.waitFor(() -> (float) ReflectionHelpers.getField(button, "progress") >= 300));
        touch(button, MotionEvent.ACTION_UP, 10, 10);

        returnResult(shoot);
        assertEquals(Activity.RESULT_OK, shadowOf(shoot).getResultCode());
        Object[] answer = answers.get(0);
        // A success answers (null, video path, thumbnail JSON); e.g. a video "a.mp4" has its
        // thumbnail at videoThumbnailDir + "/a.jpg", and "data" must be non-empty.
        assertNull(answer[0]);
        assertEquals(video.getPath(), answer[1]);
        assertTrue(video.length() > 0);
        JSONObject thumbnail = JSON.parseObject((String) answer[2]);
        assertEquals(StoragePaths.videoThumbnailDir + "/" + video.getName().replace(".mp4", ".jpg"), thumbnail.getString("path"));
        assertTrue(new File(thumbnail.getString("path")).isFile());
        assertFalse(thumbnail.getString("data").isEmpty());
    }

    private static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MediaPlayer's part: the video view's player says it is prepared. */
    private static void prepared(MyVideoView view) {
        // Calls the listener the view registered, as the player would once prepared.
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    @Test
    public void videosPlayFromAFileAndFromTheServer() throws Exception {
        NativeHelperModule rn = openBusinessScreen();
        byte[] clip = Files.readAllBytes(Paths.get("stubs/server/www/files/video/clip.mp4"));
        File local = new File(app().getExternalCacheDir(), "local.mp4");
        Files.write(local.toPath(), clip);

        // The thumbnail JSON has an empty path, so the local case runs with no thumbnail file.
        rn.checkVideoWithPath(local.getPath(), "{\"path\":\"\"}");
        VideoPlayActivity player = (VideoPlayActivity) host.follow();
        MyVideoView view = player.findViewById(R.id.vv_play);
        View thumbnailLayout = player.findViewById(R.id.img_video_layout);
        assertEquals(local.getPath(), shadowOf(view).getVideoPath());
        prepared(view);
        // Prepared starts playback and hides the thumbnail layout; each click then toggles between
        // pause with the layout visible and start with it hidden.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertEquals(View.INVISIBLE, thumbnailLayout.getVisibility());
        view.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
        assertEquals(View.VISIBLE, thumbnailLayout.getVisibility());
        view.performClick();
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        // Back with a null event leaves the player; the next call opens a new activity.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, null);

        // A path on the server: its thumbnail shows first, the video is downloaded, then it plays.
        rn.checkVideoWithUrl("/files/video/clip.mp4", "/files/video/clip.png");
        VideoPlayActivity remote = (VideoPlayActivity) host.follow();
        ImageView thumbnail = remote.findViewById(R.id.vv_img);
        // The thumbnail must be a decoded bitmap 64 pixels wide before the test moves on.
        assertTrue(host.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 64));
        Dialog loading = ReflectionHelpers.getField(remote, "loadingDialog");
        assertTrue(loading.isShowing());
        // Only now is the download service's start delivered, so the loading dialog is checked
        // while nothing has been fetched.
        host.deliverStarts();
        MyVideoView remoteView = remote.findViewById(R.id.vv_play);
        assertTrue(host.waitFor(() -> shadowOf(remoteView).getVideoPath() != null));
        // The download lands under videoDownloadDir with the URL's file name and equals the
        // server's bytes; prepared then hides the loading dialog and starts playback.
        assertEquals(StoragePaths.videoDownloadDir + "/clip.mp4", shadowOf(remoteView).getVideoPath());
        assertArrayEquals(clip, Files.readAllBytes(Paths.get(StoragePaths.videoDownloadDir, "clip.mp4")));
        prepared(remoteView);
        assertFalse(loading.isShowing());
        assertEquals(ShadowVideoView.START, shadowOf(remoteView).getCurrentVideoState());
    }

    @Test
    @Config(shadows = PermissionCamera.class)
    public void withoutPermissionOrWhenRecordingFailsJsHearsIt() throws Exception {
        NativeHelperModule rn = openBusinessScreen();
        // Denied when asked: the code's toast, no shoot screen.
        rn.shootVideo(answers::add);
        host.idle(100);
        answerPermissions(false);
        assertEquals("请在设置中开启相机、录音权限", ShadowToast.getTextOfLatestToast());
        assertFalse(host.peekStarted(VideoShootActivity.class));

        // Allowed, then the camera permission is taken back before the camera opens.
        rn.shootVideo(answers::add);
        host.idle(100);
        answerPermissions(true);
        VideoShootActivity shoot = (VideoShootActivity) host.follow();
        // The grant from answerPermissions is taken back for CAMERA only, so PermissionCamera's
        // open throws when openCamera brings up the surface.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        openCamera(shoot);
        assertEquals("请先获取相机权限，再使用", ShadowToast.getTextOfLatestToast());
        returnResult(shoot);
        assertEquals("视频合成失败", answers.get(0)[0]);

        // With the camera back, a recording that fails answers 404 and JS hears that too: the
        // encoder ends its stream, but Robolectric gave it no input surface, so stopping throws.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera and audio are both granted now, so shootVideo starts the shoot screen without a
        // permission request and no answerPermissions call is needed.
        rn.shootVideo(answers::add);
        host.idle(100);
        shoot = (VideoShootActivity) host.follow();
        CameraView preview = openCamera(shoot);
        // Only an end-of-stream buffer is queued and inputSurface stays unset.
        queue(ReflectionHelpers.getField(startRecording(shoot, preview), "videoEncoder"), new byte[0], MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        touch(shoot.findViewById(R.id.rb_start), MotionEvent.ACTION_UP, 10, 10);
        returnResult(shoot);
        assertEquals(404, shadowOf(shoot).getResultCode());
        // Index 1 because the revoked-camera run answered first; this answer is the failure
        // message followed by an empty string.
        assertEquals(Arrays.asList("视频合成失败", ""), Arrays.asList(answers.get(1)));
    }

    @Test
    public void emptyPathClosesAndAVideoAlreadyDownloadingStillPlays() throws Exception {
        NativeHelperModule rn = openBusinessScreen();
        // An empty path makes the player finish at once with its toast.
        rn.checkVideoWithPath("", "");
        assertTrue(host.follow().isFinishing());
        assertEquals("视频地址异常", ShadowToast.getTextOfLatestToast());

        rn.checkVideoWithUrl("/files/video/clip.mp4", "");
        VideoPlayActivity first = (VideoPlayActivity) host.follow();
        String url = UrlConfig.apiBaseUrl + "/files/video/clip.mp4";
        VideoPlayActivity again;
        // The download starts but waits for its database while the test holds it: "downloading".
        synchronized (DownloadDao.getInstance(app())) {
            host.deliverStarts();
            // While the lock is held the manager reports 2 for the URL.
            assertEquals(2, DownloadManager.getInstance().getStateOfUrl(url));
            first.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            // The second open for the same URL happens while the first download is still held; its
            // start is delivered too.
            rn.checkVideoWithUrl("/files/video/clip.mp4", "");
            again = (VideoPlayActivity) host.follow();
            host.deliverStarts();
        }
        MyVideoView view = again.findViewById(R.id.vv_play);
        // After the lock is released the second player still gets a path and plays.
        assertTrue(host.waitFor(() -> shadowOf(view).getVideoPath() != null));
        prepared(view);
        assertFalse(((Dialog) ReflectionHelpers.getField(again, "loadingDialog")).isShowing());
        // length - 2 equal to 1 means length 3, i.e. exactly two 200 responses for the clip in the
        // log over the whole test.
        assertEquals(1, host.serverLog().split("GET /files/video/clip.mp4 -> 200", -1).length - 2);
    }
}
