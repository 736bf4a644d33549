/*
 * Groups runtime permission names by feature and gates startup on a first-launch privacy consent
 * stored in Preferences. showPrivacyDialog runs the callback at once when consent was already
 * given. On first launch it shows a non-cancellable dialog. Accepting clears the first-launch
 * flag, runs AppInitializer.init and then the callback. Declining only shows a toast and leaves
 * the dialog open. isPrivacyAccepted reads the same flag.
 */
package cn.com.dalteza.manager.init;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.data.preference.Preferences;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.widget.dialog.PrivacyDialog;

public class PermissionRequester {

    /**
     * 设备存储权限、手机状态权限
     * Manifest.permission.READ_EXTERNAL_STORAGE
     * Manifest.permission.WRITE_EXTERNAL_STORAGE
     * Manifest.permission.READ_PHONE_STATE
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * 定位权限
     * Manifest.permission.ACCESS_FINE_LOCATION
     * Manifest.permission.ACCESS_COARSE_LOCATION
     */
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * 相机权限、设备存储权限
     * Manifest.permission.CAMERA
     */
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * Camera together with external storage read and write, for features that capture and save
     * images.
     */
    public static final String[] cameraStoragePermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 读/写联系人、通讯录
     * Manifest.permission.READ_CONTACTS
     * Manifest.permission.WRITE_CONTACTS
     */
    public static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS};

    /**
     * 设备存储控制权限：读/写
     * Manifest.permission.READ_EXTERNAL_STORAGE
     * Manifest.permission.WRITE_EXTERNAL_STORAGE
     */
    public static final String[] storageOnlyPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 录音权限、存储权限：读/写
     * Manifest.permission.RECORD_AUDIO
     */
    public static final String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * Audio recording together with external storage read and write.
     */
    public static final String[] audioStoragePermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 手机状态权限
     * Manifest.permission.READ_PHONE_STATE
     */
    public static final String[] phoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};

    /**
     * 蓝牙权限
     */
    public static final String[] bluetoothPermissions = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN};


    /**
     * True once the privacy dialog has been accepted (no longer the first launch): only then do
     * App start the third-party services, SplashActivity fetch the ads and LoginActivity track.
     */
    public static boolean isPrivacyAccepted() {
        Preferences pref = Preferences.getInstance(App.getInstance());
        // Consent is simply the inverse of the stored first-launch flag, so no separate value is
        // kept.
        return !pref.isFirstLaunch();
    }

    /**
     * 首次启动时弹出隐私政策对话框，同意后执行初始化并运行回调；
     * 否则直接运行回调。
     */
    public static void showPrivacyDialog(final Activity activity, final Runnable onAccepted) {
        final Preferences prefs = Preferences.getInstance(App.getInstance());
        boolean firstLaunch = prefs.isFirstLaunch();
        // After consent the callback runs immediately, and AppInitializer.init is not called from
        // this path.
        if (!firstLaunch) {
            if (onAccepted != null) {
                onAccepted.run();
            }
        } else {
            // A one-element array lets the listeners, which are built before create returns, reach
            // the dialog once it is assigned.
            final PrivacyDialog[] dialogHolder = new PrivacyDialog[1];
            dialogHolder[0] = PrivacyDialog.create(activity,
                    "Demo隐私政策",
                    "暂不使用",
                    "同意",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses only when the dialog exists and is visible, avoiding a
                            // dismiss on a dialog that is not showing.
                            if (dialogHolder[0] != null && dialogHolder[0].isShowing()) {
                                dialogHolder[0].dismiss();
                            }
                            // The flag is saved before init and the callback run, so
                            // isPrivacyAccepted already returns true while they execute.
                            prefs.setFirstLaunch(false);
                            AppInitializer.init(App.getInstance());
                            if (onAccepted != null) {
                                onAccepted.run();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining does not dismiss the dialog, so the user stays on it until
                            // they accept.
                            if (dialogHolder[0] != null && dialogHolder[0].isShowing()) {
                                ToastUtil.showToast("需要获取您的同意后才能继续使用\n"
                                        + "Demo提供的服务");
                            }
                        }
                    });
            dialogHolder[0].show();
            // Outside touches and the back key cannot close the dialog, which leaves the accept
            // button as the only way out.
            dialogHolder[0].setCanceledOnTouchOutside(false);
            dialogHolder[0].setCancelable(false);
        }
    }
}
