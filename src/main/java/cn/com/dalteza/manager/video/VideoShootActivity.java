/*
 * Hosts VideoRecordFragment and turns its outcome into an activity result. When the fragment calls
 * finishWithResult, the activity extracts a frame from the recorded video and saves it as a JPEG,
 * named after the video, in the thumbnail directory. It then returns the thumbnail and video paths
 * in the result Intent. finish lets the fragment release its camera resources before the activity
 * closes.
 */
package cn.com.dalteza.manager.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.StoragePaths;
import cn.com.dalteza.manager.file.ImageFileWriter;

import com.d.lib.common.component.mvp.MvpBasePresenter;
import com.d.lib.common.component.mvp.MvpView;
import com.d.lib.common.component.mvp.app.v4.BaseFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class VideoShootActivity extends BaseFragmentActivity<MvpBasePresenter> {

    private Fragment contentFragment;

    /**
     * finishWithResult sets this to the video name before extractFrame runs, so the JPEG is named
     * after the video.
     */
    private String thumbnailName = "";

    /**
     * The name (without ".jpg") that extractFrame and saveThumbnail save the frame under.
     */
    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lib_pub_activity_abs_frg;
    }

    @Override
    public MvpBasePresenter getPresenter() {
        return new MvpBasePresenter(getApplicationContext());
    }

    @Override
    protected MvpView getMvpView() {
        return this;
    }

    @Override
    protected void init() {
        // The recording fragment replaces whatever is in fragment_content. commitAllowingStateLoss
        // does not throw if the activity state has already been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        contentFragment = new VideoRecordFragment();
        transaction.replace(R.id.fragment_content, contentFragment);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Returns the extracted frame, or null if extraction fails. Errors while compressing or saving
     * the JPEG are caught, and the bitmap is still returned. The retriever is released in every
     * case.
     */
    public Bitmap extractFrame(String videoPath) {
        Bitmap bitmap = null;
        /**创建多媒体检索对象**/
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // setDataSource with a header map exists only from API 14 on, which is why the version
            // is checked; any path containing "://" is treated as remote and sent with the
            // User-Agent header.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoPath.contains("://")) {// remote
                HashMap<String, String> headers = new HashMap<>();

                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                mediaMetadataRetriever.setDataSource(videoPath, headers);
            } else {// local
                mediaMetadataRetriever.setDataSource(App.getInstance(),
                        Uri.parse(videoPath));
            }

            bitmap = mediaMetadataRetriever.getFrameAtTime();

            // The frame is compressed as JPEG at quality 80 before being written to thumbnailName
            // + ".jpg".
            ByteArrayOutputStream compressBitmap = ImageFileWriter.compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 80, 475);
            File saveFile = new File(StoragePaths.videoThumbnailDir, thumbnailName + ".jpg");
            ImageFileWriter.saveToFile(compressBitmap, saveFile.getAbsolutePath());
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException | RuntimeException ex) {
                // Ignore failures while cleaning up.
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    @Deprecated
    public String saveThumbnail(String path, Bitmap bitmap) {
        File fileImage = new File(path, thumbnailName + ".jpg");
        String picPath = "";
        if (null != fileImage) {

            if (fileImage.exists()) {
                fileImage.delete();
            }
            FileOutputStream out;
            try {
                out = new FileOutputStream(fileImage);
                if (out != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    picPath = fileImage.getPath();

                    out.flush();
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return picPath;

    }


    /**
     * The frame is extracted even on failure; an empty path fails inside extractFrame's catch.
     * Success returns RESULT_OK with both extras, while failure sets result code 404 without the
     * Intent.
     */
    public void finishWithResult(boolean success, String videoPath, String videoName) {
        this.thumbnailName = videoName;

        extractFrame(videoPath);
        Intent intent = new Intent();
        intent.putExtra("vedio_thumbnail_logo_result", StoragePaths.videoThumbnailDir + "/" + thumbnailName + ".jpg");
        intent.putExtra("extra_video_result", videoPath);
        if (success) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(404);
        }
        finish();
    }


    @Override
    public void finish() {
        if (contentFragment instanceof VideoRecordFragment) {
            ((VideoRecordFragment) contentFragment).releaseResources();
        }
        super.finish();
    }
}
