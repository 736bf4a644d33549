/*
 * Drives a result-returning video flow. The launching intent's short "type" extra is read first. A
 * permission check for storage, camera and microphone follows, and once every permission is
 * granted a video-pick fragment is added, but only for type 2. PreviewState is shared state filled
 * elsewhere in the flow. When its isSuccess flag is set on resume or in finishAfterCapture, its
 * path, cover, size and duration go back to the caller as RESULT_OK and PreviewState is reset.
 */
package com.example.library_video.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.example.library_video.Fragment.BaseFragment;
import com.example.library_video.Fragment.VideoSelectFragment;
import com.example.library_video.R;
import com.example.library_video.config.PreviewState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoActivity extends BaseActivity {
    private final String TAG = "VideoActivity";
    private String lastWidth = "0";
    private String lastHeight = "0";
    private String lastPath = "";
    private String lastCoverPath = "";

    /**
     * Read from the "type" extra, defaulting to 0 when absent; only the value 2 leads to a
     * fragment here.
     */
    private short requestedType = 0;

    /**
     * onBackPressed ignores the back action while this is false.
     */
    private boolean backEnabled = true;

    private List<BaseFragment> fragmentCacheList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.empty_video_layout);
        Intent intent = getIntent();
        readIntent(intent);

        // Ends in addEmptyFragment, either straight away when everything is already granted or
        // later from onRequestPermissionsResult.
        requestPermissions();
        Log.i(TAG, "49 onCreate_intent:" + intent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "55 onCreate_intent:" + intent + " fragmentCacheList:" + fragmentCacheList.size());
        // A reused activity re-reads the type and re-runs the permission check, so a second type-2
        // intent adds another fragment over the existing one.
        readIntent(intent);
        requestPermissions();
    }


    private void readIntent(Intent intent) {
        requestedType = intent.getShortExtra("type", (short) 0);
    }


    /**
     * Any type other than 2 adds nothing, leaving the empty layout on screen.
     */
    private void addEmptyFragment() {
        BaseFragment fragment = null;

        // The flow opens on picking a video (type 2); the screens after it need a path.
        if (requestedType == 2) {
            fragment = new VideoSelectFragment();
        }
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.enpty_frame_layout, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            // Reset before leaving, so a half-finished flow does not count as a success on a later
            // resume.
            PreviewState.reset();
            super.onBackPressed();
        }
    }

    /**
     * Returns the result only when the flow succeeded; otherwise the activity finishes without
     * setting one.
     */
    public void finishAfterCapture() {
        if (PreviewState.isSuccess) {
            returnResult();
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a later screen of the flow has marked success, the result is delivered as soon as
        // this activity is back in front.
        if (PreviewState.isSuccess) {
            returnResult();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Packs the five PreviewState values under fixed keys that the caller reads back; the reset at
     * the end keeps a later onResume from delivering the same result twice.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("videoPath", PreviewState.videoPath);
        intent.putExtra("videoCoverPath", PreviewState.coverPath);
        intent.putExtra("videoWidth", PreviewState.videoWidth);
        intent.putExtra("videoHeight", PreviewState.videoHeight);
        intent.putExtra("videoDuration", PreviewState.videoDuration);
        Log.i(TAG, "\nvideoPath:" + PreviewState.videoPath + "\nvideoCoverPath" + PreviewState.coverPath + "\nvideoWidth:" + PreviewState.videoWidth + "\nvideoHeight:" + PreviewState.videoHeight + "\nvideoDuration:" + PreviewState.videoDuration);
        if (PreviewState.isSuccess) {
            // Only RESULT_OK carries the data; a cancel has none.
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, null);
        }
        PreviewState.reset();
    }


    //************************权限*************************//

    private String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Rebuilt on each requestPermissions call and read again in onRequestPermissionsResult.
     */
    private List<String> permissionsToRequest;
    /**
     * Request code 0, matched by the case label in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 0;

    public void requestPermissions() {
        permissionsToRequest = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (!hasPermission(VideoActivity.this, permission)) {
                permissionsToRequest.add(permission);
            }
        }

        // Some permission is missing, so the system dialog is shown and the flow continues in the
        // callback.
        if (permissionsToRequest.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionRequestCode);

        } else {
            addEmptyFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The outcome comes from hasAllPermissions asking the system again for each permission,
        // not from the grantResults collected here.
        Map<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            case permissionRequestCode: {
                for (String permission : permissionsToRequest)
                    perms.put(permission, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (hasAllPermissions()) {
                    addEmptyFragment();
                } else {
                    // If any permission is still denied, the activity closes and a short toast
                    // asks the user to grant camera access first.
                    finish();
                    Toast.makeText(VideoActivity.this, "请先获取相机权限，再使用", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    private boolean hasAllPermissions() {
        // The local list hides the field of the same name, so this check leaves the pending
        // request list untouched.
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        for (String permission : requiredPermissions)
            if (!hasPermission(VideoActivity.this, permission)) permissionsToRequest.add(permission);

        return (permissionsToRequest.size() > 0) ? false : true;
    }

    /**
     * On Android M and later this is the runtime grant check; below M, PermissionChecker also
     * takes app-op restrictions into account.
     */
    public boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
    //************************权限*************************//

}
