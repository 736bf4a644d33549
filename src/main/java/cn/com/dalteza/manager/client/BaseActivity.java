/*
 * Base for the app's screens. On creation each instance records itself in a static list, strips a
 * fixed package prefix from its class name for logging, sets status bar flags and registers as the
 * app's current activity. The static list, pruned in onDestroy, lets any code reach the newest
 * screen or close all screens or only MainActivity ones, as forceLogin does before opening the
 * login page. Subclasses that must skip the silent update check call setTrackingEnabled(false)
 * before super.onCreate. It also offers one tracked loading dialog and hides the keyboard on every
 * finish.
 */
package cn.com.dalteza.manager.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.LogUtil;
import com.example.library_video.util.AppUtils;
import cn.com.dalteza.manager.util.common.UpgradeManager;
import cn.com.dalteza.manager.widget.bar.StatusBarUtils;

import java.util.ArrayList;
import java.util.Date;

public class BaseActivity extends FragmentActivity {

    /**
     * Shared by all instances in creation order, so the last element is the most recently created
     * screen not yet destroyed.
     */
    public static ArrayList<Activity> activityStack = new ArrayList<>();
    /**
     * Filled in onCreate and used as a log tag by subclasses; it is empty before then.
     */
    public String pageName = "";
    public Context context;
    protected TextView titleView;
    private View decorView;
    private ProgressDialog progressDialog;
    private boolean trackingEnabled = true;
    private AlertDialog loadingDialog;

    public View getDecorView() {
        return decorView;
    }

    public void setView(View view) {
        this.decorView = view;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public BaseActivity getSelf() {
        return this;
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added. Subclasses call
        // setContentView only after super.onCreate returns, so this order works.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogUtil.logInfo("rf_page", this.getClass().getSimpleName());
        decorView = getWindow().getDecorView();
        pageName = this.getClass().getName();
        final String PACKAGE_HEAD_STRING = "com.obdavex.app.";
        // Drops the first 16 characters, the prefix length, from any longer class name. For
        // example, com.obdavex.app.ui.Home becomes ui.Home.
        if (PACKAGE_HEAD_STRING.length() < (pageName.length())) {
            pageName = pageName.substring(PACKAGE_HEAD_STRING.length(), pageName.length());
        }
        // Reads the flag that subclasses may clear before calling super.onCreate.
        if (isTrackingEnabled()) {
            UpgradeManager.getInstance().checkUpdateSilently(this);
        }
        // Paired with the removal in onDestroy, so the list holds only screens that are still
        // alive.
        activityStack.add(this);
        context = getBaseContext();
        progressDialog = new ProgressDialog(this);
        applyStatusBarFlags();
        // Repeated in onResume, so a screen that comes back to the front becomes current again.
        App.getInstance().setCurrentActivity(this);
    }


    /**
     * set status bar flags
     */
    public void applyStatusBarFlags() {
        // Below KitKat nothing changes. On Lollipop and later, content is also laid out under the
        // status bar and the window draws the bar background itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void setStatusBarDark(boolean isDark) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (isDark) {
                // The dark-icon setting is applied only on KitKat and later; older versions ignore
                // the call.
                StatusBarUtils.setStatusBarDarkIcons(getSelf(), true);
            } else {
                StatusBarUtils.setStatusBarDarkIcons(getSelf(), false);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        activityStack.remove(this);
        super.onDestroy();
    }

    /**
     * Get top activity
     *
     * @return top activity
     */
    public static Activity getTopActivity() {
        // Returns the newest live screen. An empty list throws IndexOutOfBoundsException, so at
        // least one BaseActivity must exist.
        return activityStack.get(activityStack.size() - 1);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }


    public void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().toString().length());
    }

    public static void finishMainActivities() {
        // Only MainActivity instances are finished; other screens in the list stay open.
        for (Activity a : activityStack) {
            if (a instanceof MainActivity) {
                Log.i("finish", "activity:" + a.getLocalClassName());
                a.finish();
            }
        }
    }

    public static void finishAllActivities() {
        for (Activity a : activityStack) {

            Log.i("finish", "activity:" + a.getLocalClassName());
            a.finish();

        }
    }

    @Override
    public void finish() {
        // Hides the soft keyboard while the window still exists, before the normal finish runs.
        DeviceUtil.hideKeyboard(this);
        super.finish();
    }


    public void checkLoginExpiry() {
        // The sign code is parsed as date text into epoch milliseconds. An empty or null code
        // falls back to the current time.
        String code = App.getInstance().getSignCode();
        if (!TextUtils.isEmpty(code)) {
            Date loginTime = new Date(code);
            forceLogin(loginTime.getTime());
        } else {
            forceLogin(System.currentTimeMillis());
        }
    }

    public void forceLogin(long time) {
        // Order: save the time, close MainActivity instances, start the login page, then finish
        // this screen.
        UserSession.getInstance().saveServiceTime(time);
        finishMainActivities();
        LoginActivity.start(this);
        finish();
    }

    /**
     * Builds a dialog that cannot be dismissed by the user and returns its hint view so the caller
     * can update the text. Each call replaces loadingDialog, so dismissLoadingDialog closes only
     * the most recent one.
     */
    public TextView showLoadingDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = View.inflate(this, R.layout.dialog_loading, null);
        builder.setView(view);
        ProgressBar progressBar = (ProgressBar) AppUtils.findView(view, R.id.pb_loading);
        TextView tv_hint = (TextView) AppUtils.findView(view, R.id.tv_hint);

        // Tinting the indeterminate bar needs API 21, so older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(ContextCompat.getColorStateList(this, R.color.app_blue));
        }

        // Null or empty content shows the default video-building string.
        if (TextUtils.isEmpty(content)) {
            tv_hint.setText(R.string.video_building);
        } else {
            tv_hint.setText(content);
        }
        loadingDialog = builder.create();
        loadingDialog.show();
        return tv_hint;
    }

    public void dismissLoadingDialog() {
        // Any exception from dismissing is printed and swallowed.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
