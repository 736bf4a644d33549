/*
 * Lets the signed-in user change their head portrait and edit their nickname. A new portrait comes
 * from the camera (request 0) or the gallery (request 1) and then passes through the system crop
 * screen (request 2), which writes a square image into cropFile. A single-thread executor first
 * rescales that file to 400x400 and then, when the confirm button is pressed, uploads it. Because
 * tasks run in order, the upload always sends the rescaled file. EventBus events with the key
 * EVENT_STATE_SETTING_IMAGE_CHANGE make onEventMainThread redraw the portrait from headBitmap.
 * When no crop is pending, the confirm button checks the nickname instead.
 */
package cn.com.dalteza.manager.Fragment.me;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.EmpLogoEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.storage.StoragePaths;
import cn.com.dalteza.manager.util.BitmapUtil;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;
import cn.com.dalteza.manager.widget.dialog.ContentDialog;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import com.d.lib.permissioncompat.Permission;
import com.d.lib.permissioncompat.PermissionCompat;
import com.d.lib.permissioncompat.PermissionSchedulers;
import com.d.lib.permissioncompat.callback.PermissionCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Expects getHostActivity() to be non-null while the dialogs and pickers are shown, since most
 * handlers call it without a check.
 */
public class MeInformationSettingFragment extends BaseFragment {

    private TitleCommonLayout titleLayout;
    private TextView titleBarLeftText;
    private TextView titleBarTitleText;
    private TextView titleBarRightText;

    private EditText nicknameEdit;
    private ImageView nicknameClearButton;

    private ImageView headPortrait;
    private TextView headPortraitText;

    /**
     * Only set on Lollipop and later, where the camera gets a FileProvider URI for this file
     * instead of a plain file URI.
     */
    private File cameraFile;
    /**
     * Assigned just before the crop screen starts and cleared only when launching it throws. While
     * it is non-null, the confirm button uploads the portrait instead of saving the nickname.
     */
    private File cropFile;
    /**
     * Holds the path the camera was told to write to, so the result handler for request 0 can find
     * the photo on disk.
     */
    private String cameraPath;

    /**
     * Only afterTextChanged does work: every edit, including setText, re-evaluates whether the
     * clear button should show.
     */
    private TextWatcher nicknameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateClearButton();
        }
    };

    /**
     * One listener serves the back text, the confirm text, the nickname clear button and both
     * head-portrait views, dispatching on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_left_txt:
                    getHostActivity().finish();
                    break;
                case R.id.community_me_information_nickname_closed:
                    nicknameEdit.setText("");
                    break;
                case R.id.title_bar_right_txt:
                    // Drops a rapid second tap so the upload or save is not started twice.
                    if (DeviceUtil.isFastClick())
                        return;

                    // a cropped head portrait is pending
                    if (cropFile != null) {

                        // Unlike the nickname branch, the progress dialog is shown here only when
                        // an access token is present.
                        showProgressIfNotEmpty();
                        uploadHeadPortrait();
                        return;
                    }
                    showProgressDialog();
                    saveNickname();
                    break;
                case R.id.community_me_information_head_portrait_text:
                case R.id.community_me_information_head_portrait:

                    showHeadPortraitDialog();
                    break;
            }
        }
    };

    /**
     * Being single-threaded makes the rescale task from cropAndSaveHeadPortrait finish before any
     * later upload task reads the same file.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private String initialNickname = "";
    /**
     * Written on the executor thread, read on the main thread by refreshHeadPortrait and recycled
     * in onDestroy.
     */
    private Bitmap headBitmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_me_information_setting_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is paired with the unregister in onDestroy; without it, onEventMainThread
        // receives nothing.
        EventBus.getDefault().register(this);

        initViews();
    }

    private void initViews() {

        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);

        titleBarLeftText = titleLayout.getTitle_bar_left_txt();
        titleBarTitleText = titleLayout.getTitle_bar_title_txt();
        titleBarRightText = titleLayout.getTitle_bar_right_txt();

        // title
        titleBarTitleText.setText(R.string.community_me_label_information_setting);
        titleBarRightText.setText(R.string.community_login_reset_confirm);
        // Clears any icons so the right title slot shows only the confirm text.
        titleBarRightText.setCompoundDrawables(null, null, null, null);
        titleBarRightText.setVisibility(View.VISIBLE);
        titleBarLeftText.setOnClickListener(clickListener);
        titleBarRightText.setOnClickListener(clickListener);

        headPortrait = (ImageView) getView().findViewById(R.id.community_me_information_head_portrait);
        headPortraitText = (TextView) getView().findViewById(R.id.community_me_information_head_portrait_text);
        nicknameEdit = (EditText) getView().findViewById(R.id.community_me_information_nickname_edit);
        nicknameClearButton = (ImageView) getView().findViewById(R.id.community_me_information_nickname_closed);

        nicknameEdit.addTextChangedListener(nicknameWatcher);
        nicknameClearButton.setOnClickListener(clickListener);

        headPortraitText.setOnClickListener(clickListener);
        headPortrait.setOnClickListener(clickListener);

        loadUserInfo();
    }

    /**
     * Fills the nickname from the stored login entity; if there is none, the field stays empty and
     * the clear button keeps its layout state.
     */
    private void loadUserInfo() {

        LoginEntityWrapper loginEntity = App.getInstance().getLoginEntity();
        if (loginEntity != null) {

            nicknameEdit.setText(loginEntity.getEmpName());
            moveCursorToEnd(nicknameEdit);
            updateClearButton();
        }
    }

    public void moveCursorToEnd(EditText editText) {
        // Places the cursor after the last character, e.g. a 3-character name gets selection index
        // 3.
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Shows the button as soon as getTrimmedText returns something non-empty and hides it with
     * INVISIBLE, which keeps its space, when the result is empty. The visibility check avoids
     * re-setting VISIBLE on every keystroke.
     */
    public void updateClearButton() {
        String curNicknameText = getTrimmedText(nicknameEdit);
        if (curNicknameText.length() > 0 && nicknameClearButton.getVisibility() != View.VISIBLE) {
            nicknameClearButton.setVisibility(View.VISIBLE);
        } else if (curNicknameText.length() <= 0) {
            nicknameClearButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only affects the dialog; the upload that follows runs whether or not a token exists.
     */
    private void showProgressIfNotEmpty() {
        if (!TextUtils.isEmpty(getAccessToken())) {
            showProgressDialog();
        }
    }

    /**
     * Both early exits close the progress dialog shown by the click handler. The emptiness test
     * uses the raw text, so a name of only spaces passes it.
     */
    private void saveNickname() {
        if (!UserSession.getInstance().isLoggedIn()) {

            dismissProgressDialog();
            return;
        }

        String nickname = nicknameEdit.getText().toString();

        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToast(R.string.community_login_edit_name_no_edit);
            dismissProgressDialog();
            return;
        }

    }

    /**
     * Both helpers do nothing once the fragment has no host activity, so late callbacks after
     * leaving the screen do not touch a dialog.
     */
    private void showProgressDialog() {
        if (getHostActivity() != null)
            AnimationDialog.getInstance(getHostActivity()).show();
    }

    private void dismissProgressDialog() {
        if (getHostActivity() != null)
            AnimationDialog.getInstance(getHostActivity()).dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of the rescaled portrait and nulls the field so a late event
        // cannot draw a recycled bitmap.
        if (headBitmap != null) {
            headBitmap.recycle();
            headBitmap = null;
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * Each choice dismisses the dialog before starting its flow, so the chooser is not left behind
     * the camera or gallery screen.
     */
    private void showHeadPortraitDialog() {
        View view = View.inflate(getHostActivity(), R.layout.dialog_change_header, null);
        final TextView takePhotoText = (TextView) view.findViewById(R.id.txtTaKePic);
        final TextView pickPhotoText = (TextView) view.findViewById(R.id.txtSelectedPic);

        final ContentDialog dialog = new ContentDialog(getHostActivity(), view);

        takePhotoText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                takePhoto();

            }
        });

        pickPhotoText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickPhoto();
            }
        });

        dialog.show();
    }

    private void takePhoto() {
        final Activity activity = getActivity();
        // Asks for the camera permission and gets the result back on the main thread, where the
        // intent is built and launched.
        PermissionCompat.with(activity)
                .requestEachCombined(Manifest.permission.CAMERA)
                .subscribeOn(PermissionSchedulers.mainThread())
                .observeOn(PermissionSchedulers.mainThread())
                .requestPermissions(new PermissionCallback() {
                    @Override
                    public void onNext(Object obj) {
                        Permission permission = (Permission) obj;
                        handlePermission(permission);
                    }

                    public void handlePermission(Permission permission) {
                        // A denied permission only shows a toast; no capture starts and cameraPath
                        // is left unchanged.
                        if (!permission.granted) {
                            Toast.makeText(activity, "请在设置中开启相机权限", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                Context context = getHostActivity().getBaseContext();

                                String state = Environment.getExternalStorageState();
                                // The photo is written to external storage, so nothing is launched
                                // unless it is mounted; otherwise the user is asked to insert a
                                // card.
                                if (state.equals(Environment.MEDIA_MOUNTED)) {
                                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    String folderPath = StoragePaths.cameraDir;
                                    File folder = new File(folderPath);
                                    if (!folder.exists()) {
                                        folder.mkdirs();
                                    }
                                    // The name is the current time in milliseconds, e.g.
                                    // cameraDir/<millis>.jpg, so each capture gets a new file.
                                    cameraPath = folderPath + "/" + System.currentTimeMillis() + ".jpg";
                                    // Before Lollipop a plain file URI is passed. Later versions
                                    // get a content URI from the FileProvider with the authority
                                    // packageName + ".provider", and every activity that can
                                    // handle the intent is granted read and write access so the
                                    // camera app can write the photo.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
                                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    } else {
                                        cameraFile = new File(cameraPath);
                                        if (!cameraFile.getParentFile().exists()) {
                                            cameraFile.getParentFile().mkdirs();
                                        }

                                        Uri uri = FileProvider.getUriForFile(getHostActivity(), getHostActivity().getApplicationContext().getPackageName() + ".provider", cameraFile);
                                        List<ResolveInfo> resInfoList = context.getPackageManager()
                                                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                                        for (ResolveInfo resolveInfo : resInfoList) {
                                            String packageName = resolveInfo.activityInfo.packageName;
                                            context.grantUriPermission(packageName, uri,
                                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }

                                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    }

                                    // Request code 0 is handled by the camera case in
                                    // onActivityResult.
                                    startActivityForResult(intent, 0);
                                } else {
                                    Toast.makeText(AppEnvironment.getInstance().getAppContext(), activity.getString(R.string.please_sure_insert_sdcard), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                // Any failure is only logged, and the user sees no capture screen.
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * The uri argument is used for gallery results. A non-empty path marks a camera photo, which
     * on newer versions is first turned into a MediaStore URI.
     */
    private void cropPhoto(Uri uri, String path) {

        try {
            Context context = getHostActivity().getBaseContext();
            if (context == null)
                return;

            // Asks for a 1:1 crop scaled to 400x400, the same size the later rescale uses. With
            // return-data false, the image is written to the output file rather than returned in
            // the result intent.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);

            intent.putExtra("scale", true);

            File file = new File(StoragePaths.cropDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            // Named by the current time in milliseconds inside cropDir; onActivityResult case 2
            // and the upload both read this field later.
            cropFile = new File(StoragePaths.cropDir + "/" + System.currentTimeMillis() + ".jpg");

            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                intent.setDataAndType(uri, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
            } else {
                Uri cropUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", cropFile);
                //设置Intent的Data和Type
                if (TextUtils.isEmpty(path)) {
                    intent.setDataAndType(uri, "image/*");
                } else {
                    intent.setDataAndType(getImageContentUri(context, new File(path)), "image/*");
                }

                // The crop app must write into cropUri, so each activity that resolves the intent
                // is granted write and read access to it.
                List<ResolveInfo> resInfoList = context.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, cropUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            }

            // Request code 2 is handled by the crop case in onActivityResult.
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            Log.e(pageName, "e:" + e);
            // Resetting the field makes the confirm button fall back to saving the nickname.
            cropFile = null;
        }
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);

        } else {

            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Opens any gallery picker for images with request code 1; exceptions, e.g. when no app can
     * handle the intent, are swallowed.
     */
    private void pickPhoto() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the executor so decoding and writing happen off the main thread. The cropped file is
     * decoded scaled to 400x400 into headBitmap and written back over cropFile.
     */
    private void cropAndSaveHeadPortrait() {

        executor.execute(new Runnable() {
            @Override
            public void run() {

                headBitmap = BitmapUtil.decodeScaled(cropFile, 400, 400);
                BitmapUtil.saveBitmap(headBitmap, cropFile);
                // The value sent is the current stored URL, but the handler only looks at the key
                // and redraws from headBitmap; EventBus delivers it on the main thread.
                EventBus.getDefault().post(new EventBusObject("EVENT_STATE_SETTING_IMAGE_CHANGE", App.getInstance().getLoginEntity().getEmpFaceImgUrl()));
            }
        });
    }

    /**
     * Queued behind the rescale on the same thread, so the 400x400 file is sent. Either reply
     * closes the progress dialog; a new URL goes to the session and the other screens.
     */
    private void uploadHeadPortrait() {
        // Copying the field makes the task send the file chosen at click time, even if a later
        // crop replaces cropFile.
        final File file = cropFile;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The server-side file name is the current milliseconds plus .jpeg, independent of
                // the local file name.
                AppEnvironment.getInstance().getApiRequests().editEmpLogo(System.currentTimeMillis() + ".jpeg", file, new ResultCallback<EmpLogoEntityWrapper>() {
                    @Override
                    public void onSuccess(EmpLogoEntityWrapper result) {
                        dismissProgressDialog();
                        LoginEntityWrapper loginEntity = App.getInstance().getLoginEntity();
                        // The session and the screens are updated only when the login entity
                        // exists and the reply carries a non-empty URL; otherwise only the dialog
                        // closes.
                        if (loginEntity != null && result != null && !TextUtils.isEmpty(result.getEmpFaceImgUrl())) {
                            loginEntity.setEmpFaceImgUrl(result.getEmpFaceImgUrl());
                            UserSession.getInstance().setLoginInfo(loginEntity);
                            EventBus.getDefault().post(new EventBusObject("EVENT_STATE_SETTING_IMAGE_CHANGE", result.getEmpFaceImgUrl()));
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String msg) {
                        dismissProgressDialog();
                        ToastUtil.showToast(msg);
                    }
                }, getHostActivity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed camera, gallery or crop screen ends here, leaving cameraPath and
        // cropFile as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {

            case 1: // album
                // A gallery result carries the image URI in the intent, so an empty path tells
                // cropPhoto to use the URI directly.
                Uri uri = data.getData();
                String path = "";
                cropPhoto(uri, path);
                break;

            case 0: // camera
                // An empty cameraPath means no capture path was ever set, so the photo cannot be
                // located.
                if (TextUtils.isEmpty(cameraPath)) {

                    ToastUtil.showToast(getString(R.string.get_pic_fail));
                    return;
                } else {
                    cropPhoto(Uri.fromFile(new File(cameraPath)), cameraPath);
                }
                // Swaps the placeholder text for the image view now; the picture itself appears
                // only after the crop is rescaled and the event arrives.
                showHeadPortraitView();
                break;

            case 2: // crop
                // The crop result is read from cropFile, not from the intent.
                cropAndSaveHeadPortrait();
                showHeadPortraitView();
                break;
        }

    }

    /**
     * Does nothing once the image view is visible, so repeated results do not toggle the views.
     */
    private void showHeadPortraitView() {
        if (headPortrait != null && headPortrait.getVisibility() != View.VISIBLE) {
            headPortrait.setVisibility(View.VISIBLE);
            headPortraitText.setVisibility(View.GONE);
        }
    }

    /**
     * Called by EventBus on the main thread for every posted EventBusObject; each key is checked
     * independently.
     */
    public void onEventMainThread(EventBusObject object) {
        // A home tab change of type 3 makes this screen call setStatusBarDark(false).
        if ("EVENT_STATE_HOME_TAB_ITEM_CHANGE".equals(object.getKey()) && 3 == object.getType()) {
            setStatusBarDark(false);
        }
        if ("EVENT_STATE_SETTING_IMAGE_CHANGE".equals(object.getKey())) {
            refreshHeadPortrait();
        }
    }

    private void refreshHeadPortrait() {
        if (headBitmap != null && headPortrait != null) {
            // Draws headBitmap as a circle. Nothing changes while no rescale has produced a
            // bitmap, e.g. when the event comes from another screen.
            headPortrait.setImageBitmap(DeviceUtil.toCircleBitmap(headBitmap));
            headPortrait.requestFocus();
        }
    }
}
