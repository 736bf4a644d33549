/*
 * Lists the device's videos in a grid and, when one is tapped, checks its tracks before opening it
 * in the host activity with the short 3. The setup order matters: initViews binds the close
 * button, then loadMedia fills mediaList from the content resolver, and only then does initGrid
 * build the adapter over that list. The check reads each track's MIME type and rejects the file if
 * any video track is not AVC, if it has no video track, or if it cannot be read.
 */
package com.example.library_video.Fragment;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.library_video.R;
import com.example.library_video.adapter.VideoItem;
import com.example.library_video.adapter.VideoSelectAdapter;
import com.example.library_video.activity.VideoFragmentActivity;
import com.example.library_video.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

public class VideoSelectFragment extends BaseFragment implements VideoSelectAdapter.OnVideoClickListener {

    private ImageView closeButton;
    private ArrayList<VideoItem> mediaList;
    private GridView gridView;
    private VideoSelectAdapter mediaAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.activity_video_select, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) AppUtils.findView(rootView, R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    finishFromActivity();
                }
            }
        });
        loadMedia();
        initGrid();
    }

    private void initGrid() {
        gridView = (GridView) AppUtils.findView(rootView, R.id.gridview_media_video);
        // The adapter is created once and attached only if the grid has none. The refresh that
        // follows redraws the grid with the list loaded just before.
        if (mediaAdapter == null) {
            mediaAdapter = new VideoSelectAdapter(getHostActivity(), mediaList);
            mediaAdapter.setListener(VideoSelectFragment.this);
        }
        if (gridView.getAdapter() == null) {
            gridView.setAdapter(mediaAdapter);
        }
        mediaAdapter.notifyDataSetChanged();
    }

    private void loadMedia() {
        // The current list, null on the first call, is handed to loadVideos, and its return value
        // replaces mediaList.
        mediaList = AppUtils.loadVideos(getHostActivity().getContentResolver(), mediaList);
    }

    @Override
    public void onDestroy() {
        // Loader 0 is destroyed before the superclass's onDestroy runs.
        getLoaderManager().destroyLoader(0);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onVideoSelected(String path, String title) {
        // Taps within the 500 ms fast-click window are ignored.
        if (!AppUtils.isFastClick(500L)) {
            MediaExtractor extractor = new MediaExtractor();
            int trackIndex = -1;
            int trackCount;
            try {
                extractor.setDataSource(path);
                trackCount = extractor.getTrackCount();
                // Every track is checked, and the last video track's index is kept. For example,
                // audio at 0 and AVC video at 1 give trackIndex 1.
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("video/")) {
                        // A non-AVC video track ends the check at once with a toast, even if an
                        // AVC track appears later.
                        if (!MediaFormat.MIMETYPE_VIDEO_AVC.equals(format.getString(MediaFormat.KEY_MIME))) {
                            Toast.makeText(getHostActivity(), "视频格式不支持", Toast.LENGTH_SHORT).show();
                            extractor.release();
                            return;
                        }
                        trackIndex = i;
                    }
                }
                extractor.release();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getHostActivity(), "视频格式不支持", Toast.LENGTH_SHORT).show();
                extractor.release();
                return;
            }

            // A value of -1 means no track had a MIME type starting with "video/"; an empty path
            // also stops here, with no message.
            if (trackIndex == -1) {
                Toast.makeText(getHostActivity(), "视频格式不支持", Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(path)){
                VideoFragmentActivity.start(getHostActivity(), (short) 3, path);
            }
        }
    }

}
