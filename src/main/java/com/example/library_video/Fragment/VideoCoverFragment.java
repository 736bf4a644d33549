/*
 * Lets the user pick a cover frame from the video at the "path" argument. A MediaPlayer is
 * prepared only to read the duration. Ten thumbnail views are then laid out once the strip is
 * measured, while an AsyncTask pulls ten evenly spaced frames, runs each through the current
 * filter, halves it and hands it to frameHandler for its view. The raw frames go into a
 * synchronized list that the background thread writes and the UI thread reads and clears. Tapping
 * a thumbnail moves the highlight overlay and the preview, and the finish button saves the raw
 * frame at selectedIndex into PreviewState.coverPath.
 */
package com.example.library_video.Fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.library_video.R;
import com.example.library_video.filter.base.BaseFilter;
import com.example.library_video.filter.helper.FilterFactory;
import com.example.library_video.config.PreviewState;
import com.example.library_video.util.AppUtils;
import com.example.library_video.util.DensityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编辑封面的碎片
 */
public class VideoCoverFragment extends BaseFragment {


    private String logTag = "VideoCoverFragment";
    // 视频地址
    private String videoPath;
    // 视频下方的缩略图视图
    private LinearLayout thumbnailLayout;
    // 缩略图蒙版视图
    private LinearLayout selectLayout;
    // 完成按钮
    private TextView finishButton;
    // 返回按钮
    private TextView backButton;
    // 预览视图
    private ImageView coverPreview;
    // 当前选中帧
    private ImageView selectedCoverImage;
    // 视频下方缩率图 与 蒙层的重叠宽度
    private float thumbnailOverlap;
    // 窗口宽度
    private int windowWidth;
    // 窗口高度
    private int windowHeight;
    // 缩略图的个数
    private static final float THUMBNAIL_NUMBER = 10f;
    // 缩略图的宽度
    private float thumbnailWidth;
    // 当前使用的滤镜
    private BaseFilter filter;
    // 标志缩略图是否加载完成;
    private boolean thumbnailsReady = false;
    // 视频播放时长
    private float videoDuration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied.
        return inflater.inflate(R.layout.activity_select_cover, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class sets rootView here, and initViews looks every view up inside it, so this
        // call has to come first.
        super.onActivityCreated(savedInstanceState);
        windowWidth = getHostActivity().getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = getHostActivity().getWindowManager().getDefaultDisplay().getHeight();
        videoPath = getArguments().getString("path");
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(getHostActivity(), "视频路径异常", Toast.LENGTH_SHORT).show();
            finishFromActivity();
        }
        Log.d(logTag, "path:" + videoPath);
        // Views are bound before prepareVideo, because its prepared callback builds the thumbnail
        // strip inside thumbnailLayout.
        initViews();
        prepareVideo();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        thumbnailLayout = (LinearLayout) AppUtils.findView(rootView, R.id.cover_layout);
        selectLayout = (LinearLayout) AppUtils.findView(rootView, R.id.cover_select_layout);
        finishButton = (TextView) AppUtils.findView(rootView, R.id.cover_select_finish);
        backButton = (TextView) AppUtils.findView(rootView, R.id.cover_back);
        coverPreview = (ImageView) AppUtils.findView(rootView, R.id.cover_show_img);
        selectedCoverImage = (ImageView) AppUtils.findView(rootView, R.id.cover_image);
        finishButton.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);
    }

    /**
     * 按钮的点击监听器
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // 完成按钮
            if (id == R.id.cover_select_finish) {
                if (!AppUtils.isFastClick()) {
                    // The bounds check skips saving when extraction has not yet stored a frame at
                    // this index; the screen still closes. The saved bitmap is the unfiltered
                    // full-size frame, not the filtered half-size thumbnail on screen.
                    if (frames.size() > selectedIndex) {
                        PreviewState.coverPath = AppUtils.saveBitmap(frames.get(selectedIndex));
                        frames.clear();
                    }
                    finishFromActivity();
                }
            // 返回按钮
            } else if (id == R.id.cover_back && !AppUtils.isFastClick()) {
                finishFromActivity();
            }
        }
    };

    //缩略图集合
    private List<Bitmap> frames = Collections.synchronizedList(new ArrayList<Bitmap>());
    // 当前选中的帧
    private int selectedIndex = 0;


    // 异步任务回调, 设置每一个子缩率图
    private Handler frameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is the thumbnail index and obj the scaled bitmap; getChildAt returns null if
            // the posted runnable has not yet added the views, and that frame is then dropped.
            ImageView view = (ImageView) thumbnailLayout.getChildAt(msg.arg1);
            Bitmap bitmap = (Bitmap) msg.obj;
            // 对相应的视图设置缩率图
            if (view != null && bitmap != null) {
                // 加载缩略图
                view.setImageBitmap(bitmap);
                // 设置默认选中项
                if (msg.arg1 == 0) {
                    // The first frame selects itself here, which bypasses the thumbnailsReady
                    // check that guards taps.
                    selectThumbnail(view);
                }
                // 这里设置显示的预览图
                if (coverPreview.getDrawable() == null) {
                    coverPreview.setImageBitmap(bitmap);
                }
            }
        }
    };

    /**
     * 准备播放视频
     */
    private void prepareVideo() {
        try {
            // The player is never started: it exists to read the duration in milliseconds and is
            // released in onPrepared. Any failure during setup is printed, and then no thumbnails
            // are built.
            final MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoDuration = mediaPlayer.getDuration();
                    mediaPlayer.release();
                    filter = createFilter(FilterFactory.currentIndex);
                    extractThumbnails();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建滤镜
     *
     * @return 创建的滤镜
     */
    private BaseFilter createFilter(int index) {
        // Falls back to a plain BaseFilter when the factory returns null, and stores the result in
        // the field as well as returning it.
        filter = FilterFactory.createFilter(FilterFactory.filterTypes[index]);
        if (filter == null) {
            filter = new BaseFilter();
        }
        return filter;
    }

    /**
     * 提取缩略图
     */
    private void extractThumbnails() {
        // 计算好每一次截图的间隔
        final float frameInterval = videoDuration / THUMBNAIL_NUMBER * 1000;
        // 目前的layout 的宽度
        int layoutWidth = (int) (videoDuration / 1000);
        Log.i(logTag, "251 layout_width:" + layoutWidth + " ll_thumbnail.getWidth():" + thumbnailLayout.getWidth() + " windowWidth:" + windowWidth);
        // 设置每一个 缩略图的视图
        thumbnailLayout.post(new Runnable() {
            // Posted to the strip so it runs after layout, when getWidth reports the measured
            // width rather than zero.
            @Override
            public void run() {
                Log.i(logTag, "255 ll_thumbnail.getWidth():" + thumbnailLayout.getWidth());
                // 设置 控件的宽度
                thumbnailWidth = thumbnailLayout.getWidth() / THUMBNAIL_NUMBER;
                thumbnailOverlap = DensityUtils.dp2px(10.0F);
                for (int i = 0; i < THUMBNAIL_NUMBER; i++) {
                    final ImageView view = new ImageView(getHostActivity());
                    // 设置布局
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            (int) (thumbnailWidth + thumbnailOverlap), LinearLayout.LayoutParams.MATCH_PARENT
                    );
                    // Each view is widened by the overlap and pulled left by the same amount, so
                    // it still advances by thumbnailWidth. For a 1080 px strip with dp2px(10)
                    // returning 30, each view is 138 wide with a -30 margin, and ten of them span
                    // 1080.
                    params.setMargins((int) (-thumbnailOverlap), 0, 0, 0);
                    view.setLayoutParams(params);
                    // The tag carries the index that selectThumbnail reads back as selectedIndex.
                    view.setTag(i);
                    view.setBackgroundColor(Color.parseColor("#666666"));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps do nothing until the background task has sent all ten frames.
                            if (thumbnailsReady && selectLayout != null) {
                                selectThumbnail(view);
                            }
                        }
                    });
                    thumbnailLayout.addView(view);
                }
            }
        });
        AsyncTask<Void, Void, Boolean> extractThumbnailTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // frames is cleared and then filled in loop order, so frames.get(i) is the raw
                // frame behind view i. A null frame is still added, which keeps the indices
                // aligned, and a null scaled result is skipped by the handler.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(getHostActivity(), Uri.parse(videoPath));
                // 清空之前保存的所有帧
                frames.clear();
                // frameInterval turns the duration in milliseconds into a step in microseconds,
                // the unit getFrameAtTime takes. A 12000 ms video gives 1,200,000 µs, so frames
                // are taken at 0, 1.2 s and so on up to 10.8 s, each snapped to the closest sync
                // frame.
                for (int i = 0; i < THUMBNAIL_NUMBER; i++) {
                    // 利用 Android 中提供的MediaMeataDataRetriever  实现获取视频帧的方式
                    Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime((long) (i * frameInterval),
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                    // 将获取的帧存在frames 中
                    frames.add(frameAtTime);
                    Bitmap filtered = AppUtils.filterBitmap(getHostActivity(),
                            frameAtTime, filter);
                    Bitmap bit = scaleBitmap(filtered);
                    Message message = frameHandler.obtainMessage();
                    message.obj = bit;
                    message.arg1 = i;
                    frameHandler.sendMessage(message);
                }
                // Set once all ten messages are sent, not once the handler has applied them.
                thumbnailsReady = true;
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
            }
        };

        // 执行异步任务
        extractThumbnailTask.execute();
    }


    /**
     * 缩放位图, 设置为原来的1/2
     *
     * @param up 原来的位图
     * @return 设置1/2 宽高的位图
     */

    private Bitmap scaleBitmap(Bitmap up) {
        // Scales both sides by half with bilinear filtering, leaving a quarter of the bytes:
        // 1920×1080 becomes 960×540. A null input is returned as null.
        Bitmap bit = up;
        if (up != null) {
            Log.d("tttt", "196 bit:" + bit.getByteCount());
            Matrix matrix = new Matrix();
            matrix.setScale(0.5f, 0.5f);
            bit = Bitmap.createBitmap(up, 0, 0,
                    up.getWidth(), up.getHeight(), matrix, true);
            Log.d("tttt", "201 bit:" + bit.getByteCount());
        }
        return bit;
    }

    /**
     * 选择当前的帧, 并实现与用户的交互
     *
     * @param view 下方角标所代表的帧
     */
    private void selectThumbnail(ImageView view) {
        // 显示蒙层
        if (selectLayout.getVisibility() != View.VISIBLE) {
            selectLayout.setVisibility(View.VISIBLE);
        }
        // 获取当前的格子
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) thumbnailLayout.getLayoutParams();
        // Tags come from the strip, so this is the view's index; a view without an Integer tag
        // would give -1.
        selectedIndex = (view.getTag() instanceof Integer) ? (int) view.getTag() : -1;
        // 获取下方的蒙层
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) selectLayout.getLayoutParams();
        // 强制把第一个角标滑到最左边
        if (selectedIndex == 0) {
            // The first view sits at x = -overlap because of its negative margin, so index 0 is
            // pinned to 0 instead of using getX. The bottom margin is copied from the strip so the
            // overlay lines up with it.
            rl.setMargins(0, 0, 0, ll.bottomMargin);
        } else {
            rl.setMargins((int) view.getX(), 0, 0, ll.bottomMargin);
        }
        // 设置边框
        selectLayout.setLayoutParams(rl);
        // The cast expects a bitmap set through setImageBitmap; the preview and the highlighted
        // image both show this filtered, half-size thumbnail.
        BitmapDrawable bmpDrawable = (BitmapDrawable) view.getDrawable();
        Bitmap btm = bmpDrawable.getBitmap();
        // The width matches one widened thumbnail view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (thumbnailWidth + thumbnailOverlap), RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The highlighted image is as wide as one widened thumbnail view, matching the view
        // beneath it.
        selectedCoverImage.setLayoutParams(params);
        selectedCoverImage.setImageBitmap(btm);
        coverPreview.setImageBitmap(btm);
    }


}
