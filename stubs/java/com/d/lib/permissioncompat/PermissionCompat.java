// Stand-in for Dsiner's PermissionCompat. It asks Android's own runtime permission API: the
// support library's ContextCompat for the check and, for what is not yet granted, a headless
// fragment's requestPermissions, whose answer comes back in onRequestPermissionsResult.
package com.d.lib.permissioncompat;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.d.lib.permissioncompat.callback.PermissionCallback;

public class PermissionCompat {

    private final Activity activity;
    private String[] permissions = new String[0];
    private PermissionSchedulers subscribeScheduler = PermissionSchedulers.mainThread();
    private PermissionSchedulers observeScheduler = PermissionSchedulers.mainThread();
    private PermissionCallback<Permission> callback;

    private PermissionCompat(Activity activity) {
        this.activity = activity;
    }

    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionCompat with(Activity activity) {
        return new PermissionCompat(activity);
    }

    /**
     * Asks for all of them at once; one result tells whether every one is granted.
     */
    public PermissionCompat requestEachCombined(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionCompat subscribeOn(PermissionSchedulers scheduler) {
        subscribeScheduler = scheduler;
        return this;
    }

    public PermissionCompat observeOn(PermissionSchedulers scheduler) {
        observeScheduler = scheduler;
        return this;
    }

    public void requestPermissions(PermissionCallback<Permission> callback) {
        this.callback = callback;
        subscribeScheduler.execute(new Runnable() {
            @Override
            public void run() {
                if (hasSelfPermissions(activity, permissions)) {
                    deliver(true);
                } else if (Build.VERSION.SDK_INT < 23) {
                    // Before Android 6 permissions are granted at install only.
                    deliver(false);
                } else {
                    PermissionSchedulers.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            RequestFragment fragment = new RequestFragment();
                            fragment.owner = PermissionCompat.this;
                            activity.getFragmentManager().beginTransaction()
                                    .add(fragment, "PermissionCompat").commitAllowingStateLoss();
                        }
                    });
                }
            }
        });
    }

    private void deliver(final boolean granted) {
        observeScheduler.execute(new Runnable() {
            @Override
            public void run() {
                callback.onNext(new Permission(granted));
            }
        });
    }

    /**
     * Headless fragment that asks the system and hands the answer back.
     */
    public static class RequestFragment extends Fragment {

        private PermissionCompat owner;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                // Recreated by the system after the request it served: nothing to answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(owner.permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (owner != null) {
                owner.deliver(granted);
            }
        }
    }
}
