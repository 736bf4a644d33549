package cn.com.dalteza.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.nativehelper.NativeHelperModule;
import cn.com.dalteza.manager.video.VideoShootActivity;
import com.example.library_video.widget.CameraView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(true);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void explore() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserServiceActivity.class);
        i.putExtra("type", "1");
        UserServiceActivity us = host.launch(UserServiceActivity.class, i);
        Object delegate = ReflectionHelpers.getField(us, "delegate");
        List<?> modules = ReflectionHelpers.getField(delegate, "nativeModules");
        NativeHelperModule m = null;
        for (Object o : modules) if (o instanceof NativeHelperModule) m = (NativeHelperModule) o;
        System.out.println("module " + m);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo(); back.facing = 0; back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo(); front.facing = 1; front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        cn.com.dalteza.manager.c.audio.MicrophoneChecker.sampleRate = 48000;
        final Object[][] answer = new Object[1][];
        m.shootVideo(args -> answer[0] = args);
        host.idle(100);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        Activity a = host.follow();
        System.out.println("followed " + a);
        VideoShootActivity shoot = (VideoShootActivity) a;
        CameraView cv = shoot.findViewById(cn.com.dalteza.manager.R.id.video_camera_view);
        System.out.println("camera " + ShadowCamera.getLastOpenedCameraId() );
        cv.onSurfaceCreated(null, null);
        cv.onSurfaceChanged(null, 1080, 1920);
        System.out.println("camera after " + ShadowCamera.getLastOpenedCameraId() + " frame " + ReflectionHelpers.getField(cv, "frameWidth"));
        View btn = shoot.findViewById(cn.com.dalteza.manager.R.id.rb_start);
        long t = SystemClock.uptimeMillis();
        btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.idle(1000);
        Thread.sleep(500);
        host.idle(500);
        System.out.println("progress " + ReflectionHelpers.getField(btn, "progress"));
        btn.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        host.waitFor(() -> shoot.isFinishing());
        System.out.println("answer " + (answer[0] == null ? null : java.util.Arrays.toString(answer[0])));
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { String s = java.util.Arrays.toString(e.getValue()); if (s.contains("library_video") || s.contains("manager.video")) System.out.println(e.getKey() + " " + s); }
        System.out.println("finishing " + shoot.isFinishing() + " result " + shadowOf(shoot).getResultCode() + " " + shadowOf(shoot).getResultIntent());
    }
}
