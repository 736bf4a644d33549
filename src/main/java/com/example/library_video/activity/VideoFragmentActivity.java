/*
 * Runs the video screens as a stack of fragments inside one activity. Each launch, or each new
 * intent to the running activity, reads a "type" and a "path". Types 1 to 4 create the preview,
 * select, tailor or cover fragment, passing the path as an argument when it is non-empty. The new
 * fragment goes on top and the previous top is hidden. The back key pops the top fragment and
 * shows the one below it, and the activity finishes when none are left. start() builds the
 * launching intent.
 */
package com.example.library_video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.example.library_video.Fragment.BaseFragment;
import com.example.library_video.Fragment.VideoCoverFragment;
import com.example.library_video.Fragment.VideoPreviewFragment;
import com.example.library_video.Fragment.VideoSelectFragment;
import com.example.library_video.Fragment.VideoTailorFragment;
import com.example.library_video.R;

import java.util.ArrayList;
import java.util.List;

public class VideoFragmentActivity extends BaseActivity {
    private final String TAG = "VideoFragmentActivity";
    private short requestedType = 0;


    /**
     * Comes from getStringExtra, so it is null when the "path" extra was not supplied.
     */
    private String videoPath = "";

    /**
     * Stack of added fragments in the order they were added; the last element is the one on
     * screen.
     */
    private List<BaseFragment> fragmentCacheList = new ArrayList<>();
    private BaseFragment currentFragment = null;

    /**
     * Changed through setBackEnabled; onBackPressed passes through only while this is true.
     */
    private boolean backEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.empty_video_layout);
        Intent intent = getIntent();
        readIntent(intent);
        showFragment();
        Log.i(TAG, "49 onCreate_intent:" + intent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "55 onCreate_intent:" + intent + " fragmentCacheList:" + fragmentCacheList.size());
        // A reused activity pushes a new screen onto the existing stack instead of replacing it.
        readIntent(intent);
        showFragment();
    }


    private void readIntent(Intent intent) {
        requestedType = intent.getShortExtra("type", (short) 0);
        videoPath = intent.getStringExtra("path");
    }


    /**
     * show fragment
     */
    private void showFragment() {
        BaseFragment fragment = null;

        // Type 2 gets no arguments; types 1, 3 and 4 get the path. Any other type, including the
        // default 0, creates nothing, so the stack stays as it was.
        switch (requestedType) {
            case 2:
                fragment = new VideoSelectFragment();
                break;
            case 1:
                fragment = new VideoPreviewFragment();
                // A null or empty path leaves the fragment with no arguments at all, not with an
                // empty Bundle.
                if (!TextUtils.isEmpty(videoPath)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", videoPath);
                    fragment.setArguments(bundle);
                }
                break;
            case 3:
                fragment = new VideoTailorFragment();
                if (!TextUtils.isEmpty(videoPath)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", videoPath);
                    fragment.setArguments(bundle);
                }

                break;
            case 4:
                fragment = new VideoCoverFragment();
                if (!TextUtils.isEmpty(videoPath)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", videoPath);
                    fragment.setArguments(bundle);
                }

                break;
            default:
        }
        Log.i(TAG, "108 initView_fragmentCacheList:" + fragmentCacheList.size() + " fragment:" + fragment);

        if (fragment != null) {
            currentFragment = fragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (fragmentCacheList.size() > 0) {
                // The old top is hidden rather than removed, so it keeps its state and popFragment
                // can show it again.
                transaction.hide(fragmentCacheList.get(fragmentCacheList.size() - 1));
            }
            transaction.add(R.id.enpty_frame_layout, fragment);
            transaction.commit();
            // The list is updated right away, even though the commit itself runs later on the main
            // thread.
            fragmentCacheList.add(fragment);
        }
        Log.i(TAG, "116 initView_fragmentCacheList:" + fragmentCacheList.size());
    }

    public void setBackEnabled(boolean value) {
        backEnabled = value;
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }


    /**
     * Passing type as a short matters because readIntent reads it with getShortExtra, which does
     * not find an int extra.
     */
    public static void start(Context context, short type, String path) {
        Intent intent = new Intent(context, VideoFragmentActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    /**
     * Removes the top fragment and shows the next one down. For example, with a stack of [select,
     * preview], preview is removed, select is shown and becomes currentFragment. With one or no
     * fragments, the activity finishes.
     */
    public void popFragment() {
        Log.i("tvtv", "352 exit_fragmentCacheList:" + fragmentCacheList.size());
        if (fragmentCacheList.size() > 0) {
            if (fragmentCacheList.size() == 1) {
                finish();
            }

            Fragment oldFragment = fragmentCacheList.get(fragmentCacheList.size() - 1);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(oldFragment);
            fragmentCacheList.remove(oldFragment);
            if (fragmentCacheList.size() > 0) {
                transaction.show(fragmentCacheList.get(fragmentCacheList.size() - 1));
            }
            // Lets the pop go through even after the activity has saved its state, at the cost
            // that the change may not survive a restore.
            transaction.commitAllowingStateLoss();
            Log.i("tvtv", "352 exit_oldFragment:" + oldFragment.hashCode());

            if (fragmentCacheList.size() <= 0) {
                finish();
            }

        } else {
            finish();
        }


        // Once the stack is empty, currentFragment keeps pointing at the last removed fragment.
        if (fragmentCacheList.size() > 0) {
            currentFragment = fragmentCacheList.get(fragmentCacheList.size() - 1);
        }
        Log.i("tvtv", "373 exit_fragmentCacheList:" + fragmentCacheList.size());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key is handled here so it always pops one fragment; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popFragment();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
