/*
 * Shared base for the video screens' fragments. Once the host activity exists, it captures the
 * root view and a log tag. It routes closing to whichever of two known host activities holds it,
 * and it keeps at most one loading dialog in a single field. Subclasses must call
 * super.onActivityCreated first, because rootView is only set there.
 */
package com.example.library_video.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.example.library_video.activity.VideoActivity;
import com.example.library_video.activity.VideoFragmentActivity;
import com.example.library_video.widget.LoadingDialog;

public class BaseFragment extends Fragment {
    public View rootView;
    public String tagName = "";
    public boolean hidden;

    public LoadingDialog loadingDialog;

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = getView();
        // Setting a listener makes the root view clickable, so touches on empty parts of it are
        // consumed here instead of reaching views behind the fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tagName = getClass().getName();
        // Strip the package prefix from the class name for the log tag
        if ("com.example.app.".length() < tagName.length()) {
            tagName = tagName.substring("com.example.app.".length(), tagName.length());
        }
        Log.i(tagName, getClass().getSimpleName());

    }

    /**
     * Only a true value is forwarded, and only to a VideoFragmentActivity host; false, or any
     * other host, does nothing.
     */
    public void notifyActivityFlag(boolean backEnabled) {
        if (backEnabled) {
            if (getActivity() instanceof VideoFragmentActivity) {
                ((VideoFragmentActivity) getHostActivity()).setBackEnabled(backEnabled);
            }
        }
    }

    /**
     * A VideoFragmentActivity host pops this fragment off its stack, a VideoActivity host finishes
     * after capture, and any other host is left as it is.
     */
    public void finishFromActivity() {
        Activity act = getHostActivity();
        if (act instanceof VideoFragmentActivity) {
            ((VideoFragmentActivity) act).popFragment();
        } else if (act instanceof VideoActivity) {
            ((VideoActivity) act).finishAfterCapture();
        }
    }

    public void finishActivity() {
        Activity act = getHostActivity();
        act.finish();
    }

    public void showLoadingDialog(String desc) {
        // Any dialog already in the field is dismissed first, so it is not left on screen once the
        // field points to the new one.
        dismissDialog();
        loadingDialog = new LoadingDialog(getContext(), desc);
        loadingDialog.show();
    }

    public void closeLoadingDialog() {
        dismissDialog();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void setDialogCancelable(boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelable);
        }

    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * dismissDialog for callers off the UI thread.
     */
    public void hideLoadingDialogSafely() {
        // Does nothing once the fragment is detached and getActivity returns null; unlike
        // closeLoadingDialog, it leaves the dialog in the field.
        Activity act = getHostActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
        }
    }

    public boolean isDialogShowing() {
        if (loadingDialog != null) {
            return loadingDialog.isShowing();
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }
}
