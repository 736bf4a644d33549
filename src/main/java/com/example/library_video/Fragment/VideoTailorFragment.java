/*
 * Lets the user choose a time range of a local video and cut it into a new file. When the
 * TextureView's surface is ready, preparePlayer starts a looping MediaPlayer; once it is prepared,
 * the video's length and size drive two steps. adjustVideoLayout sizes the preview and sets up
 * ThumbnailView's borders, and setupThumbnails builds a scrollable strip of frames that a
 * background task fills through thumbnailHandler. Border drags and scrolling update startTime,
 * endTime and scrollOffset, which pixelsPerSecond turns into seconds of video. The finish button
 * empties the cache directory and hands that range to VideoClipper.
 */
package com.example.library_video.Fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.library_video.R;
import com.example.library_video.activity.VideoFragmentActivity;
import com.example.library_video.config.CachePaths;
import com.example.library_video.config.PreviewState;
import com.example.library_video.filter.media.VideoClipper;
import com.example.library_video.util.AppUtils;
import com.example.library_video.util.DensityUtils;
import com.example.library_video.util.FileUtils;
import com.example.library_video.widget.ThumbnailView;

import java.io.File;
import java.io.IOException;

public class VideoTailorFragment extends BaseFragment{

    public static int maxWidth      = 1280;
    public static int maxHeight     = 720;

    private String  tag             = "VideoTailorFragment";
    /**
     * Added in microseconds to both ends of the clip, so the range given to VideoClipper moves 0.1
     * s later while its length stays the same.
     */
    private int timeOffset          = 100000 ;

    private TextView backButton,finishButton;

    private HorizontalScrollView  scrollView;
    private LinearLayout          thumbnailLayout;
    private ThumbnailView thumbnailView;

    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoPath;

    private int videoWidth;
    private int videoHeight;

    /**
     * Length in milliseconds as reported by MediaPlayer.getDuration(); 0 until the player is
     * prepared.
     */
    private float duration;

    private int windowWidth,windowHeight;

    private boolean isCutting           = false;
    /**
     * Pixels of the thumbnail strip per second of video, set in setupThumbnails; dividing
     * scrollOffset by it gives how many seconds the strip is scrolled.
     */
    private float   pixelsPerSecond     = 0.0f;

    private int pausedPosition          = 0;
    /**
     * Horizontal scroll of the strip in pixels, written by the scroll listener and read when
     * seeking and cutting.
     */
    public  int scrollOffset            = 0;
    /**
     * Selection borders in seconds, measured from the visible start of the strip and recomputed by
     * updateInterval.
     */
    private float startTime, endTime;

    private Runnable pendingTask;

    // 将后台取出的帧设置到对应位置的缩略图上
    private Handler thumbnailHandler       = new Handler() {
    // The handler is built with the no-argument Handler constructor, so it runs on the looper of
    // the thread that creates the fragment. arg1 is the child index. If that placeholder is not
    // yet in the layout, or no frame could be read, the message is dropped.
    public void handleMessage(Message msg) {
        ImageView iv = (ImageView) thumbnailLayout.getChildAt(msg.arg1);
        Bitmap bmp = (Bitmap) msg.obj;
        if (iv != null&&bmp!= null) {
            iv.setImageBitmap(bmp);
        }
    }};

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreate(bundle);
        return layoutInflater.inflate(R.layout.activity_cut_time, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Screen size in pixels; windowWidth is the scale for every time-to-pixel conversion below
        // and stands for getTailorMaxTime() seconds.
        windowWidth = getHostActivity().getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = getHostActivity().getWindowManager().getDefaultDisplay().getHeight();

        videoPath = getArguments().getString("path");
        // An empty or missing "path" argument shows a toast and finishes the host activity.
        if (TextUtils.isEmpty(videoPath)){
            Toast.makeText(getHostActivity(), "视频路径异常", Toast.LENGTH_SHORT).show();
            finishFromActivity();
        }
        Log.d(tag, "path:" + videoPath);

        initViews();
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // 删除缓存目录
        FileUtils.deleteFile(new File(CachePaths.CACHE_PATH));
        // The directory is made again right after deletion so the clip has somewhere to be
        // written; every earlier file in it is gone.
        new File(CachePaths.CACHE_PATH).mkdirs();
    }

    private void initViews() {
        backButton          = (TextView) AppUtils.findView(rootView, R.id.video_tailor_back);
        finishButton        = (TextView) AppUtils.findView(rootView, R.id.video_tailor_finish);
        textureView         = (TextureView) AppUtils.findView(rootView, R.id.video_textureView);
        thumbnailLayout     = (LinearLayout) AppUtils.findView(rootView, R.id.thumbnail_layout);
        thumbnailView       = (ThumbnailView) AppUtils.findView(rootView, R.id.thumbnailView);
        scrollView          = (HorizontalScrollView) AppUtils.findView(rootView, R.id.horizontalScrollView);

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isFastClick())
                    finishFromActivity();
            }
        });

        //完成
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isFastClick()) {
                    // The loading dialog appears before work starts; it is hidden in
                    // onClipFinished or in cutVideo's failure branch.
                    showLoadingDialog("视频裁剪中");
                    isCutting = true;
                    pendingTask = null;
                    // The cache is emptied before cutVideo picks an output path inside it.
                    clearCache();
                    cutVideo();
                }
            }
        });

        //初始化播放器
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Each new surface builds a fresh player on it; duration, layout and thumbnails
                // all wait until this fires.
                preparePlayer(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        thumbnailLayout.post(new Runnable() {
            @Override
            public void run() {
                Log.i(tag, "117 thumbnail_layout_W:" + thumbnailLayout.getWidth());
            }
        });

        //显示选择区间
        thumbnailView.setOnScrollBorderListener(new ThumbnailView.OnScrollBorderListener() {
            @Override
            public void onScrollBorder(float leftInterval, float rightInterval) {
                // The border arguments are ignored; updateInterval reads the current positions
                // back from thumbnailView.
                updateInterval();
            }

            @Override
            public void onScrollStateChange() {
                // On a scroll state change, playback jumps to the start of the selection.
                seekToSelection();
            }
        });

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Kept in pixels and turned into seconds only where used, by dividing by
                // pixelsPerSecond.
                scrollOffset = scrollX;
                Log.d(tag, "131_onScrollChange_scrollX:" + scrollX + " oldScrollX:" + oldScrollX+" scrollY:"+ scrollY);
            }
        });

    }

    /**
     * Each clip gets a new millisecond-named file, is encoded at 4,000,000 bit/s without a filter
     * (the preview applies the chosen one), and opens in VideoFragmentActivity when finished.
     */
    private void cutVideo() {

        final String outputPath;
        VideoClipper clipper = new VideoClipper();

        clipper.setBitrate(4 * 1000 * 1000);
        clipper.setInputPath(videoPath);
        outputPath = AppUtils.joinPath(CachePaths.CACHE_PATH, System.currentTimeMillis() + ".mp4");
        clipper.setOutputPath(outputPath);
        clipper.setCallback(new VideoClipper.ClipCallback() {
            @Override
            public void onClipFinished() {
                // The dialog is hidden before the new activity is opened.
                hideLoadingDialogSafely();
                if (!TextUtils.isEmpty(outputPath)) {
                    VideoFragmentActivity.start(getHostActivity(), (short) 1, outputPath);
                }
            }
        });

        try {
            int startMs;
            int endMs;

            Log.d(tag, "185 startTime:" + startTime + " endTime:" + endTime + " scrollOff:" + scrollOffset + " offtime:" + scrollOffset / pixelsPerSecond);

            // Borders are read again so the cut matches where they sit now.
            updateInterval();

            // Math.rint rounds to the nearest whole second (halves go to even) before scaling. For
            // example, start 2.4 s with 270 px scrolled at 108 px/s adds 2.5 s; 4.9 rounds to 5,
            // giving 5000 ms.
            startMs = (int) (Math.rint((startTime + (scrollOffset / pixelsPerSecond))) * 1000);
            // This adds the scroll time to endTime, rounded the same way. For example, end 12 s
            // and scroll 5 s give 17000 ms.
            endMs   = (int) (Math.rint((endTime + (scrollOffset / pixelsPerSecond))) * 1000);

            Log.i(tag, "178 startM:" + startMs + " endM:" + endMs + " scrollOff:" + scrollOffset + " offtime:" + scrollOffset / pixelsPerSecond);

            // 毫秒转微秒
            clipper.clip(startMs * 1000L + timeOffset, endMs * 1000L + timeOffset);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from clip() hides the dialog and reports the failure instead of
            // opening anything.
            dismissDialog();
            Toast.makeText(getHostActivity(), "视频裁剪失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any dialog still showing is dismissed before the player and its surface are freed.
        dismissDialog();
        releasePlayer();
    }

    private void releasePlayer() {
        // The null check makes repeated calls harmless. Nulling the player also matters to pause,
        // resume and seek, which all test for null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            surface.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses and stores the position; showing resumes from it.
        if (isHidden()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    private void pausePlayback() {
        if (mediaPlayer != null) {
            // Position in milliseconds, kept for resumePlayback.
            pausedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    private void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // A stored position of 0 leaves the player where start() resumed it.
            if (pausedPosition > 0) {
                mediaPlayer.seekTo(pausedPosition);
            }
        }
    }

    private void updateInterval() {
        // Border positions are taken as fractions of windowWidth, which stands for
        // getTailorMaxTime() seconds. With a 1080 px screen and 10 s, a left border at 216 px is 2
        // s and a right one at 864 px is 8 s.
        startTime = (thumbnailView.getLeftInterval() / windowWidth) * thumbnailView.getTailorMaxTime();
        endTime = (thumbnailView.getRightInterval() / windowWidth) * thumbnailView.getTailorMaxTime();
    }

    private void seekToSelection() {
        if (mediaPlayer != null) {
            // Uses the same whole-second rounding as the cut start, so the preview begins where
            // the clip would.
            int position = (int) (Math.rint((startTime + (scrollOffset / pixelsPerSecond))) * 1000);
            int endPosition = (int) (Math.rint((endTime - startTime + (scrollOffset / pixelsPerSecond))) * 1000) + position;

            mediaPlayer.seekTo(position);
        }
    }

    private void adjustVideoLayout() {
        ViewGroup.LayoutParams params = textureView.getLayoutParams();

        // Shared preview state is reset to the portrait defaults first, so a landscape result from
        // an earlier video does not carry over.
        PreviewState.isLandscape = false;
        PreviewState.scale = 1f;

        // Landscape videos fill the screen width. For example, 1920x1080 gives scale 0.5625 and,
        // on a 1080 px wide screen, height 1080 × 0.5625 ≈ 607 px.
        if (videoWidth > videoHeight) {
            final float videoHW = videoHeight * 1.0f / videoWidth;
            params.width        = windowWidth;
            params.height       = (int) (params.width * videoHW);

            PreviewState.isLandscape = true;
            PreviewState.scale = videoHW;
            PreviewState.previewWidth = windowWidth;
            PreviewState.previewHeight = params.width * videoHW;
        }else {
            // Portrait videos fill the height the screen gives them between its bars, the width
            // in the video's shape: 720x1280 in 1830 px high is 1029 px wide.
            params.height   = textureView.getHeight();
            params.width    = (int) (videoWidth * 1.0f / videoHeight * params.height);
        }

        textureView.setLayoutParams(params);

        // Borders are set up for the thumbnail view's width and the video's length in seconds,
        // after the preview is sized.
        thumbnailView.initInterval(thumbnailView.getWidth(), duration / 1000.0f);
    }

    private void setupThumbnails() {

        // The strip width in pixels uses the same rate as the screen. A 30 s video at 10 s per
        // 1080 px screen gives 30000 × 108 / 1000 = 3240 px, so only the selection window fits on
        // screen and the rest scrolls.
        int layoutWidth                             = (int) (duration * (windowWidth / thumbnailView.getTailorMaxTime()) / 1000.0f);

        // There is one thumbnail per tenth of the screen width (integer division): 3240 / 108 =
        // 30. A fractional count makes the loops below run to the next whole number.
        final float segmentCount                    = (float) layoutWidth / (windowWidth / 10);
        // This value is in microseconds, which getFrameAtTime expects: 30000 ms
        // / 30 × 1000 = 1,000,000 µs, one frame per second.
        final float frameTimeUs                     = duration / segmentCount * 1000.0f;


        RelativeLayout.LayoutParams params          = (RelativeLayout.LayoutParams) thumbnailLayout.getLayoutParams();
        params.width                                = layoutWidth;
        thumbnailLayout.setLayoutParams(params);

        // This is the same rate used for the strip width, 108 px/s in the example, kept for
        // turning scrollOffset into seconds.
        pixelsPerSecond                             = (windowWidth / thumbnailView.getTailorMaxTime());

        Log.i(tag, "251 layout_width:" + layoutWidth + " thumbnail_layout.getWidth():" + thumbnailLayout.getWidth()+" windowWidth:"+windowWidth);

        // Runs after the new width is laid out, so each placeholder's width is the measured strip
        // width divided by the count.
        thumbnailLayout.post(new Runnable() {
            @Override
            public void run() {

                Log.i(tag, "255 thumbnail_layout.getWidth():" + thumbnailLayout.getWidth());

                float imageW = thumbnailLayout.getWidth() / segmentCount;

                for (int i = 0; i < segmentCount; i++) {
                    ImageView imageView = new ImageView(getHostActivity());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)imageW,DensityUtils.dp2px(50f));

                    imageView.setLayoutParams(params);
                    // Grey placeholders show until thumbnailHandler sets each frame.
                    imageView.setBackgroundColor(Color.parseColor("#666666"));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    thumbnailLayout.addView(imageView);
                }
            }
        });

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Frames are read off the main thread; each is sent with its index so the handler
                // can place it in the matching placeholder.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(getHostActivity(), Uri.parse(videoPath));

                for (int i = 0; i < segmentCount; i++) {
                    // OPTION_CLOSEST_SYNC takes the sync frame nearest to frameTimeUs × i, so a
                    // thumbnail can sit slightly before or after its slot.
                    Bitmap bitmap = retriever.getFrameAtTime((long) (frameTimeUs * i), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                    Message message = thumbnailHandler.obtainMessage();
                    message.obj     = bitmap;
                    message.arg1    = i;
                    thumbnailHandler.sendMessage(message);
                }

                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
            }
        }.execute();
    }

    private void preparePlayer(SurfaceTexture surfaceTexture) {
        // A surface made anew gets a new player; the one before is let go.
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            surface = new Surface(surfaceTexture);
            // A failure here, in setSurface or in prepareAsync setup lands in the catch below.
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            // Looping keeps the preview playing while the user picks a range.
            mediaPlayer.setLooping(true);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Runs once prepareAsync completes; playback starts before the length check.
                    mediaPlayer.start();
                    duration = mediaPlayer.getDuration();

                    // Videos under 3000 ms show a toast and finish the host before any layout or
                    // thumbnail work.
                    if(duration < 3 * 1000.0f){
                        Toast.makeText(getHostActivity(), "视频时长要大于3秒", Toast.LENGTH_SHORT).show();
                        finishFromActivity();
                        return;
                    }

                    videoWidth = mediaPlayer.getVideoWidth();
                    videoHeight = mediaPlayer.getVideoHeight();

                    float inSeconds = duration / 1000.0f;
                    // A video shorter than the maximum selection becomes the maximum, so the
                    // screen width then stands for its whole length.
                    if (inSeconds < thumbnailView.getTailorMaxTime()) {
                        thumbnailView.setTailorMaxTime(inSeconds);
                    }

                    // Both steps need the duration and the capped maximum, so they run only after
                    // those are set.
                    adjustVideoLayout();
                    setupThumbnails();
                }
            });

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure frees what was made, tells the user the format is unsupported and
            // leaves the screen.
            releasePlayer();
            Toast.makeText(getHostActivity(), "视频格式不支持", Toast.LENGTH_SHORT).show();
            finishFromActivity();
        }
    }
}
