/*
 * Shows the signed-in user's profile (name, mobile, avatar) and an invite QR code, and lets the
 * user replace the avatar by camera or gallery. Tapping the avatar opens a chooser; the camera
 * path stores a timestamped photo, and either source is sent to a square cropper. The crop result
 * is uploaded on a single background thread, and on success the saved login record is updated and
 * an image-change event is posted. This fragment is subscribed to that event and then redraws the
 * avatar from the bitmap kept in headBitmap. The fields capturePath, cropFile and headBitmap carry
 * state between these steps, so their writes must happen before the later steps read them.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.client.MeSecondLevelActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.storage.StoragePaths;
import cn.com.dalteza.manager.ui.util.ImageOptions;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.util.BitmapUtil;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.QREntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.EmpLogoEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Views are found in initViews, which must run after the layout exists, so every view field is
 * null until onActivityCreated.
 */
public class MeInformationFragment extends BaseFragment {
    private TitleCommonLayout titleLayout;
    private TextView titleLeftText;
    private TextView titleText;
    private TextView titleRightText;
    private ImageView headPortrait;
    private TextView headPortraitText;
    private TextView nameText;
    private TextView phoneText;
    private TextView nicknameText;
    private TextView settingLabel;
    private ViewGroup resetPasswordLayout;
    private ViewGroup resetPhoneLayout;
    private ViewGroup logoutLayout;

    /**
     * Receives the QR bitmap built from the share URL returned by the server.
     */
    private ImageView qrImage;
    /**
     * Only assigned on Lollipop and later, where the camera writes through a FileProvider URI for
     * this file.
     */
    private File captureFile;
    /**
     * Target of the current crop, chosen in cropImage and read later by the upload task, so a crop
     * must start before its result triggers an upload.
     */
    private File cropFile;

    /**
     * Shared by the title bar and the settings rows; a view whose id matches no case is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_left_txt:
                    getHostActivity().finish();
                    break;
                case R.id.community_me_label_information_setting:
                    MeSecondLevelActivity.launchWithId(getContext(), 1, (short) 2);
                    break;
                case R.id.community_me_reset_phone_layout:
                    MeSecondLevelActivity.launchWithSource(getContext(), (short) 3, (short) 1);
                    break;
                case R.id.community_me_reset_password_layout:
                    MeSecondLevelActivity.launchWithSource(getContext(), (short) 5, (short) 1);
                    break;
                case R.id.community_me_logout_layout:
                    UserServiceActivity.startWithType(getHostActivity(), "LOGIN_OUT");
                    break;
                case R.id.community_me_information_head_portrait:
                    showHeadPortraitDialog();
                    break;
            }
        }
    };

    /**
     * A single worker runs uploads one at a time, in the order crop results arrive.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Decoded copy of the last uploaded avatar; stays null until an upload succeeds, which keeps
     * refreshHeadImage from drawing anything before then.
     */
    private Bitmap headBitmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_me_information_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy, so avatar-change events are only received
        // between those two calls.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        titleLeftText = titleLayout.getTitle_bar_left_txt();
        titleText = titleLayout.getTitle_bar_title_txt();
        titleRightText = titleLayout.getTitle_bar_right_txt();

        titleText.setText(R.string.community_me_information_title);

        titleLeftText.setOnClickListener(clickListener);
        titleRightText.setOnClickListener(clickListener);

        headPortrait = (ImageView) getView().findViewById(R.id.community_me_information_head_portrait);
        headPortraitText = (TextView) getView().findViewById(R.id.community_me_information_head_portrait_text);
        nameText = (TextView) getView().findViewById(R.id.community_me_information_name);
        phoneText = (TextView) getView().findViewById(R.id.community_me_information_phone);
        nicknameText = (TextView) getView().findViewById(R.id.community_me_information_nickname);

        settingLabel = (TextView) getView().findViewById(R.id.community_me_label_information_setting);

        resetPasswordLayout = (ViewGroup) getView().findViewById(R.id.community_me_reset_password_layout);
        resetPhoneLayout = (ViewGroup) getView().findViewById(R.id.community_me_reset_phone_layout);
        logoutLayout = (ViewGroup) getView().findViewById(R.id.community_me_logout_layout);
        qrImage = (ImageView) getView().findViewById(R.id.img_invite_qr);

        // The settings label and the reset-phone row get listeners but are hidden below, so only
        // the password, logout and avatar rows respond.
        settingLabel.setOnClickListener(clickListener);
        resetPhoneLayout.setOnClickListener(clickListener);
        resetPasswordLayout.setOnClickListener(clickListener);
        logoutLayout.setOnClickListener(clickListener);
        headPortrait.setOnClickListener(clickListener);

        settingLabel.setVisibility(View.GONE);
        resetPhoneLayout.setVisibility(View.GONE);

        // Both loads read the login record from the App instance; when nobody is logged in, the
        // profile fields and QR image keep their layout defaults.
        loadUserInfo();
        loadQrCode();

    }

    private void loadQrCode() {
        LoginEntityWrapper loginEntityWrapper = App.getInstance().getLoginEntity();
        // The share-URL request is skipped without a login record, so no failure toast is shown
        // for a signed-out user.
        if (loginEntityWrapper != null) {
            AppEnvironment.getInstance().getApiRequests().getShareRegUrl(new ResultCallback<QREntityWrapper>() {

                @Override
                public void onSuccess(QREntityWrapper result) {
                    if (result != null) {
                        String shareUrl = result.getShareUrl();
                        // An empty share URL leaves the QR image unchanged instead of encoding an
                        // empty code.
                        if (!TextUtils.isEmpty(shareUrl)) {
                            //根据信息使用开源类库生成二维码
                            Bitmap bitmap = com.dtr.zxing.activity.QrCodeEncoder.createQrCode(shareUrl);
                            qrImage.setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void onFailure(String errorCode, String msg) {
                    // Only the server message is shown; the error code is not used.
                    ToastUtil.showToast(msg);
                }
            }, this);
        }
    }

    private void loadUserInfo() {
        LoginEntityWrapper loginEntityWrapper = App
                .getInstance().getLoginEntity();
        if (loginEntityWrapper != null) {
            // The nickname view shows the employee name from the login record.
            nicknameText.setText(loginEntityWrapper.getEmpName());//nickname
            phoneText.setText(loginEntityWrapper.getEmpMobile());

            String headImageUrl = loginEntityWrapper.getEmpFaceImgUrl();
            // An empty avatar URL shows the placeholder directly, without going through the image
            // loader.
            if (TextUtils.isEmpty(headImageUrl)) {
                headPortrait.setImageResource(R.drawable.icon_my_head_empty);
            } else {
                ImageLoader.getInstance().displayImage(headImageUrl, headPortrait, ImageOptions.getBorderedOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed download swaps in the same placeholder, so the view never stays
                        // blank.
                        headPortrait.setImageResource(R.drawable.icon_my_head_empty);
                    }
                });
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles events posted on the default bus, including the one posted by saveHeadImageUrl after
     * an upload.
     */
    public void onEvent(EventBusObject event) {
        if ("EVENT_STATE_USER_INFO_CHANGE".equals(event.getKey())) {

        } else if ("EVENT_STATE_SETTING_IMAGE_CHANGE".equals(event.getKey())) {
            refreshHeadImage();
        }
    }

    /**
     * Redraws the avatar from headBitmap cropped to a circle instead of downloading the new URL
     * again.
     */
    private void refreshHeadImage() {
        // An event posted before any local upload, or after the views are gone, does nothing here.
        if (headBitmap != null && headPortrait != null) {
            Bitmap bitmap = DeviceUtil.toCircleBitmap(headBitmap);
            headPortrait.setImageBitmap(bitmap);
            headPortrait.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // An upload already queued still runs; the worker thread then ends.
        executor.shutdown();
    }

    /**
     * The dialog is dismissed before either action starts, so it is not left open behind the
     * camera or gallery screen.
     */
    private void showHeadPortraitDialog() {
        View photoView = View.inflate(getHostActivity(), R.layout.dialog_change_header, null);
        final TextView txtTaKePic = (TextView) photoView.findViewById(R.id.txtTaKePic);
        final TextView txtSelectedPic = (TextView) photoView.findViewById(R.id.txtSelectedPic);

        final ContentDialog dialog = new ContentDialog(getHostActivity(), photoView);

        txtTaKePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCamera();
            }
        });

        txtSelectedPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openGallery();
            }
        });
        dialog.show();
    }

    /**
     * The camera is only launched from the permission callback, which is observed on the main
     * thread.
     */
    private void openCamera() {
        final Activity activity = getActivity();
        PermissionCompat.with(activity)
                .requestEachCombined(Manifest.permission.CAMERA)
                .subscribeOn(PermissionSchedulers.mainThread())
                .observeOn(PermissionSchedulers.mainThread())
                .requestPermissions(new PermissionCallback() {
                    @Override
                    public void onNext(Object object) {
                        Permission permission = (Permission) object;
                        handlePermission(permission);
                    }

                    private void handlePermission(Permission permission) {
                        // A denied permission only shows a toast; capturePath keeps its previous
                        // value.
                        if (!permission.granted) {
                            Toast.makeText(activity, "请在设置中开启相机权限", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            try {
                                Context context = getHostActivity().getBaseContext();
                                String state = Environment.getExternalStorageState();
                                // The photo is written to external storage, so when that is not
                                // mounted the camera is not started and a toast is shown.
                                if (state.equals(Environment.MEDIA_MOUNTED)) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    String dir = StoragePaths.cameraDir;
                                    File file = new File(dir);
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    // Each photo gets a new name from the current time in
                                    // milliseconds, for example cameraDir + "/12345.jpg", so
                                    // earlier shots are not overwritten.
                                    capturePath = dir + "/" + System.currentTimeMillis() + ".jpg";
                                    // Below Lollipop the camera gets a plain file URI; from
                                    // Lollipop on it gets a FileProvider content URI for the same
                                    // path.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        Uri imageUri = Uri.fromFile(new File(capturePath));
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    } else {
                                        captureFile = new File(capturePath);
                                        if (!captureFile.getParentFile().exists()) {
                                            captureFile.getParentFile().mkdirs();
                                        }
                                        // The authority is the package name plus ".provider" and
                                        // must match the provider declared for the app, or
                                        // getUriForFile throws and the catch below only prints the
                                        // trace.
                                        Uri contentUri = FileProvider.getUriForFile(getHostActivity(), getHostActivity().getApplicationContext().getPackageName() + ".provider", captureFile);
                                        // Every activity that can take the capture intent is
                                        // granted read and write on the URI, since the output URI
                                        // travels in an extra and is not covered by intent flags.
                                        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent,
                                                PackageManager.MATCH_DEFAULT_ONLY);
                                        for (ResolveInfo resolveInfo : resInfoList) {
                                            String packageName = resolveInfo.activityInfo.packageName;
                                            context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        intent.setAction("android.media.action.IMAGE_CAPTURE");
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                                    }
                                    // The result arrives in onActivityResult under
                                    // IMAGE_CAMERA_REQUEST, which then reads capturePath.
                                    startActivityForResult(intent, IMAGE_CAMERA_REQUEST);
                                } else {
                                    Toast.makeText(
                                            AppEnvironment.getInstance().getAppContext(),
                                            activity.getString(R.string.please_sure_insert_sdcard),
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    }
                });



    }

    /**
     * Request codes that onActivityResult uses to tell camera, gallery and crop results apart.
     */
    private static final int IMAGE_CAMERA_REQUEST = 0;
    private static final int IMAGE_GALLERY_REQUEST = 1;
    private static final int IMAGE_CROP_REQUEST = 2;
    /**
     * Set just before the camera starts and read when it returns; it lives only in memory.
     */
    private String capturePath;

    /**
     * The capturePath parameter hides the field of the same name: the gallery passes "" so the
     * picked URI is used, and the camera passes its file path.
     */
    private void cropImage(Uri imageUrl, String capturePath) {
        try {
            Context context = getHostActivity().getBaseContext();
            if (context != null) {
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.putExtra("crop", "true");
                // An aspect of 1 to 1 with a 400 by 400 output gives a square avatar of that size.
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);

                cropIntent.putExtra("outputX", 400);
                cropIntent.putExtra("outputY", 400);
                cropIntent.putExtra("scale", true);

                File file = new File(StoragePaths.cropDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                cropFile = new File(StoragePaths.cropDir + "/" + System.currentTimeMillis() + ".jpg");
                // With return-data false the cropper writes to EXTRA_OUTPUT, so the upload reads
                // the image from cropFile and not from the result intent.
                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                cropIntent.putExtra("noFaceDetection", true);
                // Below Lollipop both input and output are plain file URIs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cropIntent.setDataAndType(imageUrl, "image/*");
                    Uri fileUri = Uri.fromFile(cropFile);
                    cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                } else {
                    Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", cropFile);
                    // From Lollipop on, a camera photo is handed to the cropper as its FileProvider
                    // content URI rather than its file path (MediaStore refuses a file path from
                    // Android 11 on).
                    if (TextUtils.isEmpty(capturePath)) {
                        cropIntent.setDataAndType(imageUrl, "image/*");
                    } else {
                        cropIntent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(capturePath)), "image/*");
                    }
                    // The flags added above only cover the intent's data URI; the output URI sits
                    // in an extra, so each package that can crop is granted it explicitly.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(cropIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                }
                // The result comes back under IMAGE_CROP_REQUEST and starts the upload of
                // cropFile.
                startActivityForResult(cropIntent, IMAGE_CROP_REQUEST);
            }
        } catch (Exception e) {
            // On failure no crop activity is started from this call, and cropFile is cleared.
            Log.e(pageName, "e:" + e);
            cropFile = null;
        }
    }

    /**
     * Looks up the media store row whose DATA column equals the file's absolute path and returns
     * its content URI.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            // The cursor is closed on both branches before returning.
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no match, an existing file is inserted as a new row and that row's URI is
            // returned; a missing file gives null.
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
     * Any exception while starting the picker is swallowed, so nothing happens and no message is
     * shown.
     */
    private void openGallery() {
        try {
            // A picked image returns under IMAGE_GALLERY_REQUEST with its URI in the result data.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, IMAGE_GALLERY_REQUEST);
        } catch (Exception e) {
        }
    }


    /**
     * cropFile is read when the task runs on the worker thread, not when it is queued.
     */
    private void uploadHeadPortrait() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                uploadFile(cropFile);
            }
        });
    }

    /**
     * Called on the worker thread; the thread of the callbacks is decided by the request code.
     */
    private void uploadFile(final File file) {
        // The upload name is a new millisecond timestamp with a .jpeg suffix, independent of the
        // local file name.
        String fileName = System.currentTimeMillis() + ".jpeg";
        AppEnvironment.getInstance().getApiRequests().editEmpLogo(fileName, file, new ResultCallback<EmpLogoEntityWrapper>() {
            @Override
            public void onSuccess(EmpLogoEntityWrapper result) {
                //上传成功以后  然后调用
                if (result != null) {
                    // Decodes the uploaded file scaled to 400 by 400, matching the crop size, and
                    // keeps it for refreshHeadImage.
                    headBitmap = BitmapUtil.decodeScaled(file, 400, 400);
                    // Writes the scaled bitmap back over the same file.
                    BitmapUtil.saveBitmap(headBitmap, file);
                    // headBitmap is set before the event is posted, so the event handler finds the
                    // new image.
                    saveHeadImageUrl(result);
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                ToastUtil.showToast(msg);
            }
        }, getHostActivity());
    }

    /**
     * Updates the login record with the server's new avatar URL, persists it, then announces the
     * change.
     */
    private void saveHeadImageUrl(EmpLogoEntityWrapper result) {
        LoginEntityWrapper loginEntityWrapper = App
                .getInstance().getLoginEntity();
        String headImageUrl = result.getEmpFaceImgUrl();
        // Without a login record or with an empty returned URL nothing is saved and no event is
        // posted, so the avatar on screen is not redrawn.
        if (loginEntityWrapper != null && !TextUtils.isEmpty(headImageUrl)) {
            loginEntityWrapper.setEmpFaceImgUrl(headImageUrl);
            //设置图片URL后  保存登录信息
            UserSession.getInstance().setLoginInfo(loginEntityWrapper);
            // The event carries the new URL; this fragment uses it only as a trigger and draws
            // from headBitmap.
            EventBus.getDefault().post(new EventBusObject("EVENT_STATE_SETTING_IMAGE_CHANGE", headImageUrl));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving capturePath, cropFile and the avatar
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_GALLERY_REQUEST:
                    // The gallery result is passed with an empty path, so cropImage uses the
                    // picked URI as its input.
                    cropImage(data.getData(), "");
                    break;
                case IMAGE_CAMERA_REQUEST:
                    // An empty capturePath means no photo path is known, so a failure toast is
                    // shown instead of cropping.
                    if (TextUtils.isEmpty(capturePath)) {
                        ToastUtil.showToast(getString(R.string.get_pic_fail));
                    } else {
                        cropImage(Uri.fromFile(new File(capturePath)), capturePath);
                        // Makes the avatar view visible while the crop is still in progress.
                        showHeadPortraitView();
                    }
                    break;
                case IMAGE_CROP_REQUEST:
                    // The upload is only queued here; the avatar changes once the server replies
                    // and the event arrives.
                    uploadHeadPortrait();
                    showHeadPortraitView();
                    break;
                default:
                    break;
            }
        }
    }

    private void showHeadPortraitView() {
        if (headPortrait != null) {
            // Only on the first change is the avatar shown and the placeholder text hidden;
            // afterwards both stay as they are.
            if (headPortrait.getVisibility() != View.VISIBLE) {
                headPortrait.setVisibility(View.VISIBLE);
                headPortraitText.setVisibility(View.GONE);
            }
        }
    }


}
