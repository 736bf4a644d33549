/*
 * Plays one chosen video in a preview view, lets the user change its filter, and on the finish
 * button renders the filtered video to a fixed output file. Player callbacks post numbered
 * messages to the handler. Message 0 starts a background loop that polls the playing flag,
 * messages 1 and 3 set and clear that flag, and message 4 ends the render. Picking a filter from
 * the list is replayed as a synthetic drag on the preview. The preview then reports the new type
 * through onFilterChanged, and a Timer hides the filter name tip once two seconds pass without a
 * change. Static PreviewState fields are read for layout and cover, and written with the render's
 * result.
 */
package com.example.library_video.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.library_video.R;
import com.example.library_video.adapter.FilterAdapter;
import com.example.library_video.activity.VideoFragmentActivity;
import com.example.library_video.config.CachePaths;
import com.example.library_video.config.PreviewState;
import com.example.library_video.e.PlayerContainer;
import com.example.library_video.e.PlayerEvent;
import com.example.library_video.filter.helper.FilterFactory;
import com.example.library_video.filter.helper.FilterSwitcher;
import com.example.library_video.filter.helper.FilterType;
import com.example.library_video.filter.media.VideoClipper;
import com.example.library_video.util.AppContextHolder;
import com.example.library_video.util.AppUtils;
import com.example.library_video.util.FileUtils;
import com.example.library_video.widget.MyRecyclerView;
import com.example.library_video.widget.VideoPreviewView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class VideoPreviewFragment extends BaseFragment
        implements View.OnClickListener, View.OnTouchListener, PlayerContainer.MediaCallback, FilterSwitcher.OnFilterChangeListener {
    private VideoPreviewView previewView;
    private String videoPath;
    private TextView backButton;
    private TextView finishButton;
    private ViewGroup coverLayout;
    private LinearLayout filterLayout;
    private ViewGroup filterTipsLayout;
    private TextView filterTipsName;
    private MyRecyclerView filterRecyclerView;
    private FilterAdapter filterAdapter;
    private Timer filterTimer;
    private TimerTask filterTimerTask;
    private long lastTouchTime = 0L;
    /**
     * Stays false until the first resumePlayback call, so the first resume only sets it and leaves
     * starting playback to onPrepared.
     */
    private boolean hasResumed;
    int seekPosition;
    /**
     * Filled by pausePlayback and sought back to by resumePlayback when above zero.
     */
    private int savedPosition;
    /**
     * Written on the handler's thread by messages 1 and 3 and read by the background progress
     * loop.
     */
    private boolean playing = false;
    private String outputPath;
    /**
     * Set in onDestroy; it is the only condition that ends the progress loop.
     */
    private boolean destroyed;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each message 0 creates a new single-thread executor, so every
                    // onStartProgress call starts one more polling loop.
                    Executors.newSingleThreadExecutor().execute(progressRunnable);
                    break;
                case 1:
                    playing = true;
                    break;
                case 3:
                    playing = false;
                    break;
                case 4:
                    // 裁剪完成
                    PreviewState.isSuccess = true;
                    // Metadata is read from outputPath before the cache files are deleted, then
                    // the dialog closes and the activity finishes.
                    readVideoMetadata();
                    clearCache();
                    dismissDialog();
                    finishActivity();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Starts as the factory's current type and is replaced by onFilterChanged; both saveCover and
     * the clipper read it when finish is tapped.
     */
    private FilterType filterType = FilterFactory.getCurrentType();
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls every 200 ms whether or not the video is playing, and sends message 2 only
            // while playing is true; an interrupt is logged and the loop goes on.
            while (!destroyed) {
                if (!playing) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                handler.sendEmptyMessage(2);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void clearCache() {
        FileUtils.deleteFile(new File(CachePaths.CACHE_PATH));
        FileUtils.deleteFile(new File(AppUtils.joinPath(CachePaths.videoDir, "primeval_video.mp4")));
    }

    /**
     * Does nothing until the finish button has set outputPath. Width and height are first reset to
     * "0" and then replaced by the extracted strings. A duration such as "15000" parses to 15000L,
     * and a null or empty one gives 0.
     */
    private void readVideoMetadata() {
        if (outputPath != null) {
            PreviewState.videoHeight = "0";
            PreviewState.videoWidth = "0";
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(outputPath);
            String width = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            PreviewState.videoHeight = height;
            PreviewState.videoWidth = width;
            if (!TextUtils.isEmpty(duration)) {
                PreviewState.videoDuration = Long.parseLong(duration);
            } else {
                PreviewState.videoDuration = 0;
            }
        }
    }

    /**
     * Without a stored cover path, a cover is generated from the video with the current filter.
     * With one, the stored cover is decoded, filtered, and saved again after cover.jpg in the
     * video directory is deleted. An empty video path returns at once.
     */
    private void saveCover(String path) {
        if(TextUtils.isEmpty(path)) {
            return;
        }
        if(TextUtils.isEmpty(PreviewState.coverPath)){
            PreviewState.coverPath = AppUtils.generateCoverPath(path, getHostActivity(), FilterFactory.createFilter(filterType));
        }else {
            try {
                InputStream is = new FileInputStream(PreviewState.coverPath);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                Bitmap newBitmap = AppUtils.filterBitmap(getHostActivity(), bitmap, FilterFactory.createFilter(filterType));
                FileUtils.deleteFile(new File(AppUtils.joinPath(CachePaths.videoDir, "cover.jpg")));
                AppUtils.saveBitmap(newBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.activity_video_preview, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes true only when no dialog is showing.
        notifyActivityFlag(!isDialogShowing());
        bindViews();
        videoPath = getArguments().getString("path");
        ArrayList<String> videoPaths = new ArrayList<>();
        videoPaths.add(videoPath);
        previewView.setVideoPath(videoPaths);
        previewView.setMediaCallback(this);
    }

    private void bindViews() {
        previewView = (VideoPreviewView) AppUtils.findView(rootView, R.id.video_preview_view);
        filterLayout = (LinearLayout) AppUtils.findView(rootView, R.id.video_filter_layout);
        filterTipsLayout = (ViewGroup) AppUtils.findView(rootView, R.id.video_filter_tips_layout);
        filterTipsName = (TextView) AppUtils.findView(rootView, R.id.video_filter_tips_name);
        filterRecyclerView = (MyRecyclerView) AppUtils.findView(rootView, R.id.video_filter_recyclerView);

        backButton = (TextView) AppUtils.findView(rootView, R.id.video_preview_back);
        finishButton = (TextView) AppUtils.findView(rootView, R.id.video_preview_finish);
        coverLayout = (ViewGroup) AppUtils.findView(rootView, R.id.video_cover_layout);
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        coverLayout.setOnClickListener(this);

        // The preview must sit in a RelativeLayout or this cast throws. For a landscape video the
        // preview size the trim screen worked out, truncated to int, replaces the layout size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        if (previewView != null && PreviewState.isLandscape) {
            params.width = (int) PreviewState.previewWidth;
            params.height = (int) PreviewState.previewHeight;
        }
        // The params are set back even when not landscape, keeping the layout's own size.
        previewView.setLayoutParams(params);
        previewView.setOnFilterChangeListener(this);
        // Every touch on the preview goes to onTouch, which forwards it for swipe filter
        // switching.
        previewView.setOnTouchListener(this);

        initFilterList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While hidden, onHiddenChanged pauses and resumes instead, so lifecycle calls skip
        // playback then.
        if (!hidden) {
            resumePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!hidden) {
            pausePlayback();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reads isHidden() rather than the parameter; both reflect the new state here.
        if (isHidden()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    /**
     * On the first call the player is not yet prepared, so only hasResumed is set; later calls
     * restart the player and return to savedPosition.
     */
    private void resumePlayback() {
        if (previewView != null) {
            if (hasResumed) {
                previewView.startPlayer();
                if (savedPosition > 0) {
                    previewView.seekTo(savedPosition);
                }
            }
        }
        hasResumed = true;
    }

    /**
     * This stores the current position in savedPosition before pausing, so resumePlayback can
     * seek back to it.
     */
    private void pausePlayback() {
        if (previewView != null) {
            savedPosition = previewView.getCurrentPosition();
            previewView.pausePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so that a late 4 cannot finish the activity after destroy;
        // the filter tip's timer stops, and setting destroyed ends the progress loops.
        handler.removeCallbacksAndMessages(null);
        cancelFilterTimer();
        this.destroyed = true;
        previewView.releasePlayer();
        closeLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_preview_back) {
            // Each button is guarded by isFastClick so rapid repeat taps are ignored.
            if (!AppUtils.isFastClick()) {
                if (isDialogShowing()) {
                    dismissDialog();
                }
                finishFromActivity();
            }
        } else if (id == R.id.video_cover_layout) {
            if (!AppUtils.isFastClick()) {
                // Opens the host activity again with the short 4 and the source path.
                VideoFragmentActivity.start(getHostActivity(), (short) 4, videoPath);
            }
        } else if (id == R.id.video_preview_finish) {
            // The dialog check keeps a second tap from starting another render while one is
            // running.
            if (!AppUtils.isFastClick() && !isDialogShowing()) {
                // Playback pauses and a non-cancelable loading dialog stays up until message 4 or
                // a failure closes it.
                previewView.pausePlayer();
                showLoadingDialog("视频合成中");
                setDialogCancelable(false);
                // The cover is saved with the filter chosen at this moment, before rendering
                // begins.
                saveCover(videoPath);
                outputPath = AppUtils.joinPath(CachePaths.videoDir, "ultimately_video.mp4");
                VideoClipper clip = new VideoClipper();
                clip.setBitrate(3000000);
                clip.setInputPath(videoPath);
                clip.setFilterType(filterType);
                clip.setOutputPath(outputPath);
                // Completion goes through message 4, so the final steps run on the handler's
                // thread and not on whichever thread calls onClipFinished.
                clip.setCallback(new VideoClipper.ClipCallback() {
                    @Override
                    public void onClipFinished() {
                        handler.sendEmptyMessage(4);
                    }
                });
                try {
                    Log.i("hero","-----PreviewActivity---clipVideo");
                    // The end bound is the preview's duration times 1000; for example 12000
                    // becomes 12000000.
                    clip.clip(0L, previewView.getVideoDuration() * 1000);
                    // Set as soon as clip returns, before message 4 reports completion.
                    PreviewState.videoPath = outputPath;
                } catch (IOException e) {
                    e.printStackTrace();
                    dismissDialog();
                    Toast.makeText(getHostActivity(), "视频合成失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.video_filter_layout) {
            if (!AppUtils.isFastClick()) {
                // Switching between INVISIBLE and VISIBLE keeps the list's space in the layout, so
                // other views do not shift.
                if (filterRecyclerView.getVisibility() == View.VISIBLE) {
                    filterRecyclerView.setVisibility(View.INVISIBLE);
                } else {
                    filterRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onStartProgress() {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onPlaying() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onStopped() {
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        previewView.seekTo(seekPosition);
        previewView.startPlayer();
    }

    @Override
    public void onEvent(PlayerEvent event) {

    }

    @Override
    public void onFilterChanged(final FilterType filterType) {
        this.filterType = filterType;
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (filterAdapter != null) {
                    filterAdapter.notifyDataSetChanged();
                    showFilterName(filterAdapter.getSelectedIndex(), filterType);
                }
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        previewView.handleTouchEvent(event);
        // Returning true consumes every event, so the preview view receives no click handling of
        // its own.
        return true;
    }
    /**
     * Selecting an item sets the factory's index and switching flag, then drags left by half the
     * screen width, so the preview's own swipe path applies the filter. For example, a 1080-pixel
     * screen gives a drag of -540.
     */
    public void initFilterList() {

        initFilters();
        filterAdapter = new FilterAdapter(getContext(), filterItems, new FilterAdapter.OnFilterSelectedListener() {
            @Override
            public void onItemSelected(int index, int preIndex, Object data) {
                int width = AppContextHolder.screenWidth / 2;
                FilterFactory.currentIndex = index;
                FilterFactory.switching = true;
                simulateDrag(previewView, 0, 0, -width);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecyclerView.setLayoutManager(layoutManager);
        filterRecyclerView.setAdapter(filterAdapter);
    }

    private ArrayList<FilterAdapter.FilterItem> filterItems = new ArrayList<>();

    /**
     * Shows the tip for any type but NONE, which hides it at once. The title comes from the last
     * item whose type matches, or is empty if none matches. Resetting lastTouchTime restarts the
     * timer's two-second window.
     */
    public void showFilterName(int index, FilterType type) {
        if (type != FilterType.NONE) {

            if (filterTipsLayout.getVisibility() != View.VISIBLE) {
                filterTipsLayout.setVisibility(View.VISIBLE);
            }
            startFilterTimer();
            String filterName = "";
            for (FilterAdapter.FilterItem item : filterItems) {
                if (item.getFilterType().equals(type)) {
                    filterName = item.getTitle();
                }
            }
            filterTipsName.setText(filterName);
            lastTouchTime = System.currentTimeMillis();
        } else {
            filterTipsLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Creates a timer only when none is running. Its task checks every 100 ms from zero delay, and
     * when more than 2000 ms have passed since lastTouchTime it hides the tip and cancels itself.
     * With an update at time 0, the first check past the limit comes at about 2100 ms.
     */
    public void startFilterTimer() {
        if (filterTimer == null) {
            filterTimer = new Timer();
            filterTimerTask = new TimerTask() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis() - lastTouchTime;
                    Log.i(tagName, "317 time:" + time + " startTime:" + lastTouchTime);
                    if (System.currentTimeMillis() - lastTouchTime > 2000) {
                        hideFilterTips();
                        cancelFilterTimer();
                    }
                }
            };
            filterTimer.schedule(filterTimerTask, 0, 100);
        }
    }

    private void hideFilterTips() {
        // The TimerTask runs on the Timer's own thread, so the view change is posted to the UI
        // thread.
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (filterTipsLayout != null && filterTipsLayout.getVisibility() == View.VISIBLE) {
                    filterTipsLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The null checks let onDestroy call this when no timer exists. Clearing both fields lets
     * startFilterTimer create a fresh timer later.
     */
    private void cancelFilterTimer() {
        if (filterTimerTask != null) {
            filterTimerTask.cancel();
        }
        if (filterTimer != null) {
            filterTimer.cancel();
        }
        filterTimerTask = null;
        filterTimer = null;
    }

    /**
     * Builds down, move and up events 500 ms apart in event time. The move and up events sit at
     * startX plus offsetX. They go straight to handleTouchEvent in order and are recycled
     * afterwards, since MotionEvent.obtain takes them from a shared pool.
     */
    public void simulateDrag(VideoPreviewView view, float startX, float startY, int offsetX) {
        long downTime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
                MotionEvent.ACTION_DOWN, startX, startY, 0);
        downTime += 500;
        MotionEvent moveEvent = MotionEvent.obtain(downTime, downTime,
                MotionEvent.ACTION_MOVE, startX + offsetX, startY, 0);
        downTime += 500;
        MotionEvent upEvent = MotionEvent.obtain(downTime, downTime,
                MotionEvent.ACTION_UP, startX + offsetX, startY, 0);

        view.handleTouchEvent(downEvent);
        view.handleTouchEvent(moveEvent);
        view.handleTouchEvent(upEvent);

        downEvent.recycle();
        moveEvent.recycle();
        upEvent.recycle();
    }

    /**
     * Adds one item per entry in filterTypes, reading filterNames and filterIcons at the same
     * index. Index 0 gets a fixed description, and the others get "F" plus the index, such as
     * "F3". The first setIconRes is overwritten by filterIcons.
     */
    private void initFilters() {
        for (int i = 0; i < FilterFactory.filterTypes.length; i++) {
            FilterAdapter.FilterItem item = new FilterAdapter.FilterItem();
            item.setIconRes(R.drawable.icon_filter_none_gray);
            if (i == 0) {
                item.setDescription("无");
            } else {
                item.setDescription("F" + i);
            }
            item.setTitle(FilterFactory.filterNames[i]);
            item.setIconRes(FilterFactory.filterIcons[i]);
            item.setFilterType(FilterFactory.filterTypes[i]);
            filterItems.add(item);
        }
    }

}
