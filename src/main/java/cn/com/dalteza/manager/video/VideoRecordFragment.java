/*
 * Records one clip of about ten seconds at most from a CameraView while the record button is held.
 * A long press queues recordTask on a single-thread executor. The task writes a new .mp4 under the
 * video cache directory and advances the button's progress every 50 ms. It leaves its loop when
 * the time limit passes or when the UI thread clears recording or requests a stop through the
 * volatile flags. It then stores the clip as a RecordSegment, has the media scanner index the file
 * and posts the outcome to VideoShootActivity.finishWithResult. Lifecycle and hidden-state changes
 * pause and resume both the preview and any active recording. Tapping the preview and shaking the
 * device set the focus point.
 */
package cn.com.dalteza.manager.video;

import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.StoragePaths;
import cn.com.dalteza.manager.util.DeviceUtil;

import com.d.lib.taskscheduler.TaskScheduler;
import com.example.library_video.Fragment.BaseFragment;
import com.example.library_video.camera.CameraErrorListener;
import com.example.library_video.camera.ShakeDetector;
import com.example.library_video.config.PreviewState;
import com.example.library_video.filter.helper.FilterFactory;
import com.example.library_video.filter.helper.FilterSwitcher;
import com.example.library_video.filter.helper.FilterType;
import com.example.library_video.util.AppContextHolder;
import com.example.library_video.util.AppUtils;
import com.example.library_video.widget.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoRecordFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, ShakeDetector.ShakeListener, FilterSwitcher.OnFilterChangeListener {

    private static final String videoDir = StoragePaths.videoCacheDir;

    /**
     * Written on the UI thread and read by the worker loop on every tick; volatile makes each
     * write visible to the other thread without locking.
     */
    private volatile boolean stopRequested = false;
    private volatile boolean abortRequested = false;

    /**
     * 正在录制
     */
    private volatile boolean recording = false;

    /**
     * 当前状态：recording && paused
     */
    private volatile boolean paused = false;
    /**
     * Incremented each time recordTask runs and set back to 1 by resetState.
     */
    private volatile int segmentIndex = 1;
    /**
     * Milliseconds recorded so far, set at the start of each unpaused tick, so it lags the loop
     * counter by one tick. When the limit ends the loop, the last tick stores 10000 and the
     * counter moves on to 10050, so the segment is saved with a duration of 10000.
     */
    private volatile long recordedTime = 0L;
    /**
     * A 50 ms tick gives 20 progress updates per second.
     */
    private final long tickIntervalMs = 50L;

    private View contentView;
    private CameraView cameraView;
    private RecordedButton recordButton;
    private FocusSurfaceView focusView;
    private ImageView switchButton;

    /**
     * Runs one recording at a time; a second submission of recordTask waits in the queue until the
     * running one finishes.
     */
    private ExecutorService worker = Executors.newSingleThreadExecutor();
    private ShakeDetector shakeDetector = ShakeDetector.getInstance();

    /**
     * Cleared at the start of every task, so it holds at most the one clip just recorded;
     * notifyResult reads the last entry.
     */
    private volatile List<RecordSegment> segments = new ArrayList<>();
    /**
     * Built once, when the field is initialised, and the same Runnable is queued by every
     * startRecording call.
     */
    private Runnable recordTask = createRecordTask();

    /**
     * The x coordinate from ACTION_DOWN, later compared with the raw x at ACTION_UP; touchDownY
     * holds the raw y and is not compared.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_video_camera_switch:
                // The icon is picked from the camera in use before switchCamera runs: leaving the
                // front camera shows the white icon, and any other camera shows the blue one.
                if (!AppUtils.isFastClick()) {
                    if (cameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        switchButton.setImageResource(R.drawable.video_camera_white);
                    } else {
                        switchButton.setImageResource(R.drawable.video_camera_blue);
                    }
                    cameraView.switchCamera();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Resets the shared static filter index before the view is built, so each new screen
        // starts on filter 0.
        FilterFactory.currentIndex = 0;

        super.onCreateView(inflater, container, savedInstanceState);
        // contentView is kept across onCreateView calls. If it is still attached from an earlier
        // call, it is detached first, because Android rejects adding a view that already has a
        // parent.
        if (contentView == null) {
            contentView = getActivity().getLayoutInflater().inflate(R.layout.activity_video_shoot, null);
        } else if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shake events are delivered to onShake on this fragment.
        shakeDetector.setListener(this);
        notifyActivityFlag(!recording);

        initViews();
    }

    private void initViews() {
        cameraView = (CameraView) AppUtils.findView(rootView, R.id.video_camera_view);
        recordButton = (RecordedButton) AppUtils.findView(rootView, R.id.rb_start);

        focusView = (FocusSurfaceView) AppUtils.findView(rootView, R.id.sv_ffmpeg);

        switchButton = (ImageView) AppUtils.findView(rootView, R.id.iv_video_camera_switch);

        switchButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        // The button's maximum of 10000 matches the worker's 10000 ms limit, so millisecond
        // progress values fill the button exactly.
        recordButton.setMax(10000);
        recordButton.setOnGestureListener(new RecordedButton.OnGestureListener() {
            @Override
            public void onClick() {

            }

            @Override
            public void onLongClick() {
                // The guard stops a second long press from queueing another task while a clip is
                // already recording.
                if (!recording) {
                    recordButton.beginRecording();
                    //开始录制
                    startRecording();
                }
            }

            @Override
            public void onLift() {
                // Releasing the button stops recording; onFinish below does the same but first
                // calls endRecording on the button.
                if (recording) {
                    stopRecording();
                }
            }

            @Override
            public void onFinish() {
                if (recording) {
                    recordButton.endRecording();
                    stopRecording();
                }
            }
        });

        cameraView.setOnFilterChangeListener(this);

        cameraView.setOnTouchListener(this);
        cameraView.setPermissionCallback(new CameraErrorListener() {
            @Override
            public void onCameraError() {
                // The toast and finish are posted through runOnUiThread, so the error callback may
                // arrive on any thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getHostActivity(), "请先获取相机权限，再使用", Toast.LENGTH_SHORT).show();
                        getHostActivity().finish();
                    }
                });
            }
        });
        recordButton.setMax(10000);
    }


    /**
     * On success this passes the last segment's path and name to finishWithResult. A throwable, a
     * host other than VideoShootActivity, or any exception here leads to a failure result instead.
     * For example, an empty segments list makes get(-1) throw, and the catch then reports failure
     * with empty strings.
     */
    private void notifyResult(final Throwable throwable) {
        TaskScheduler.postMain(new Runnable() {
            @Override
            public void run() {
                recordButton.setVisibility(View.GONE);
                if (getActivity() instanceof VideoShootActivity) {
                    try {
                        if (throwable != null) {
                            ((VideoShootActivity) getActivity()).finishWithResult(false, "", "");
                        } else {
                            RecordSegment segment = segments.get(segments.size() - 1);
                            ((VideoShootActivity) getActivity()).finishWithResult(true, segment.path, segment.name);
                        }
                    } catch (Throwable e) {
                        ((VideoShootActivity) getActivity()).finishWithResult(false, "", "");
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = e.getX();
                touchDownY = e.getRawY();
                // The focus indicator is drawn at the touch position in view coordinates, while
                // the camera focus point is computed on ACTION_UP.
                focusView.showFocus(new Point((int) e.getX(), (int) e.getY()));
                break;
            case MotionEvent.ACTION_UP:
                // map the touch point onto the rotated camera preview
                float sRawX = e.getRawX();
                // With a 1080 by 1920 screen, a raw touch at (270, 480) gives sRawY = 480 * 1080 /
                // 1920 = 270, so realX = 270, and realY = (1080 - 270) * 1920 / 1080 = 1440, which
                // focuses at (270, 1440).
                float sRawY = e.getRawY() * AppContextHolder.screenWidth / AppContextHolder.screenHeight;
                float realX = sRawY;
                float realY = (AppContextHolder.screenWidth - sRawX) * AppContextHolder.screenHeight / AppContextHolder.screenWidth;

                Point point = new Point((int) realX, (int) realY);

                cameraView.focusAt(point, autoFocusCallback);

                // x is the horizontal distance between touch down and touch up; it is only logged.
                float x = sRawX - touchDownX;
                Log.d("ttttt", "228 (sRawX - startX):" + (x));

                if (Math.abs(x) < 10) {
                }
                break;
        }

        // The camera view's own touch handling is skipped during recording, but the event is
        // always consumed by returning true.
        if (!recording) {
            cameraView.handleTouch(e);
        }
        return true;
    }


    @Override
    public void onShake() {
        // Shaking refocuses at the centre of the screen, and only when the front camera is not the
        // one in use.
        if (cameraView.getCameraId() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Point point = new Point(AppContextHolder.screenWidth / 2, AppContextHolder.screenHeight / 2);
            cameraView.focusAt(point, autoFocusCallback);
        }

    }

    /**
     * Tap focus and shake focus both use this callback, so the indicator shows the outcome of
     * either one.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                focusView.onFocusSuccess();
            } else {
                focusView.onFocusFailed();
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // hidden comes from BaseFragment. Lifecycle pauses act only while the fragment is visible,
        // and onHiddenChanged covers the hide and show cases, so capture is never paused twice.
        if (!hidden) {
            resumeCapture();
        }
    }

    /**
     * Restarts the preview, resets the filter index, and resumes the recorder only if pauseCapture
     * paused it during a recording.
     */
    private void resumeCapture() {
        cameraView.onResume();
        FilterFactory.setCurrentIndex(0);
        if (recording && paused) {
            cameraView.resumeRecord(true);
            paused = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!hidden) {
            pauseCapture();
        }
    }

    private void pauseCapture() {
        // Setting paused stops the worker loop from advancing its counter, so time spent in the
        // background is not counted toward the limit.
        if (recording) {
            cameraView.pauseRecord(true);
            paused = true;

        }

        cameraView.onPause();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pauseCapture();
        } else {
            resumeCapture();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera is released and all recording state returns to its start values when the
        // fragment is destroyed.
        resetState();
    }

    @Override
    public void onFilterChanged(FilterType filterType) {
        //更换了滤镜
    }


    /**
     * Called by VideoShootActivity.finish before the activity closes.
     */
    public void releaseResources() {
        PreviewState.reset();

        finishFromActivity();
    }


    /**
     * recording becomes true only once the worker starts the task, not here.
     */
    private void startRecording() {
        abortRequested = false;
        stopRequested = false;

        recordButton.setProgress(0);

        worker.execute(recordTask);
    }

    /**
     * The worker sees either stopRequested or the cleared recording flag on its next loop check,
     * exits, and then calls stopRecord itself, so the encoder is stopped on the worker thread.
     */
    private void stopRecording() {
        stopRequested = true;
        cameraView.setRecording(false);
        recording = false;
    }


    //录制子线程
    private Runnable createRecordTask() {
        return new Runnable() {
            @Override
            public void run() {
                long timeTotal = 0L;
                recording = true;
                paused = false;
                segments.clear();

                //创建视频存储文件
                String videoName = DeviceUtil.md5(String.valueOf(System.currentTimeMillis()));
                String savePath = videoDir + "/" + videoName + ".mp4";
                // The empty target file is created before the camera is pointed at it.
                AppUtils.createFile(videoDir, videoName + ".mp4");

                segmentIndex++;

                try {
                    cameraView.setSavePath(savePath);
                    cameraView.startRecord();
                    // Starting from 0 in 50 ms steps, the loop runs ticks for totals 0 through
                    // 10000, which is 201 ticks and about 10.05 s of sleeping. Ending early on a
                    // stop or on the recording flag leaves recordedTime at the last unpaused tick.
                    while (timeTotal <= 10000 && recording && !abortRequested && !stopRequested) {
                        if (!paused) {
                            recordedTime = timeTotal;
                            Log.d("pppp", "402 timeTotal:" + timeTotal);
                            //更新录制进度条
                            updateProgress(recordedTime);
                            //一个小周期结束
                            Thread.sleep(tickIntervalMs);
                            timeTotal += tickIntervalMs;
                        }
                    }

                    // Cleared here as well, because a loop that ended on the time limit has not
                    // cleared it.
                    recording = false;
                    cameraView.stopRecord();

                    Log.d("dddd", "文件保存路径：" + (savePath));

                    // The arguments are in the order name, path, duration, which differs from the
                    // order in which the fields are declared.
                    RecordSegment segment = new RecordSegment(
                            videoName,
                            savePath,
                            recordedTime
                    );
                    segments.add(segment);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.i("ccccc", "606 rintStackTrace():");
                        e.printStackTrace();
                    }

                    RecordSegment lastSegment = segments.get(segments.size() - 1);

                    File file = new File(lastSegment.path);
                    // The file is handed to MediaScannerConnection only if it exists as a regular
                    // file, so that it shows up in the device media store.
                    if (file.exists() && file.isFile()) {
                        MediaScannerConnection.scanFile(App.getInstance(), new String[]{file.getAbsolutePath()}, null, null);
                    }

                    //刷新本地视频库

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Log.i("ccccc", "606 rintStackTrace():");
                        e.printStackTrace();
                    }

                    notifyResult(null);


                } catch (Throwable e) {
                    e.printStackTrace();
                    notifyResult(e);
                }
            }
        };
    }


    /**
     * The camera view is released and set to null, and the counters and flags return to the values
     * they had at construction.
     */
    private void resetState() {
        if (recordButton != null) {
            recordButton.setProgress(0);
        }
        if (cameraView != null) {
            cameraView.release();
            cameraView = null;
        }
        segmentIndex = 1;
        recordedTime = 0;
        stopRequested = false;
        abortRequested = false;
        recording = false;
        segments.clear();
    }


    private void updateProgress(final long progress) {
        // notifyResult uses TaskScheduler.postMain for its update, while this method uses
        // executeMain.
        TaskScheduler.executeMain(new Runnable() {
            @Override
            public void run() {
                recordButton.setProgress(progress);
            }
        });
    }


    /**
     * One recorded clip: its file name without extension, its full path, and its duration in
     * milliseconds taken from recordedTime.
     */
    static class RecordSegment {


        private String path;
        private String name;

        private long duration;

        /**
         * @param path 地址
         * @param name 名字
         */
        public RecordSegment(String name, String path, long duration) {
            this.path = path;
            this.name = name;
            this.duration = duration;
        }

    }


}
