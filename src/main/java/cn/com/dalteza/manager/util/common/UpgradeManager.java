/*
 * Checks a server for a newer app version and prompts the user to download it. A check first reads
 * the installed version into AppInfo.cachedVersionCode and versionName, then requests version info
 * with them. The callback stores the reply's notes, code, flag and URL in this singleton's fields
 * and hands off to handleUpgradeDecision, which picks a forced dialog, a normal dialog, a toast or
 * nothing. Both dialogs attach to the App's current Activity and start the APK download from their
 * button. State lasts for the life of the process, so a silent check prompts at most once, and a
 * manual check may reuse the cached reply.
 */
package cn.com.dalteza.manager.util.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.model.entity.basis.UpgradeEntityWrapper;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.util.AppInfo;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import com.obdavex.app.dao.DownloadTask;
import com.obdavex.app.download.DownloadManager;
import com.obdavex.dialog.CommonDialog;
import com.obdavex.dialog.DialogConfig;

/**
 * 检查版本升级
 */
public class UpgradeManager {

    private static String TAG = "UpgradeUtil";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static UpgradeManager instance = null;

    /**
     * Cleared after the first prompt; a silent check shows the normal dialog only while it is
     * still set.
     */
    private boolean firstCheck = true;

    private CommonDialog dialog;
    private int newVersionCode = 0;
    private int minVersion = 0;
    private String releaseNotes = "";
    private String downloadUrl = "";
    private UpgradeEntityWrapper upgradeInfo = null;
    private boolean manualCheck = false;
    private String versionName = "";

    private UpgradeManager() {
    }

    /**
     * Stays -1 until a reply arrives; the value 1 marks a forced update.
     */
    private int updateFlag = -1;

    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if ((instance == null)) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    public void checkUpdateSilently(Context activity) {
        // The version must be loaded before the request, because versionName and the cached code
        // are sent with it. App is used as the context, not the parameter.
        loadAppVersion(App.getInstance());
        requestUpgradeInfo(true);
    }

    public void checkUpdate(final Context context) {
        App.getInstance().setDebugMode(false);
        loadAppVersion(App.getInstance());
        manualCheck = true;
        // The first manual check goes to the server. Later ones reuse the cached reply with no new
        // request, so a release published since then is not seen.
        if (upgradeInfo == null) {
            requestUpgradeInfo(false);
        } else {
            // This path shows the normal dialog even when the cached flag is 1, and it leaves
            // firstCheck untouched.
            if (AppInfo.cachedVersionCode < upgradeInfo.getVsCode()) {
                showUpdateDialog();
            } else {
                ToastUtil.showToast(R.string.community_me_setting_check_update_tips);
            }
        }
    }

    /**
     * On failure, the cached code and versionName keep their earlier values, and "" is returned.
     */
    private String loadAppVersion(Context context) {
        String pkName;
        String versionName = "";
        try {
            pkName = context.getPackageName();
            Log.d(TAG, "pkName:" + pkName);
            PackageInfo p = context.getPackageManager().getPackageInfo(pkName, 0);
            AppInfo.cachedVersionCode = p.versionCode;
            versionName = p.versionName;
            this.versionName = versionName;
            Log.d(TAG, "getAppVersion_vc:" + AppInfo.cachedVersionCode + " p:" + p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    private void requestUpgradeInfo(boolean slience) {
        // The reply arrives asynchronously through ResultCallback; the flag is copied to a final
        // local so the anonymous callback can read it.
        final boolean slientBl = slience;
        AppEnvironment.getInstance().getApiRequests().getVersion(versionName, AppInfo.cachedVersionCode, "FILEPACKAGE", new ResultCallback<UpgradeEntityWrapper>() {

            @Override
            public void onSuccess(UpgradeEntityWrapper versionInfo) {
                //更新信息缓存记录
                upgradeInfo = versionInfo;
                releaseNotes = versionInfo.getVsContent();
                newVersionCode = versionInfo.getVsCode();
                // A flag that is not an integer string makes Integer.valueOf throw here, before
                // handleUpgradeDecision runs.
                updateFlag = Integer.valueOf(versionInfo.getVsFlag());
                downloadUrl = versionInfo.getVsUrl();
                Log.d(TAG, "onResponse_MinVersion:" + minVersion + " Tip:" + releaseNotes + " newVersion:" + newVersionCode + " download_url:" + downloadUrl);
                handleUpgradeDecision(slientBl);
            }

            @Override
            public void onFailure(String content, String errorStr) {
                Log.d(TAG, "onErrorResponse_content:" + content + " errorStr:" + errorStr);
                // A failed request still leads to a decision, based on whatever an earlier reply
                // stored. With no earlier reply, newVersionCode is 0, so no dialog appears and a
                // manual check shows the toast.
                handleUpgradeDecision(slientBl);
            }
        }, "");
    }

    private void handleUpgradeDecision(boolean slientBl) {
        // Compares the reply's code with the installed one: 12 against 11 prompts, while an equal
        // or lower code does not.
        if (newVersionCode > AppInfo.cachedVersionCode) {
            // 检查更新
            if (updateFlag == 1) {
                //强制更新
                showForceUpdateDialog();
            } else {
                if (slientBl) {
                    // 静默更新, 只提示一次
                    if (firstCheck) {
                        showUpdateDialog();
                        firstCheck = false;
                    }
                } else {
                    // 手动检查更新
                    firstCheck = false;
                    // firstCheck has just been cleared, so a manual prompt also stops later silent
                    // checks in this process from prompting.
                    showUpdateDialog();
                }
            }
        } else {
            if (slientBl) {
                //静默更新
            } else {
                //手动检查更新
                ToastUtil.showToast(R.string.community_me_setting_check_update_tips);
            }
        }
    }

    /**
     * Differs from showUpdateDialog only by setForced(true); both dialogs are non-cancelable and
     * share the same title, notes and button.
     */
    private void showForceUpdateDialog() {
        String releaseNote = "";
        if (!TextUtils.isEmpty(releaseNotes)) {
            releaseNote = releaseNotes;
        }
        String title = "发现新版本";
        String content = releaseNote;
        DialogConfig builder = new DialogConfig();
        builder.setTitle(title);
        builder.setTitleColor(R.color.black);
        builder.setMessage(content);
        builder.setMessageColor(R.color.gray_33);
        builder.setForced(true);
        builder.setCancelable(false);
        builder.setDividerColor(R.color.gray_33);
        builder.setIcon(R.drawable.img_download);
        DialogConfig.ButtonConfig positiveBuilder = new DialogConfig.ButtonConfig();
        positiveBuilder.setText("立即升级");
        positiveBuilder.setTextColor(R.color.white);
        positiveBuilder.setBackgroundResource(R.drawable.background_circular_rect_blue_3);
        positiveBuilder.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // downloadUrl starts as "" and is overwritten by each reply, so this check only
                // stops a reply whose URL is null.
                if (downloadUrl != null) {
                    downloadApk();
                }
            }
        });

        builder.setPositiveButton(positiveBuilder);
        // Built on the App's current Activity; the field keeps only the most recent dialog.
        dialog = CommonDialog.create(App.getInstance().getCurrentActivity(), builder);
        dialog.showDialog();
    }

    /**
     * 立即升级
     */
    private void downloadApk() {
        // 2: 已下载完成
        if (DownloadManager.getInstance().getStateOfUrl(downloadUrl) != 2) {
            // The file is named from app_name plus "_" plus newVersionCode; for example, an app
            // name "X" with code 12 gives "X_12".
            DownloadTask request = DownloadManager.getInstance().createRequest(downloadUrl,
                    DeviceUtil.getString(R.string.app_name) + "_" + newVersionCode, "", true, true, true, null);
            DownloadManager.getInstance().download(AppEnvironment.getInstance().getAppContext(), request);
        }
    }

    /**
     * Same layout as the forced dialog, but with setForced(false); setCancelable(false) still
     * applies.
     */
    private void showUpdateDialog() {
        String releaseNote = "";
        if (!TextUtils.isEmpty(releaseNotes)) {
            releaseNote = releaseNotes;
        }
        String title = "发现新版本";
        String content = releaseNote;
        DialogConfig builder = new DialogConfig();
        builder.setTitle(title);
        builder.setTitleColor(R.color.black);
        builder.setMessage(content);
        builder.setMessageColor(R.color.gray_33);
        builder.setForced(false);
        builder.setCancelable(false);
        builder.setDividerColor(R.color.gray_33);
        builder.setIcon(R.drawable.img_download);
        DialogConfig.ButtonConfig positiveBuilder = new DialogConfig.ButtonConfig();
        positiveBuilder.setText("立即升级");
        positiveBuilder.setTextColor(R.color.white);
        positiveBuilder.setBackgroundResource(R.drawable.background_circular_rect_blue_3);
        positiveBuilder.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadUrl != null) {
                    downloadApk();
                }
            }
        });

        builder.setPositiveButton(positiveBuilder);
        dialog = CommonDialog.create(App.getInstance().getCurrentActivity(), builder);
        dialog.showDialog();
    }
}
