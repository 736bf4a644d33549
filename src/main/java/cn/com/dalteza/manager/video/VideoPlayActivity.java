/*
 * Plays one video named in the launching Intent: a local file is played directly, and an http or
 * https URL is first downloaded through DownloadManager and then played from the downloaded file.
 * An optional thumbnail covers the player until it reports being prepared. At that point the
 * loading dialog is dismissed, the thumbnail layer is hidden and looping playback starts. Tapping
 * the video then moves between playing, paused and replay after an error, showing or hiding the
 * thumbnail layer to match.
 */
package cn.com.dalteza.manager.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.api.StoragePaths;
import cn.com.dalteza.manager.client.BaseActivity;
import cn.com.dalteza.manager.util.CommonUtil;
import cn.com.dalteza.manager.util.DeviceUtil;
import com.example.library_video.util.AppUtils;
import cn.com.dalteza.manager.ui.util.ImageOptions;
import cn.com.dalteza.manager.ui.util.ToastUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdavex.app.dao.DownloadTask;
import com.obdavex.app.download.DownloadCallback;
import com.obdavex.app.download.DownloadFile;
import com.obdavex.app.download.DownloadManager;

public class VideoPlayActivity extends BaseActivity {

    public static int videoWidth = 1280;
    public static int videoHeight = 720;

    private View rootView;

    private MyVideoView videoView;
    private ViewGroup thumbnailLayout;
    private ImageView thumbnailView;

    private int screenWidth;
    private int screenHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        Intent intent = getIntent();
        // "path" holds the video location and "img_path" holds an optional thumbnail; either extra
        // may be absent, which yields null.
        String videoPath = intent.getStringExtra("path");
        String logoImgPath = intent.getStringExtra("img_path");
        // initViews looks every view up under rootView, so rootView must be assigned before
        // initViews runs.
        rootView = getDecorView();

        // Both branches below use thumbnailView and videoView, so the views must be looked up
        // before any image or video path is handed over.
        initViews();
        if (!TextUtils.isEmpty(logoImgPath)) {
            if (CommonUtil.hasPrefix(logoImgPath, "http://")) {
                ImageLoader.getInstance().displayImage(
                        DeviceUtil.buildFullUrl(logoImgPath),
                        thumbnailView,
                        ImageOptions.getEmptyOptions());
            } else {
                ImageLoader.getInstance().displayImage("file://" + logoImgPath,
                        thumbnailView,
                        ImageOptions.getEmptyOptions());

            }
        }

        // A missing or empty path ends the screen at once; finish() does not interrupt onCreate,
        // and the method simply returns because the else branch is skipped.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showToast(getString(R.string.video_url_abnotmal));
            finish();
        } else {

            if (CommonUtil.hasPrefix(videoPath, "http://") || CommonUtil.hasPrefix(videoPath, "https://")) {//网络视频
                // The dialog stays up until onPrepared dismisses it. A video already downloading
                // is asked for again: the service keeps its one download and tells this screen.
                showLoadingDialog(getString(R.string.video_loading));
                DownloadCallback callback = new DownloadCallback();
                callback.setListener(new DownloadCallback.DownloadListener() {
                    @Override
                    public void onSuccess(DownloadFile file) {
                        // The downloaded file's path only starts preparation; playback begins
                        // later, in onPrepared. If the view or the file is null, a toast is shown
                        // and nothing plays.
                        if (videoView != null && file != null) {
                            videoView.setVideoPath(file.getFilePath());
                        } else {
                            ToastUtil.showToast(getString(R.string.video_show_compile));
                        }
                    }

                    // Progress is ignored, so the loading dialog is the only sign of the download
                    // until the file arrives.
                    @Override
                    public void onProgress(int progress, String tag) {

                    }

                });

                // The downloaded file is written under StoragePaths.videoDownloadDir, and the
                // callback built above is the only path back to this screen.
                DownloadTask request = DownloadManager.getInstance().createRequest(
                        videoPath,
                        "",
                        StoragePaths.videoDownloadDir,
                        true,
                        true,
                        true,
                        callback
                );
                // The application context is passed rather than this activity.
                DownloadManager.getInstance().download(AppEnvironment.getInstance().getAppContext(), request);


            } else {//直接播放本地视频
                // A local video skips the loading dialog; onPrepared still hides the thumbnail and
                // starts playback once the file is ready.
                videoView.setVideoPath(videoPath);
            }
        }

    }

    private void initViews() {
        thumbnailLayout = (ViewGroup) AppUtils.findView(rootView, R.id.img_video_layout);
        thumbnailView = (ImageView) AppUtils.findView(rootView, R.id.vv_img);

        videoView = (MyVideoView) AppUtils.findView(rootView, R.id.vv_play);

        screenWidth = VideoPlayActivity.this.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = VideoPlayActivity.this.getWindowManager().getDefaultDisplay().getHeight();

        // This runs both for a downloaded file and for a local one: it removes the dialog and the
        // thumbnail layer, then plays the video on a loop.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                dismissLoadingDialog();
                if (thumbnailLayout != null) {
                    thumbnailLayout.setVisibility(View.INVISIBLE);
                }

                videoView.setLooping(true);
                videoView.startPlay();
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first branch covers every state other than playing and error. A playing
                // video is paused instead, and an errored one is replayed.
                if (videoView.getCurrentState() != MyVideoView.STATE_PLAYING && videoView.getCurrentState() != MyVideoView.STATE_ERROR) {
                    videoView.startPlay();
                    if (thumbnailLayout != null) {
                        thumbnailLayout.setVisibility(View.INVISIBLE);
                    }
                } else if (videoView.getCurrentState() == MyVideoView.STATE_PLAYING) {
                    // Pausing makes the thumbnail layout visible again but keeps its image hidden.
                    videoView.pausePlay();
                    if (thumbnailLayout != null) {
                        thumbnailLayout.setVisibility(View.VISIBLE);
                        thumbnailView.setVisibility(View.INVISIBLE);
                    }

                } else if (videoView.getCurrentState() == MyVideoView.STATE_ERROR) {
                    videoView.replay();
                    if (thumbnailLayout != null) {
                        thumbnailLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    videoView.stopPlay();
                    if (thumbnailLayout != null) {
                        thumbnailLayout.setVisibility(View.VISIBLE);
                        thumbnailView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns true, so the event does not reach the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
