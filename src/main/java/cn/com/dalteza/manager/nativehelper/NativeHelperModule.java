/*
 * Bridges React Native JavaScript to native Android features: screen brightness, contact import,
 * month and list pickers, QR scanning and generation, video shooting, playback and album picking,
 * raw SQL on the local database, and uploads of offline task data. UI work is moved to the main
 * thread with TaskScheduler.executeMain, while database and network work runs on App's shared
 * executor. Results go back through the JS Callback error-first: the first argument is an error
 * text or code and the second the result. The sync methods fetch task lists and hand them to
 * onWriteSQL, which clears and refills local tables through insertSql, skipping tasks that still
 * have offline records. Flows that end in another activity store the callback on
 * UserServiceActivity and start it for a result with request codes 1102, 30 or 40, so that
 * activity must deliver the answer.
 */
package cn.com.dalteza.manager.nativehelper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.api.StoragePaths;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.client.MeFirstActivity;
import cn.com.dalteza.manager.client.ShareActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.c.audio.MicrophoneChecker;
import cn.com.dalteza.manager.dao.CmDao;
import cn.com.dalteza.manager.dao.DaoUtil;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.DsSysTaskEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.MyCheckTaskEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.MyQTaskEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.RTaskEntityWrapper;
import cn.com.dalteza.manager.net.HttpManager;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.util.AppInfo;
import cn.com.dalteza.manager.util.BitmapUtil;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.JsonUtil;
import cn.com.dalteza.manager.util.common.ContactInfoLoader;
import cn.com.dalteza.manager.video.VideoPlayActivity;
import cn.com.dalteza.manager.video.VideoShootActivity;
import cn.com.dalteza.manager.widget.dialog.ListDialog;
import cn.com.dalteza.manager.widget.wheelview.WheelScrollListener;
import cn.com.dalteza.manager.widget.wheelview.WheelView;
import cn.com.dalteza.manager.widget.wheelview.adapter.NumericWheelAdapter;

import com.alibaba.fastjson.JSON;
import com.d.lib.permissioncompat.Permission;
import com.d.lib.permissioncompat.PermissionCompat;
import com.d.lib.permissioncompat.PermissionSchedulers;
import com.d.lib.permissioncompat.callback.PermissionCallback;
import com.d.lib.taskscheduler.TaskScheduler;
import com.dtr.zxing.activity.CaptureActivity;
import com.dtr.zxing.activity.QrCodeEncoder;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 通用功能Module
 */
public class NativeHelperModule extends ReactContextBaseJavaModule {
    @Override
    public String getName() {
        // JavaScript reaches this module through this name, so renaming it breaks every JS caller.
        return "NativeHelper";
    }

    private String TAG = "NativeHelperModule";
    /**
     * The month picker's current selection: reset to today by showMonthPicker, possibly overridden
     * from the date argument in initDatePicker, updated by the wheel scroll listeners and read by
     * the confirm button.
     */
    private int choiceYear = 2017, choiceMonth = 0;
    /**
     * The first year on the year wheel; wheel index 0 is this year, so index = year - MIN_YEAR and
     * year = MIN_YEAR + index.
     */
    private final int MIN_YEAR = 2017;
    /**
     * Today's year and month, refreshed on every showMonthPicker call; curYear is the last entry
     * of the year wheel.
     */
    private int curYear = MIN_YEAR, curMonth = 1;

    /**
     * Type codes that onWriteSQL switches on to decide which wrapper class to expect and which
     * tables to refill.
     */
    private final int SQL_QTASK = 0;
    private final int SQL_DSSYSTASK = 1;
    private final int SQL_DPSYSTASK = 2;
    private final int SQL_R_TASK = 3;
    private final int SQL_CHECK_TASK = 4;

    public NativeHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Brightness value and mode saved by highlightScreenBright and restored by
     * recoverScreenBright; both are 0 until highlight has run once.
     */
    private int mScreenBrightValue;
    private int mScreenBrightState;

    @ReactMethod
    public void highlightScreenBright() {
        // The current settings must be saved before anything changes; calling highlight twice in a
        // row would save the raised 255 and manual mode, so calls are meant to alternate with
        // recoverScreenBright.
        mScreenBrightValue = DeviceUtil.getScreenBrightness();
        mScreenBrightState = DeviceUtil.getScreenBrightnessMode();
        // In automatic mode the system picks brightness itself, so the mode is switched to manual
        // first for the fixed value below to take effect.
        if (DeviceUtil.getScreenBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            DeviceUtil.setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        // 255 is the top of the Settings.System.SCREEN_BRIGHTNESS range of 0 to 255.
        DeviceUtil.setScreenBrightness(255);
    }

    @ReactMethod
    public void recoverScreenBright() {
        // Restores the saved level first; the mode goes back to automatic only if it was automatic
        // when saved, and a saved manual mode is left as it is.
        DeviceUtil.setScreenBrightness(mScreenBrightValue);
        if (mScreenBrightState == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            DeviceUtil.setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    @ReactMethod
    public void importContacts(final Callback callback) {
        // Without a current activity nothing happens and the callback is never invoked.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            TaskScheduler.executeMain(new Runnable() {
                @Override
                public void run() {
                    // Both contact permissions are asked for in one combined request, so onNext
                    // receives one Permission describing the joint outcome.
                    PermissionCompat.with(activity)
                            .requestEachCombined(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                            .subscribeOn(PermissionSchedulers.mainThread())
                            .observeOn(PermissionSchedulers.mainThread())
                            .requestPermissions(new PermissionCallback() {
                                @Override
                                public void onNext(Object object) {
                                    handleContactsPermission((Permission) object);
                                }

                                public void handleContactsPermission(Permission value) {
                                    if (!value.granted) {
                                        // On denial only a toast is shown; the JS callback is not
                                        // invoked, so the JS side gets no answer.
                                        Toast.makeText(activity, "请在设置中开启读取联系人权限", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ContactInfoLoader loader = new ContactInfoLoader();
                                        // Error-first reply: null error and the contacts as the
                                        // JSON string built by ContactInfoLoader.
                                        callback.invoke(null, loader.loadContactsJson());
                                    }
                                }
                            });
                }
            });
        }
    }

    @ReactMethod
    public void exitReactNativeView() {
        Activity activity = getCurrentActivity();
        // The session is ended before the React Native activity is closed; with no current
        // activity only the logout and the log line run.
        App.getInstance().logout();
        if (activity != null) activity.finish();
        Log.i(TAG, "退出ReactNative");
    }

    @ReactMethod
    public void camera() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // The photo picker exists only on UserServiceActivity; from any other host activity
            // this call does nothing visible.
            if (activity instanceof UserServiceActivity) {
                ((UserServiceActivity)activity).openPhotoPicker(activity);
            }
        }
        Log.i(TAG, "退出ReactNative");
    }

    @ReactMethod
    public void showMonthPicker(final String date, final Callback callback) {
        // Each call resets today's date and the selection, so a previous pick never carries over;
        // a passed date is applied later in initDatePicker.
        Calendar c = Calendar.getInstance();
        curYear = c.get(Calendar.YEAR);
        curMonth = c.get(Calendar.MONTH) + 1;
        choiceYear = curYear;
        choiceMonth = curMonth;
        // The dialog must be built and shown on the main thread, so the work is posted there.
        TaskScheduler.executeMain(new Runnable() {
            @Override
            public void run() {
                showChoiceTimeDialog(callback, date);
            }
        });
    }

    private void showChoiceTimeDialog(final Callback callback, String date) {
        final Activity activity = getCurrentActivity();
        // With no activity to host the dialog the JS side gets the error_show text as the error
        // argument.
        if (activity == null) {
            callback.invoke(getReactApplicationContext().getString(R.string.error_show));
            return;
        }
        // The layout supplies the cancel and confirm texts and the year and month wheels that
        // initDatePicker configures.
        View view = View.inflate(activity, R.layout.dialog_choice_time, null);
        TextView txtCancel = (TextView) view.findViewById(R.id.txtCancel);
        TextView txtConfirm = (TextView) view.findViewById(R.id.txtConfirm);
        LinearLayout viewWheel = (LinearLayout) view.findViewById(R.id.viewWheel);
        final WheelView wheelYear = (WheelView) view.findViewById(R.id.wheelYear);
        final WheelView wheelMonth = (WheelView) view.findViewById(R.id.wheelMonth);

        final Dialog dialog = new Dialog(activity, R.style.dialog_style);
        // 初始化wheel参数及数据
        initDatePicker(activity, date, wheelYear, wheelMonth);
        // Cancel only closes the dialog; the callback is not invoked, so JS receives nothing when
        // the user backs out.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero-pads one-digit months: choiceYear 2018 and choiceMonth 3 give "2018-03",
                // choiceMonth 11 gives "2018-11".
                String month = "";
                if (choiceMonth < 10)
                    month = "0";
                month += choiceMonth;
                callback.invoke(null, choiceYear + "-" + month);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);

        // The window is anchored to the bottom, animated with dialogWindowAnim and sized full
        // screen width by the measured content height.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        // Width is forced to the screen width; the height spec 0 is UNSPECIFIED mode, so the view
        // reports the natural height it needs at that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), 0);
        int dialogHeight = view.getMeasuredHeight();

        params.width = screenWidth;
        params.height = dialogHeight;
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * Fills the year wheel with MIN_YEAR through curYear and the month wheel with 1 to 12, wires
     * listeners that turn wheel positions back into values, then scrolls both wheels to choiceYear
     * and choiceMonth.
     */
    private void initDatePicker(Context context, String date, WheelView wheelYear, final WheelView wheelMonth) {
        wheelYear.setDrawShadows(true);
        wheelMonth.setDrawShadows(true);

        NumericWheelAdapter adapterYear = new NumericWheelAdapter(context, MIN_YEAR, curYear);
        adapterYear.setLabel(getReactApplicationContext().getString(R.string.year));
        wheelYear.setViewAdapter(adapterYear);
        wheelYear.setCyclic(false);
        wheelYear.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Only the finished scroll updates the choice: a year wheel stopped at index 2
                // gives choiceYear = 2017 + 2 = 2019.
                choiceYear = MIN_YEAR + wheelYear.getCurrentItem();
            }
        });

        // The "%02d" format shows months as 01 to 12 while the stored choice stays a plain int.
        NumericWheelAdapter adapterMonth = new NumericWheelAdapter(context, 1, 12, "%02d");
        adapterMonth.setLabel(getReactApplicationContext().getString(R.string.month));
        wheelMonth.setViewAdapter(adapterMonth);
        wheelMonth.setCyclic(false);
        wheelMonth.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) { }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Month wheel index 0 is January: index 6 gives choiceMonth 7.
                choiceMonth = 1 + wheelMonth.getCurrentItem();
            }
        });
        wheelMonth.setVisibleItems(5);
        wheelYear.setVisibleItems(5);

        // Parses the passed date: the last two characters become the month and, when the string is
        // longer than 4, the first four the year. "2018-07" gives month 7 and year 2018; strings
        // of two characters or fewer are ignored, and non-digits in those positions make
        // Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(date) && date.length() > 2) {
            int length = date.length();
            choiceMonth = Integer.valueOf(date.substring(length - 2, length));
            if (length > 4) {
                choiceYear = Integer.valueOf(date.substring(0, 4));
            }
        }

        // Positions are the reverse of the listener mapping: year 2019 is index 2, month 7 is
        // index 6.
        wheelYear.setCurrentItem(choiceYear - MIN_YEAR);
        wheelMonth.setCurrentItem(choiceMonth - 1);
    }

    @ReactMethod
    public void showAndroidPicker(final String title, final ReadableArray values, final int selectPosition, final Callback callback) {
        // The list dialog needs the main thread, so it is built there.
        TaskScheduler.executeMain(new Runnable() {
            @Override
            public void run() {
                showListDialog(title, values, selectPosition, callback);
            }
        });
    }

    private void showListDialog(String title, ReadableArray values, int selectPosition, final Callback callback) {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // A missing title is replaced with an empty string before being handed to ListDialog.
            if (TextUtils.isEmpty(title)) {
                title = "";
            }

            // toStringList drops null, boolean, map and array entries, so the position reported
            // back indexes this filtered list, which differs from the JS array index whenever
            // entries were dropped.
            ArrayList<String> items = toStringList(values);
            if (items != null && items.size() > 0) {
                // The first item is preselected by default and also when selectPosition is past
                // the end: three items with selectPosition 5 preselect item 0.
                String selectItem = items.get(0);
                if (selectPosition < items.size()) {
                    selectItem = items.get(selectPosition);
                }

                ListDialog dialog = ListDialog.create(activity, title, items, selectItem,
                        new ListDialog.ItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                // Reports the tapped item's position in the filtered list as the
                                // result.
                                callback.invoke(null, position);
                            }
                        });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing with back reports data_error as the error, unlike the month
                        // picker, which stays silent on cancel.
                        callback.invoke(getReactApplicationContext().getString(R.string.data_error));
                    }
                });
                // Touching outside does not dismiss, so the dialog ends only through a tap on an
                // item or the back key.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else{
                // An array with no usable string or number entries is answered with data_error
                // without showing a dialog.
                callback.invoke(getReactApplicationContext().getString(R.string.data_error));
            }
        }
    }

    @ReactMethod
    public void signInSignOutOnFinish(final Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // The callback is stored on the host activity, which answers JS when the launched
            // screen returns.
            if (activity instanceof UserServiceActivity) {
                ((UserServiceActivity)activity).setCallback(callback);
            }

            // Sign state "1" launches MeFirstActivity with type 10 and the stored sign entity, "0"
            // launches it with type 8; any other state launches nothing, and the stored callback
            // is then not answered here.
            if ("1".equals(App.getInstance().getSignState())) {
                MeFirstActivity.launchWithSign(getCurrentActivity(), (short) 10,
                        App.getInstance().getSignEntity());
            } else if ("0".equals(App.getInstance().getSignState())) {
                MeFirstActivity.launchByType(getCurrentActivity(), (short) 8);
            }
        }
    }

    @ReactMethod
    public void openAddressBook() {
        if (getCurrentActivity() != null) {
            // Launches MeFirstActivity with type 13 and the current sign entity; without an
            // activity nothing happens.
            MeFirstActivity.launchWithSign(getCurrentActivity(), (short) 13,
                    App.getInstance().getSignEntity());
        }
    }

    @ReactMethod
    public void inviteBusinessPartner() {
        Activity activity = getCurrentActivity();
        // Opens ShareActivity only when there is a current activity; JS gets no reply either way.
        if (activity != null) ShareActivity.start(activity);
    }

    @ReactMethod
    public void executeUpdateSQL(final String sql, final ReadableArray paramArray, final Callback callback) {
        Log.i(TAG, "sql:" + sql + "\n paramArray:" + paramArray);
        // An empty statement or missing array returns without invoking the callback.
        if (!TextUtils.isEmpty(sql) && paramArray != null) {
            App.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Conversion runs on the executor thread together with the database write.
                    String params[] = getSqlParamArray(paramArray);
                    // Map and array entries are skipped during conversion, so a shorter result
                    // means an unsupported parameter and the statement is refused: ["a", {}] gives
                    // one string against a size of 2.
                    if (params != null && params.length == paramArray.size()) {
                        // CmDao reports success as a boolean; success replies with
                        // operation_success as the result and failure with operation_fail as the
                        // error.
                        boolean isSuccess = CmDao.getInstance(getCurrentActivity()).execute(sql, params);
                        if (isSuccess) {
                            callback.invoke(null, getReactApplicationContext().getString(R.string.operation_success));
                        } else {
                            callback.invoke(getReactApplicationContext().getString(R.string.operation_fail), null);
                        }
                    } else {
                        callback.invoke(getReactApplicationContext().getString(R.string.operation_fail), null);
                    }
                }

                // Unlike toStringArray, this keeps JS nulls as null entries so the parameter count
                // still matches; only maps and arrays shrink the list.
                private String[] getSqlParamArray(ReadableArray paramArray) {
                    ArrayList<String> array = new ArrayList<>();
                    for (int i = 0; i < paramArray.size(); i++) {
                        ReadableType readableType = paramArray.getType(i);
                        switch (readableType) {
                            case Null:
                                Log.i(TAG, "6_paramArray:" + "null");
                                array.add(null);
                                break;
                            case Boolean:
                                // Booleans become "1" and "0", the usual SQLite integer form.
                                array.add(paramArray.getBoolean(i) ? "1" : "0");
                                break;
                            case Number:
                                Log.i(TAG, "4_paramArray:" + paramArray.getDouble(i));
                                // Numbers arrive as doubles; numberParam turns 5.0 into "5" rather
                                // than "5.0" so integer columns compare correctly.
                                array.add(numberParam(paramArray, i));
                                break;
                            case String:
                                Log.i(TAG, "5_paramArray:" + paramArray.getString(i));
                                array.add(paramArray.getString(i));
                                break;
                            case Map:
                                break;
                            case Array:
                                break;
                        }
                    }
                    String params[] = new String[array.size()];
                    for (int j = 0; j < array.size(); j++) {
                        params[j] = array.get(j);
                        Log.i(TAG, "param:" + params[j]);
                    }
                    return params;
                }
            });
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        // Exposes apiBaseUrl to JS as NativeHelper.URL_HOST; the value is captured when React
        // Native requests the constants.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("URL_HOST", UrlConfig.apiBaseUrl);
        Log.i("xxxx", "getConstants_Config.BASE_URL:" + UrlConfig.apiBaseUrl);
        return constants;
    }

    @ReactMethod
    public void numberOfUUIDS(int number, Callback callback) {
        // Builds number random UUIDs and returns them as one JSON array string; zero or a negative
        // number gives an empty list. This runs on the calling thread and always answers.
        ArrayList<String> uuidlist = new ArrayList<>();

        for (int i = 0; i < number; i++) {
            UUID uuid = UUID.randomUUID();
            String uuidstring = uuid.toString();
            uuidlist.add(uuidstring);
            Log.i("ccccc", "uuid:" + uuidstring);
        }
        callback.invoke(null, JsonUtil.toJson(uuidlist));
    }

    @ReactMethod
    public void uploadImagesForQCheckTaskWithURL(final String urlString, final String offlineQTaskID, final ReadableArray imagesPathKeytListArray, final Callback callback) {
        // Only the table differs from uploadImagesWithURL; the offline row's autoId is appended as
        // a bound parameter later.
        String sqlOfflineQCheckTask = "SELECT content FROM OfflineQCheckTask WHERE autoId = ";
        String tableName = "OfflineQCheckTask";
        uploadImagesAndVideoWithURL(sqlOfflineQCheckTask, tableName, urlString, offlineQTaskID, imagesPathKeytListArray, callback);
    }

    @ReactMethod
    public void uploadImagesWithURL(final String urlString, final String offlineQTaskID, final ReadableArray imagesPathKeytListArray, final Callback callback) {
        // Reads the offline row from OfflineQTask and deletes it from there after a successful
        // upload.
        String sqlOfflineQTask = "SELECT content FROM OfflineQTask WHERE autoId = ";
        String tableName = "OfflineQTask";
        uploadImagesAndVideoWithURL(sqlOfflineQTask, tableName, urlString, offlineQTaskID, imagesPathKeytListArray, callback);
    }

    /**
     * Posts an offline task row with its images and videos to the server and, once the server
     * answers with a non-null result, deletes the task row and every uploaded media row from the
     * local tables. Validation happens on the calling thread; the query, upload and deletion
     * happen on the executor.
     */
    public void uploadImagesAndVideoWithURL(final String sqlSelectContent, final String tableName, final String urlString, final String offlineQTaskID, final ReadableArray imagesPathKeytListArray, final Callback callback) {
        if (TextUtils.isEmpty(urlString)) {
            callback.invoke(getCurrentActivity().getString(R.string.url_null), null);
            return;
        }
        if (TextUtils.isEmpty(offlineQTaskID)) {
            callback.invoke(getCurrentActivity().getString(R.string.offlineqtaskid_null), null);
            return;
        }
        // urlString is a path relative to the API base: "/task/submit" becomes apiBaseUrl +
        // "/task/submit".
        final String finalUrlString = UrlConfig.apiBaseUrl + urlString;

        App.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    // Turns the prefix ending in "autoId = " into a parameterized query so the id
                    // is bound, not concatenated.
                    String sql = sqlSelectContent + "?";
                    // The selected row's columns become the form parameters of the upload request.
                    LinkedHashMap<String, Object> params = CmDao.getInstance(activity).queryMap(sql, new String[]{offlineQTaskID});

                    ReadableArray imageKeyArray = null;
                    ReadableArray videoKeyArray = null;
                    // Each entry may carry "imageKeys" and/or "videoKeys"; when several entries
                    // carry the same key the last one wins. A lookup that throws for a missing key
                    // is swallowed so the other key can still be read.
                    for (int i = 0; i < imagesPathKeytListArray.size(); i++) {
                        ReadableMap item = imagesPathKeytListArray.getMap(i);
                        try {
                            if (item.getArray("imageKeys") != null)
                                imageKeyArray = item.getArray("imageKeys");
                        } catch (Exception e) {
                        }

                        try {
                            if (item.getArray("videoKeys") != null)
                                videoKeyArray = item.getArray("videoKeys");
                        } catch (Exception e) {
                        }
                    }

                    // toStringArray turns a missing key array into an empty array, so an entry
                    // without keys means no media of that kind and no deletions.
                    final String[] imgKeys = toStringArray(imageKeyArray);
                    ArrayList<Object> images_list = queryImageItems(activity, imgKeys);

                    final String[] videoKeys = toStringArray(videoKeyArray);
                    ArrayList<Object> videos_list = queryVideoItems(activity, videoKeys);

                    // Images are placed before videos in the multipart item list.
                    ArrayList<Object> items = new ArrayList<>();
                    items.addAll(images_list);
                    items.addAll(videos_list);
                    HttpManager.getInstance().postWithImages(finalUrlString,
                            params,
                            items,
                            new ResultCallback<MyQTaskEntityWrapper>() {
                                @Override
                                public void onSuccess(MyQTaskEntityWrapper result) {
                                    // A null result counts as neither success nor failure: nothing
                                    // is deleted and the callback is not invoked.
                                    if (result != null) {
                                        /** 删除数据表中的数据*/
                                        String[] params = {offlineQTaskID};
                                        // Local rows are removed only after the server accepted
                                        // the upload, so a failed request leaves the task and its
                                        // media in place for another attempt.
                                        CmDao.getInstance(getCurrentActivity()).deleteRows(tableName, "autoId = ?", params);
                                        Log.i(TAG, "255 offlineQTaskID:" + offlineQTaskID);
                                        // Media rows are deleted by the same uuidKeys used to
                                        // build the upload, using the arrays captured before the
                                        // request.
                                        for (String uuidKey : imgKeys) {
                                            String[] uuidKeyParamsOfflineImage = {uuidKey};
                                            CmDao.getInstance(getCurrentActivity()).deleteRows("OfflineImage", "uuidKey = ?", uuidKeyParamsOfflineImage);
                                            Log.i(TAG, "260 uuidKey_item:" + uuidKey + "\n offlineQTaskID:" + offlineQTaskID);
                                        }

                                        for (String uuidKey : videoKeys) {
                                            String[] uuidKeyParamsOfflineImage = {uuidKey};
                                            CmDao.getInstance(getCurrentActivity()).deleteRows("OfflineVideo", "uuidKey = ?", uuidKeyParamsOfflineImage);
                                            Log.i(TAG, "260 uuidKey_item:" + uuidKey + "\n offlineQTaskID:" + offlineQTaskID);
                                        }

                                        if (callback != null) {
                                            callback.invoke(null, getReactApplicationContext().getString(R.string.operation_success));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String code, String err) {
                                    if (callback != null) {
                                        // The failure code is passed as the error; the message
                                        // text is dropped.
                                        callback.invoke(code, null);
                                    }
                                }
                            }, activity);
                }
            }

            // Queries OfflineImage once per key and converts each matching row to an upload item;
            // an empty key array returns an empty list without touching the database.
            private ArrayList<Object> queryImageItems(Context mContext, String imgKeyArray[]) {
                ArrayList<Object> items = new ArrayList<>();
                if (imgKeyArray.length > 0) {
                    for (String uuid : imgKeyArray) {
                        String[] uuidKeyParamsOfflineImage = {uuid};
                        String sqlOfflineImage = "SELECT * FROM OfflineImage WHERE uuidKey = ?";
                        ArrayList<Object> items_list = CmDao.getInstance(mContext).queryObjectList(sqlOfflineImage, uuidKeyParamsOfflineImage);

                        ArrayList<Object> array = toImageItems(items_list);
                        if (array != null && array.size() > 0)
                            items.addAll(array);
                    }
                }
                return items;
            }

            private ArrayList<Object> toImageItems(ArrayList<Object> items_list) {
                ArrayList<Object> items = new ArrayList<>();
                // Rows that are not HashMaps are skipped; each kept row yields a file name of
                // uuidKey plus ".jpg" and the row's content column as the payload.
                for (Object obj : items_list) {
                    if (obj instanceof HashMap) {
                        HashMap<String, String> item = (HashMap<String, String>) obj;
                        HashMap<String, Object> uploadItem = new HashMap<>();
                        uploadItem.put("name", item.get("uuidKey") + ".jpg");
                        uploadItem.put("image", item.get("content"));

                        items.add(uploadItem);
                    }
                }
                return items;
            }

            private ArrayList<Object> queryVideoItems(Context mContext, String videoKeyArray[]) {
                ArrayList<Object> items = new ArrayList<>();
                // Same flow as queryImageItems but reading OfflineVideo rows.
                if (videoKeyArray.length > 0) {
                    for (String uuid : videoKeyArray) {
                        String[] uuidKeyParamsOfflineImage = {uuid};
                        String sqlOfflineImage = "SELECT * FROM OfflineVideo WHERE uuidKey = ?";
                        ArrayList<Object> items_list = CmDao.getInstance(mContext).queryObjectList(sqlOfflineImage, uuidKeyParamsOfflineImage);

                        ArrayList<Object> array = toVideoItems(items_list);
                        if (array != null && array.size() > 0)
                            items.addAll(array);
                    }
                }
                return items;
            }

            private ArrayList<Object> toVideoItems(ArrayList<Object> items_list) {
                ArrayList<Object> items = new ArrayList<>();
                for (Object obj : items_list) {
                    if (obj instanceof HashMap) {
                        HashMap<String, String> item = (HashMap<String, String>) obj;
                        HashMap<String, Object> uploadItem = new HashMap<>();
                        // Videos are named uuidKey plus ".mp4" and carry the stored videoPath
                        // under the same "image" key the image items use.
                        uploadItem.put("name", item.get("uuidKey") + ".mp4");
                        uploadItem.put("image", item.get("videoPath"));

                        items.add(uploadItem);
                    }
                }
                return items;
            }
        });
    }

    @ReactMethod
    public void checkVideoWithUrl(String videoPath, String path) {
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        // A path on the server becomes its full URL; an empty one stays for the player to refuse.
        intent.putExtra("path", TextUtils.isEmpty(videoPath) ? videoPath : DeviceUtil.buildFullUrl(videoPath));
        // The cover image path is resolved the same way as the video path.
        intent.putExtra("img_path", TextUtils.isEmpty(path) ? path : DeviceUtil.buildFullUrl(path));
        activity.startActivity(intent);
    }

    @ReactMethod
    public void executeQuerySQL(final String sql, final ReadableArray paramArray, final Callback callback) {
        Log.i(TAG, "----------------------------------");
        Log.i(TAG, "sql:" + sql + "\n paramArray:" + paramArray);
        // The statement runs on the executor; an empty statement or a missing array returns
        // without invoking the callback.
        if (!TextUtils.isEmpty(sql) && paramArray != null && paramArray.size() >= 0) {
            App.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // toStringArray drops JS nulls, maps and arrays, so any such parameter makes
                    // the lengths differ and the query is answered with data_error: [1, null]
                    // yields one string against a size of 2.
                    String[] params = toStringArray(paramArray);

                    if ((params != null) && (paramArray.size() == params.length)) {
                        String string;
                        // An empty parameter list is passed as null selection arguments rather
                        // than an empty array.
                        if (params.length > 0)
                            string = CmDao.getInstance(getCurrentActivity()).queryJson(sql, params);
                        else
                            string = CmDao.getInstance(getCurrentActivity()).queryJson(sql, null);

                        // The rows come back as the JSON string built by CmDao.queryJson.
                        callback.invoke(null, string);
                    } else {
                        callback.invoke(getReactApplicationContext().getString(R.string.data_error), null);
                    }
                }
            });
        }
    }

    /**
     * A JS number as SQL text: a whole number without ".0", any other with its decimals.
     */
    private static String numberParam(ReadableArray paramArray, int i) {
        double value = paramArray.getDouble(i);
        // A whole double such as 42.0 becomes "42" through the long cast; 2.5 fails the rint
        // comparison and stays "2.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * Converts a JS array to SQL string parameters: null input gives an empty array, booleans
     * become "1"/"0", numbers go through numberParam, strings pass through, and null, map and
     * array entries are dropped, so the result can be shorter than the input.
     */
    private String[] toStringArray(ReadableArray paramArray) {
        String[] params;
        if (paramArray == null) {
            params = new String[0];
        } else {
            ArrayList<String> array = new ArrayList<>();
            for (int i = 0; i < paramArray.size(); i++) {
                ReadableType readableType = paramArray.getType(i);
                switch (readableType) {
                    case Null:
                        Log.i(TAG, "6_paramArray:" + "null");
                        break;
                    case Boolean:
                        array.add(paramArray.getBoolean(i) ? "1" : "0");
                        break;
                    case Number:
                        Log.i(TAG, "4_paramArray:" + paramArray.getDouble(i));
                        array.add(numberParam(paramArray, i));
                        break;
                    case String:
                        Log.i(TAG, "5_paramArray:" + paramArray.getString(i));
                        array.add(paramArray.getString(i));
                        break;
                    case Map:
                        break;
                    case Array:
                        break;
                }
            }
            params = new String[array.size()];
            for (int j = 0; j < array.size(); j++) {
                params[j] = array.get(j);
                Log.i(TAG, "param:" + params[j]);
            }
        }
        return params;
    }

    @ReactMethod
    public void syncTaskList(final Callback callback) {
        // Fetches the R task list; a non-null result is written to R_Task and R_TaskDetail before
        // the callback receives the wrapper's content, and a null result leaves the callback
        // unanswered.
        AppEnvironment.getInstance().getApiRequests().getRTaskList(new ResultCallback<RTaskEntityWrapper>() {
            @Override
            public void onSuccess(RTaskEntityWrapper result) {
                if (result != null) onWriteSQL(result, callback, SQL_R_TASK);
            }

            @Override
            public void onFailure(String code, String err) {
                if (callback != null) {
                    // Network failures reply with the error code as the first argument.
                    callback.invoke(code, null);
                }
            }
        }, this);
    }

    @ReactMethod
    public void syncQCheckTaskList(final Callback callback) {
        // A non-null result refills QCheckTask and QCheckTaskDetail; check tasks with a record in
        // OfflineQCheckTask are left out of the refill.
        AppEnvironment.getInstance().getApiRequests().getMyCheckTaskList(new ResultCallback<MyCheckTaskEntityWrapper>() {
            @Override
            public void onSuccess(MyCheckTaskEntityWrapper result) {
                if (result != null) {
                    onWriteSQL(result, callback, SQL_CHECK_TASK);
                }
            }

            @Override
            public void onFailure(String code, String err) {
                if (callback != null) {
                    callback.invoke(code, null);
                }
            }
        }, this);
    }

    @ReactMethod
    public void dsSysTaskList(final Callback callback) {
        // A non-null result refills DS_Task from the wrapper's stasks list.
        AppEnvironment.getInstance().getApiRequests().getDsSysTaskList(new ResultCallback<DsSysTaskEntityWrapper>() {
            @Override
            public void onSuccess(DsSysTaskEntityWrapper result) {
                if (result != null) {
                    onWriteSQL(result, callback, SQL_DSSYSTASK);
                }
            }

            @Override
            public void onFailure(String code, String err) {
                if (callback != null) {
                    callback.invoke(code, null);
                }
            }
        }, this);
    }

    @ReactMethod
    public void dpSysTaskList(final Callback callback) {
        // The same wrapper type as dsSysTaskList is reused, but SQL_DPSYSTASK makes onWriteSQL
        // read its ptasks list into DS_Task_Maintenance.
        AppEnvironment.getInstance().getApiRequests().getDpSysTaskList(new ResultCallback<DsSysTaskEntityWrapper>() {
            @Override
            public void onSuccess(DsSysTaskEntityWrapper result) {
                if (result != null) {
                    onWriteSQL(result, callback, SQL_DPSYSTASK);
                }
            }

            @Override
            public void onFailure(String code, String err) {
                if (callback != null) {
                    callback.invoke(code, null);
                }
            }
        }, this);
    }

    @ReactMethod
    public void propertyTodoList(final Callback callback) {
        // A non-null result refills Q_Task and Q_TaskDetail; tasks with a record in OfflineQTask
        // are left out of the refill.
        AppEnvironment.getInstance().getApiRequests().getMyTaskList(new ResultCallback<MyQTaskEntityWrapper>() {
            @Override
            public void onSuccess(MyQTaskEntityWrapper result) {
                if (result != null) {
                    //保存数据到本地数据库
                    onWriteSQL(result, callback, SQL_QTASK);
                }
            }

            @Override
            public void onFailure(String code, String err) {
                if (callback != null) {
                    callback.invoke(code, null);
                }
            }
        }, this);

    }

    /**
     * 数据库操作
     */
    private void onWriteSQL(final Object result, final Callback callback, final int type) {
        // Runs on the executor: refills the tables for the given type, then answers the callback
        // with the wrapper's content string. If the result is not the class the type expects, no
        // table is touched and the callback gets an empty string.
        App.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String content = "";
                switch (type) {
                    case SQL_QTASK:
                        if (result instanceof MyQTaskEntityWrapper) {
                            MyQTaskEntityWrapper propertyTodoList = (MyQTaskEntityWrapper) result;
                            content = propertyTodoList.getContent();
                            /** 插入数据表作业基本信息表*/
                            insertSql("Q_Task", new MyQTaskEntityWrapper.QTasksBean(), propertyTodoList.getQTasks());
                            insertSql("Q_TaskDetail", new MyQTaskEntityWrapper.DetailsBean(), propertyTodoList.getDetails());
                        }
                        break;
                    case SQL_DSSYSTASK:
                        if (result instanceof DsSysTaskEntityWrapper) {
                            DsSysTaskEntityWrapper dsSysTaskEntityWrapper = (DsSysTaskEntityWrapper) result;
                            content = dsSysTaskEntityWrapper.getContent();
                            /** 插入数据表作业基本信息表*/
                            insertSql("DS_Task", new DsSysTaskEntityWrapper.StasksBean(), dsSysTaskEntityWrapper.getStasks());
                        }
                        break;
                    case SQL_DPSYSTASK:
                        if (result instanceof DsSysTaskEntityWrapper) {
                            DsSysTaskEntityWrapper dpSysTaskEntityWrapper = (DsSysTaskEntityWrapper) result;
                            content = dpSysTaskEntityWrapper.getContent();
                            /** 插入数据表作业基本信息表*/
                            insertSql("DS_Task_Maintenance", new DsSysTaskEntityWrapper.StasksBean(), dpSysTaskEntityWrapper.getPtasks());
                        }
                        break;
                    case SQL_R_TASK:
                        if (result instanceof RTaskEntityWrapper) {
                            RTaskEntityWrapper rTaskEntityWrapper = (RTaskEntityWrapper) result;
                            content = rTaskEntityWrapper.getContent();
                            /** 插入数据表作业基本信息表*/
                            insertSql("R_Task", new RTaskEntityWrapper.TaskBeansBean(), rTaskEntityWrapper.getTaskBeans());
                            insertSql("R_TaskDetail", new RTaskEntityWrapper.DetailBeansBean(), rTaskEntityWrapper.getDetailBeans());
                        }
                        break;
                    case SQL_CHECK_TASK:
                        if (result instanceof MyCheckTaskEntityWrapper) {
                            MyCheckTaskEntityWrapper myCheckTaskEntityWrapper = (MyCheckTaskEntityWrapper) result;
                            content = myCheckTaskEntityWrapper.getContent();
                            /** 插入数据表作业基本信息表*/
                            insertSql("QCheckTask", new MyCheckTaskEntityWrapper.QTasksBean(), myCheckTaskEntityWrapper.getQTasks());
                            insertSql("QCheckTaskDetail", new MyCheckTaskEntityWrapper.DetailsBean(), myCheckTaskEntityWrapper.getDetails());
                        }
                        break;
                }
                Log.i("wwww", "770 onWriteSQL_callback:" + callback + "" + " cc:" + content);
                if (callback != null) {
                    callback.invoke(null, content);
                }
            }
        });
    }

    /**
     * Replaces a table's contents with a list of beans: column names come from the template bean's
     * fields, each list item becomes one value array in that column order, and one insert
     * statement is built for all rows. Without a current activity nothing is cleared or written.
     */
    private void insertSql(String tableName, Object beanTemplate, List<?> list) {
        try {
            Context mContext = getCurrentActivity();
            if (mContext != null) {
                String[] fieldNames = DaoUtil.getFieldNames(beanTemplate);
                ArrayList<Object[]> values = DaoUtil.toValueArrays(list, fieldNames);
                String sql = DaoUtil.buildInsertSql(fieldNames);
                // The table is emptied before inserting, so it holds only the list just received;
                // an empty list leaves it empty.
                CmDao.getInstance(mContext).clearTable(tableName);

                if ("Q_Task".equals(tableName)) {
                    String sqlOfflineQTask = "SELECT tskGuid FROM OfflineQTask";
                    // Guids of tasks still stored offline; matching tasks from the server are not
                    // re-inserted.
                    ArrayList<Object> taskGuidList = getTaskGuidList(mContext, sqlOfflineQTask);
                    int i = 0;
                    // i walks values in step with list, so it advances even for items of another
                    // class to keep each value array paired with its bean.
                    for (Object item : list) {
                        if (item instanceof MyQTaskEntityWrapper.QTasksBean) {
                            MyQTaskEntityWrapper.QTasksBean bean = (MyQTaskEntityWrapper.QTasksBean) item;
                            if (values.size() > i) {
                                // With no offline rows every task is inserted directly, skipping
                                // the per-row guid comparison.
                                if (taskGuidList != null && taskGuidList.size() != 0) {
                                    onFiltration(tableName, mContext, sql, values.get(i), taskGuidList, bean);
                                } else {
                                    /** 插入作业数据*/
                                    CmDao.getInstance(mContext).insertRow(tableName, sql, values.get(i));
                                }
                            }
                        }
                        i++;
                    }
                } else if ("QCheckTask".equals(tableName)) {
                    String sqlOfflineQCheckTask = "SELECT TGuid FROM OfflineQCheckTask";
                    ArrayList<Object> taskGuidList = getTaskGuidList(mContext, sqlOfflineQCheckTask);
                    int i = 0;
                    for (Object item : list) {
                        if (item instanceof MyCheckTaskEntityWrapper.QTasksBean) {
                            MyCheckTaskEntityWrapper.QTasksBean bean = (MyCheckTaskEntityWrapper.QTasksBean) item;
                            if (values.size() > i) {
                                if (taskGuidList != null && taskGuidList.size() != 0) {
                                    onFiltration(tableName, mContext, sql, values.get(i), taskGuidList, bean);
                                } else {
                                    /** 插入作业数据*/
                                    CmDao.getInstance(mContext).insertRow(tableName, sql, values.get(i));
                                }
                            }
                        }
                        i++;
                    }
                } else {
                    // Tables without an offline counterpart are written in one bulk insert.
                    CmDao.getInstance(mContext).insertAll(tableName, sql, values);
                }
            }
        } catch (SecurityException se) {
            se.printStackTrace();
            System.out.println(se.toString());
        }
    }

    /**
     * Inserts one task row unless its guid already appears among the offline rows. isInsert
     * becomes true on a match, and the row is written only while it stays false. Example: offline
     * guids A and B, server task A is skipped and server task C is inserted.
     */
    private void onFiltration(String tableName, Context mContext, String sql, Object[] values,
                              ArrayList<Object> taskGuidList, Object bean) {
        boolean isInsert = false;
        for (Object obj : taskGuidList) {
            String str = "";
            if (bean instanceof MyQTaskEntityWrapper.QTasksBean) {
                // Offline rows are read as LinkedHashMaps keyed by column name; any other row
                // shape leaves str empty and cannot match a real guid.
                if (obj instanceof LinkedHashMap) {
                    LinkedHashMap<String, String> linkedHashMap = (LinkedHashMap<String, String>) obj;
                    str = linkedHashMap.get("tskGuid");
                }
                String tskGuid = ((MyQTaskEntityWrapper.QTasksBean) bean).getTskGuid();
                if (tskGuid.equals(str)) {
                    isInsert = true;
                    break;
                }
            } else if (bean instanceof MyCheckTaskEntityWrapper.QTasksBean) {
                if (obj instanceof LinkedHashMap) {
                    LinkedHashMap<String, String> linkedHashMap = (LinkedHashMap<String, String>) obj;
                    str = linkedHashMap.get("TGuid");
                }
                String tskGuid = ((MyCheckTaskEntityWrapper.QTasksBean) bean).getTGuid();
                if (tskGuid.equals(str)) {
                    isInsert = true;
                    break;
                }
            }
        }

        if (!isInsert) {
            CmDao.getInstance(mContext).insertRow(tableName, sql, values);
        }
    }

    /**
     * Runs the given select without parameters and returns its rows, or an empty list when the
     * query is empty or finds nothing.
     */
    private ArrayList<Object> getTaskGuidList(Context mContext, String sqlOfflineQTask) {
        ArrayList<Object> list = new ArrayList<>();
        if (!TextUtils.isEmpty(sqlOfflineQTask)) {
            ArrayList<Object> items_list = CmDao.getInstance(mContext).queryObjectList(sqlOfflineQTask, null);
            if (items_list != null && items_list.size() > 0)
                list.addAll(items_list);
        }
        return list;
    }

    @ReactMethod
    public void currentSignInGuid(Callback callback) {
        // Returns the stored sign location as the result; an empty value is answered with
        // data_error.
        String signLocation = App.getInstance().getSignLocation();
        if (!TextUtils.isEmpty(signLocation)) {
            callback.invoke(null, signLocation);
        } else {
            callback.invoke(getReactApplicationContext().getString(R.string.data_error), null);
        }
    }

    @ReactMethod
    public void forceLogout(Callback callback) {
        // Posts the login-failure event on the default EventBus for its subscribers; the callback
        // is never invoked.
        EventBus.getDefault().post(new EventBusObject("EVENT_STATE_USER_LOGIN_FAILURE"));
    }

    @ReactMethod
    public void uploadBase64Images(final ReadableArray base64Images, final String parameters, final String urlString, final Callback callback) {
        Log.i("vvvv", "base64Images:" + base64Images + " parameters:" + parameters);
        // Only the URL is validated; an empty base64Images array still posts a request with no
        // items.
        if (TextUtils.isEmpty(urlString)) {
            callback.invoke(getCurrentActivity().getString(R.string.url_null), null);
            return;
        }
        final String finalUrlString = UrlConfig.apiBaseUrl + urlString;

        App.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    LinkedHashMap<String, Object> params = null;
                    // With no parameters string the request carries no form fields at all rather
                    // than an empty "content".
                    if (!TextUtils.isEmpty(parameters)) {
                        params = new LinkedHashMap<>();
                        params.put("content", parameters);
                    }

                    ArrayList<Object> images_list = new ArrayList<>();
                    ArrayList<Object> videos_list = new ArrayList<>();
                    boolean isVideo = false;
                    for (int i = 0; i < base64Images.size(); i++) {
                        ReadableMap item = base64Images.getMap(i);
                        HashMap<String, Object> map = ((ReadableNativeMap) item).toHashMap();
                        try {
                            // The flag is unboxed from the map; an entry without it throws on
                            // unboxing, the exception is caught and the entry is left out of the
                            // upload.
                            isVideo = (Boolean) map.get("isVideo");
                            if (isVideo) {
                                videos_list.add(map);
                            } else {
                                images_list.add(map);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Images precede videos regardless of their order in the JS array.
                    ArrayList<Object> items = new ArrayList<>();
                    items.addAll(images_list);
                    items.addAll(videos_list);

                    Log.e("hahahah", System.currentTimeMillis() + "");

                    // A separately created HttpManager with its own argument is used here instead
                    // of the shared instance used for offline task uploads.
                    HttpManager.create(3000L)
                            .postWithImages(finalUrlString,
                                    params,
                                    items,
                                    new ResultCallback<Object>() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            Log.e("hahahah1", System.currentTimeMillis() + "");

                                            if (result != null) {
                                                if (callback != null) {
                                                    // The raw result object is returned as is; a null
                                                    // result invokes no callback.
                                                    callback.invoke(null, result);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(String code, String err) {
                                            Log.e("hahahah2", System.currentTimeMillis() + "");
                                            if (callback != null) {
                                                // Unlike the offline uploads, failures report the
                                                // error message, not the code.
                                                callback.invoke(err, null);
                                            }
                                        }
                                    }, activity, true);
                }
            }
        });
    }

    /**
     * Converts a JS array to plain Java objects: numbers via getInt, strings as they are, maps as
     * HashMaps; nulls, booleans and nested arrays are dropped.
     */
    private ArrayList<Object> toObjectList(ReadableArray paramArray) {
        ArrayList<Object> array = new ArrayList<>();
        for (int i = 0; i < paramArray.size(); i++) {
            ReadableType readableType = paramArray.getType(i);
            switch (readableType) {
                case Null:
                    Log.i(TAG, "6_paramArray:" + "null");
                    break;
                case Boolean:
                    break;
                case Number:
                    Log.i(TAG, "4_paramArray:" + paramArray.getInt(i));
                    array.add(String.valueOf(paramArray.getInt(i)));
                    break;
                case String:
                    Log.i(TAG, "5_paramArray:" + paramArray.getString(i));
                    array.add(paramArray.getString(i));
                    break;
                case Map:
                    ReadableNativeMap readableNativeMap = (ReadableNativeMap) paramArray.getMap(i);
                    HashMap<String, Object> params = readableNativeMap.toHashMap();
                    array.add(params);
                    break;
                case Array:
                    break;
            }
        }
        return array;
    }

    /**
     * Builds the display strings for showListDialog: numbers go through getInt and so lose any
     * decimals, strings pass through, and every other type is dropped.
     */
    private ArrayList<String> toStringList(ReadableArray paramArray) {
        ArrayList<String> array = new ArrayList<>();
        for (int i = 0; i < paramArray.size(); i++) {
            ReadableType readableType = paramArray.getType(i);
            switch (readableType) {
                case Null:
                    Log.i(TAG, "6_paramArray:" + "null");
                    break;
                case Boolean:
                    break;
                case Number:
                    Log.i(TAG, "4_paramArray:" + paramArray.getInt(i));
                    array.add(String.valueOf(paramArray.getInt(i)));
                    break;
                case String:
                    Log.i(TAG, "5_paramArray:" + paramArray.getString(i));
                    array.add(paramArray.getString(i));
                    break;
                case Map:
                    break;
                case Array:
                    break;
            }
        }
        return array;
    }

    /**
     * 扫二维码
     */
    @ReactMethod
    public void scanQRCodeOnFinish(final Callback callback) {
        // Only a logged-in user can scan; otherwise the call returns without invoking the
        // callback.
        if (UserSession.getInstance().isLoggedIn()) {
            final Activity activity = getCurrentActivity();
            if (activity != null) {
                TaskScheduler.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        PermissionCompat.with(activity)
                                .requestEachCombined(Manifest.permission.CAMERA)
                                .subscribeOn(PermissionSchedulers.mainThread())
                                .observeOn(PermissionSchedulers.mainThread())
                                .requestPermissions(new PermissionCallback() {
                                    @Override
                                    public void onNext(Object object) {
                                        handleCameraPermission((Permission) object);
                                    }

                                    public void handleCameraPermission(Permission value) {
                                        if (!value.granted) {
                                            // Denial only shows a toast; the stored callback is
                                            // not replaced and JS gets no reply.
                                            Toast.makeText(activity, "请在设置中开启相机权限", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The callback is stored before CaptureActivity
                                            // starts, because the scan result comes back to the
                                            // host activity under request code 1102.
                                            if (activity instanceof UserServiceActivity) {
                                                ((UserServiceActivity)activity).setCallback(callback);
                                            }
                                            Intent intent = new Intent();
                                            intent.setClass(activity, CaptureActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            activity.startActivityForResult(intent, 1102);
                                        }
                                    }
                                });
                    }
                });
            }
        }
    }

    @ReactMethod
    public void QRCodeImageType(String type, Callback callback) {
        String payBillURLQRCode = "";
        // Only the "pay" type has a QR target; the ENV_NAME_VALUE manifest meta-data picks the
        // environment, with Dev and Test sharing one address, Pre another and every other value
        // the production one.
        if ("pay".equals(type)) {
            String channel = AppInfo.getMetaData(App.getInstance().getApplicationContext(), "ENV_NAME_VALUE");
            if ("Dev".equals(channel)|| "Test".equals(channel)) {
                payBillURLQRCode = "http://test.api.service.example/payment";
            } else if ("Pre".equals(channel)) {
                payBillURLQRCode = "http://pre.api.service.example/payment";
            } else {
                payBillURLQRCode = "http://api.service.example/payment";
            }
        }
        // Any type other than "pay" leaves the URL empty and is answered with url_null.
        if (TextUtils.isEmpty(payBillURLQRCode)) {
            callback.invoke(getCurrentActivity().getString(R.string.url_null), null);
            return;
        }
        createQRCodeImageType(payBillURLQRCode, callback);
    }

    public void createQRCodeImageType(String payBillURLQRCode, Callback callback) {
        Log.i("payBillURLQRCode", payBillURLQRCode);
        // The URL is checked again here so direct callers of this public method get the same
        // url_null reply.
        if (TextUtils.isEmpty(payBillURLQRCode)) {
            callback.invoke(getCurrentActivity().getString(R.string.url_null), null);
            return;
        }

        // The QR bitmap is reduced to a base64 string; an empty encoding replies data_null and a
        // failed encoding replies bitmap_null.
        Bitmap bitmap = QrCodeEncoder.createQrCode(payBillURLQRCode);
        if (bitmap != null) {
            String base64Bitmap = BitmapUtil.bitmapToBase64Small(bitmap);
            if (TextUtils.isEmpty(base64Bitmap))
                callback.invoke(getCurrentActivity().getString(R.string.data_null), null);
            else
                callback.invoke(null, base64Bitmap);
        } else {
            callback.invoke(getCurrentActivity().getString(R.string.bitmap_null), null);
        }
    }

    /**
     * 拍摄视频
     */
    @ReactMethod
    public void shootVideo(final Callback callback) {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            TaskScheduler.executeMain(new Runnable() {
                @Override
                public void run() {
                    // Storage, camera and audio permissions are requested together, since shooting
                    // writes a video with sound.
                    PermissionCompat.with(activity)
                            .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO)
                            .subscribeOn(PermissionSchedulers.mainThread())
                            .observeOn(PermissionSchedulers.mainThread())
                            .requestPermissions(new PermissionCallback() {
                                @Override
                                public void onNext(Object object) {
                                    handleVideoPermission((Permission) object);
                                }

                                public void handleVideoPermission(Permission value) {
                                    // A granted permission is not enough: the microphone must also
                                    // be reported available, otherwise only a toast appears and JS
                                    // gets no reply.
                                    if (!value.granted || !MicrophoneChecker.isMicrophoneAvailable(App.getInstance())) {
                                        Toast.makeText(activity, "请在设置中开启相机、录音权限", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The callback is stored before VideoShootActivity starts,
                                    // because the recording comes back to the host activity under
                                    // request code 30.
                                    if (activity instanceof UserServiceActivity) {
                                        ((UserServiceActivity)activity).setCallback(callback);
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(activity, VideoShootActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivityForResult(intent, 30);
                                }
                            });
                }
            });
        }
    }

    // 跳转视频播放界面
    @ReactMethod
    public void checkVideoWithPath(String vedioPath, String vedio_logo_path) {
        Log.d("ddddd", vedioPath + "            \n   vedio_logo_path    " + vedio_logo_path);
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        // Unlike checkVideoWithUrl, the video path is passed as given, without building a server
        // URL.
        intent.putExtra("path", vedioPath);
        String img_path = "";
        try {
            // The logo argument is expected to be a JSON object with a "path" field; unparsable or
            // missing input is swallowed and leaves an empty cover path.
            img_path = JSON.parseObject(vedio_logo_path).getString("path");
        } catch (Exception ex) {
        }
        intent.putExtra("img_path", img_path);
        activity.startActivity(intent);
    }

    /**
     * 选择照片/视频
     */
    @ReactMethod
    public void callSystemAlbum(Callback callback) {
        // Picks an image or video from the system; the choice returns to the host activity under
        // request code 40, which answers the stored callback.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            if (activity instanceof UserServiceActivity) {
                ((UserServiceActivity)activity).setCallback(callback);
            }

            Intent intent;
            // From KitKat on, ACTION_GET_CONTENT with EXTRA_MIME_TYPES offers images and videos
            // together; older versions fall back to ACTION_PICK, which offers images only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                String[] mimeTypes = {"image/*", "video/*"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            } else {
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 40);
        }
    }

    @ReactMethod
    public void getVideoCover(String path, Callback callback) {
        try {
            VideoShootActivity shootActivity = new VideoShootActivity();
            Bitmap cover;
            if (path.startsWith("file://")) {
                path = path.replace("file://", "");
            }
            // The thumbnail is named after the video file minus its last extension:
            // "/sdcard/v/clip.v1.mp4" gives "clip.v1".
            shootActivity.setThumbnailName(new java.io.File(path).getName().replaceFirst("\\.[^.]*$", ""));
            cover = shootActivity.extractFrame(path);
            String thumbnailPath = shootActivity.saveThumbnail(StoragePaths.videoThumbnailDir, cover);
            UserServiceActivity userServiceActivity = new UserServiceActivity();
            String cover_path = userServiceActivity.buildThumbnailJson(thumbnailPath);
            if (cover == null) {
                callback.invoke(getCurrentActivity().getString(R.string.video_compile_fail), "");
            } else {
                callback.invoke(null, path, cover_path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(getCurrentActivity().getString(R.string.video_compile_fail), "");
        }
    }
}
