/*
 * Tests the Me tab's profile, settings and system-info pages after a real login made in setUp.
 * Pages open by tapping a row and following the start. Screens the app opens for a result (camera,
 * gallery, crop) are answered by writing a picture where the request's output URI points and
 * returning OK. The avatar tests read the new avatar URL and the server's request log. The
 * settings tests save the image and push modes, fill and clear both cache folders, and rebuild
 * pages as a rotation would. The system-info tests decode the QR pictures with ZXing, check the
 * web rows and switch push off and on. Another test leaves a QR page while its image load is
 * paused.
 */
package cn.com.dalteza.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.client.WebActivity;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.storage.StoragePaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab's profile (avatar upload), settings and system-info pages, after a real
 * login, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeProfileSettingsJobTest extends AppHost.Job {

    /**
     * The Me tab view of the logged-in MainActivity; every test opens its first page from here.
     */
    private View meTab;

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted and the camera permission granted before login, so the camera
        // path and the external cache are usable without prompts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = host.login("13900139000", "Ln123456");
        meTab = host.meTab(main);
    }

    /** The text of the QR code the view shows; null while it shows none. */
    static String decodeQr(ImageView view) {
        // Only a BitmapDrawable exposes pixels here; any other drawable, or none, gives null.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies all w*h ARGB pixels with a stride of w for the luminance source; a 400x400
        // picture needs 160,000 ints.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // ReaderException is ZXing's base for not-found, checksum and format failures, so a
            // picture that is not yet a readable code gives null and a waiting caller keeps
            // polling.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (com.google.zxing.ReaderException e) {
            return null;
        }
    }

    /**
     * Taps the row and follows the activity it starts; the row must start one, or follow has
     * nothing to return.
     */
    private Activity open(View page, int row) throws Exception {
        page.findViewById(row).performClick();
        return host.follow();
    }

    /**
     * Answers the activity started for a result as the device screen does: writes the picture
     * (if any) where the request asks for it, and returns OK with the data.
     */
    private static Intent answer(Activity activity, Bitmap picture, Intent data) throws Exception {
        // Takes the next pending for-result start, so answers must come in the order the screen
        // asked for them.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (picture != null) {
            // The app's FileProvider names the camera and crop folders by their first segment.
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Maps the output URI onto a real file: a first segment of camera picks the camera
            // folder, anything else the crop folder, and the last segment is the file name.
            String folder = "camera".equals(output.getPathSegments().get(0)) ? StoragePaths.cameraDir : StoragePaths.cropDir;
            try (OutputStream out = new FileOutputStream(new File(folder, output.getLastPathSegment()))) {
                // JPEG at quality 90 leaves a real, decodable picture where the screen will look
                // for it.
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Returns RESULT_OK with the given data, which is null for the camera and the crop, to the
        // screen that asked.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        return request;
    }

    private static Bitmap solid(int color) {
        // 400x400 in one colour; the camera shot and the cropped picture use different colours.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Camera, then crop: returns the new avatar's URL path once the stand-in has it. */
    private String changeAvatarByCamera(Activity profile) throws Exception {
        profile.findViewById(R.id.community_me_information_head_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTaKePic).performClick();
        // The short idle lets the dialog tap start the capture request before it is answered.
        host.idle(100);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(profile, solid(Color.RED), null).getAction());
        host.idle(300);
        // The cropper is up; nothing is uploaded before it answers.
        assertFalse(host.serverLog().contains("/editEmpLogo.shtml"));
        assertEquals("com.android.camera.action.CROP", answer(profile, solid(Color.BLUE), null).getAction());
        String before = App.getInstance().getLoginEntity().getEmpFaceImgUrl();
        // The URL is taken before the crop answer, so the wait ends only when the upload has
        // replaced it.
        assertTrue(host.waitFor(() -> !before.equals(App.getInstance().getLoginEntity().getEmpFaceImgUrl())));
        // Strips the API base so the caller holds a server path it can look for in the request
        // log.
        return App.getInstance().getLoginEntity().getEmpFaceImgUrl().substring(UrlConfig.apiBaseUrl.length());
    }

    @Test
    public void profileShowsLoginAndInviteQrAndNewAvatarReachesMeTab() throws Exception {
        Activity profile = open(meTab, R.id.title_layout);
        assertEquals("李娜", ((TextView) profile.findViewById(R.id.community_me_information_nickname)).getText().toString());
        assertEquals("13900139000", ((TextView) profile.findViewById(R.id.community_me_information_phone)).getText().toString());
        ImageView qr = profile.findViewById(R.id.img_invite_qr);
        assertTrue(host.waitFor(() -> decodeQr(qr) != null));
        // The invite code must carry the register page with this employee's guid as the inviter.
        assertEquals(UrlConfig.apiBaseUrl + "/share/register.html?inviter=emp-0002", decodeQr(qr));

        String path = changeAvatarByCamera(profile);
        assertTrue(path, path.startsWith("/files/avatar/"));
        ImageView profileHead = profile.findViewById(R.id.community_me_information_head_portrait);
        // The profile head must show a plain bitmap, while the Me tab head must show the circle
        // displayer's drawable.
        assertTrue(host.waitFor(() -> profileHead.getDrawable() instanceof BitmapDrawable));
        // The Me tab loads the new avatar from the stand-in and shows it.
        ImageView meHead = meTab.findViewById(R.id.community_me_item_head_portrait);
        assertTrue(host.waitFor(() -> meHead.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable));
        // The log line shows the Me tab fetched exactly the path the upload returned.
        assertTrue(host.serverLog().contains("GET " + path + " -> 200"));
    }

    @Test
    public void failedUploadKeepsOldAvatar() throws Exception {
        Activity profile = open(meTab, R.id.title_layout);
        // A first, successful camera change gives a known avatar that the failing upload must
        // keep.
        String path = changeAvatarByCamera(profile);

        // From the gallery; the cropper answers OK but writes no picture.
        profile.findViewById(R.id.community_me_information_head_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSelectedPic).performClick();
        // The gallery answer carries a content URI; the crop answer writes no file, so the upload
        // that follows must be answered with code 100001 and the empty-avatar toast.
        answer(profile, null, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answer(profile, null, null);
        assertTrue(host.waitFor(() -> host.serverLog().contains("POST /editEmpLogo.shtml -> 100001")));
        assertTrue(host.waitFor(() -> "头像图片为空，请重新选择".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The stored URL is still the base plus the path from the camera change.
        assertEquals(UrlConfig.apiBaseUrl + path, App.getInstance().getLoginEntity().getEmpFaceImgUrl());
    }

    @Test
    public void settingsKeepNetworkModesClearNestedCacheAndShowVersion() throws Exception {
        Activity settings = open(meTab, R.id.community_me_setting_layout);
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.community_me_setting_version_number)).getText().toString());

        Activity imageMode = open(settings.getWindow().getDecorView(), R.id.community_me_setting_load_image_layout);
        // Each mode page saves through its title-bar right text and is then closed; the settings
        // page must show both chosen modes when it is back in front.
        imageMode.findViewById(R.id.community_me_setting_not_net).performClick();
        imageMode.findViewById(R.id.title_bar_right_txt).performClick();
        host.close(imageMode);
        Activity pushMode = open(settings.getWindow().getDecorView(), R.id.community_me_setting_push_message_layout);
        pushMode.findViewById(R.id.community_me_setting_wifi).performClick();
        pushMode.findViewById(R.id.title_bar_right_txt).performClick();
        host.close(pushMode);
        assertEquals("不加载", ((TextView) settings.findViewById(R.id.community_me_setting_load_image_state)).getText().toString());
        assertEquals("仅WiFi下加载", ((TextView) settings.findViewById(R.id.community_me_setting_push_message_state)).getText().toString());

        File cache = settings.getCacheDir();
        File external = settings.getExternalCacheDir();
        // Three 4096-byte files, one two folders deep and one in the external cache, so sizing and
        // clearing must walk nested folders in both caches: 12,288 bytes, 12 KB, in all.
        for (File file : new File[]{new File(cache, "a/b/deep.bin"), new File(cache, "top.bin"), new File(external, "x/y.bin")}) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(new byte[4096]);
            }
        }
        host.close(settings);
        // Reopened so the size is measured after the files exist.
        settings = open(meTab, R.id.community_me_setting_layout);
        TextView size = settings.findViewById(R.id.community_me_setting_clear_cache_txt);
        assertTrue(size.getText().toString(), size.getText().toString().endsWith("KB"));
        settings.findViewById(R.id.community_me_setting_clear_cache_layout).performClick();
        assertTrue(host.waitFor(() -> "已清除".equals(size.getText().toString())));
        // Both cache roots must be empty, nested folders included, not just their top-level files.
        assertEquals(0, cache.list().length);
        assertEquals(0, external.list().length);
        host.close(settings);
        settings = open(meTab, R.id.community_me_setting_layout);
        // A reopened page measures the emptied caches and shows 0K.
        assertEquals("0K", ((TextView) settings.findViewById(R.id.community_me_setting_clear_cache_txt)).getText().toString());
    }

    /** A page that Android builds again (after a rotation) shows its page once, not twice over. */
    @Test
    public void rebuiltSettingsPagesShowTheirPageOnce() throws Exception {
        Activity settings = open(meTab, R.id.community_me_setting_layout);
        settings.findViewById(R.id.community_me_setting_load_image_layout).performClick();
        // Rebuilds both the settings page and the load-image page it started, each from its own
        // intent.
        for (Intent intent : new Intent[]{settings.getIntent(), AppHost.nextStarted()}) {
            Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().recreate().get();
            // setup then recreate runs a second onCreate as a rotation would; exactly one child in
            // the frame means the page content was not added a second time.
            assertEquals(1, ((ViewGroup) page.findViewById(R.id.enpty_frame_layout)).getChildCount());
        }
    }

    @Test
    public void systemInfoQrPagesWebRowsAndPushSwitch() throws Exception {
        // Points the app QR picture at a path on the server before the info page opens.
        UrlConfig.appQrCodeUrl = UrlConfig.apiBaseUrl + "/apkdownload/erweima.png";
        Activity info = open(meTab, R.id.community_me_system_info_layout);
        // Cleared before each QR row so the previous tap does not affect the next click.
        AppHost.forgetLastTap();
        ImageView appQr = open(info.getWindow().getDecorView(), R.id.community_me_qr_layout).findViewById(R.id.ivQr);
        assertTrue(host.waitFor(() -> decodeQr(appQr) != null));
        assertEquals(UrlConfig.apiBaseUrl + "/download/manager-1.0.apk", decodeQr(appQr));
        AppHost.forgetLastTap();
        ImageView freeQr = open(info.getWindow().getDecorView(), R.id.community_me_community_qr_layout).findViewById(R.id.ivQr);
        // Asserted without waiting, so this code must be readable as soon as its page opens.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.app", decodeQr(freeQr));

        int[] rows = {R.id.community_me_user_manual_layout, R.id.community_me_user_agreement_layout, R.id.community_me_user_agreement_permission_layout};
        String[] urls = {UrlConfig.userManualUrl, UrlConfig.termsUrl, UrlConfig.policyUrl};
        // Rows and URLs are parallel arrays: row i must start WebActivity with urls[i] as its url
        // extra.
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i]).performClick();
            Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(urls[i], web.getStringExtra("url"));
        }

        Activity push = open(info.getWindow().getDecorView(), R.id.community_me_notification_setting_layout);
        // Push starts on, shown by the second check mark.
        assertTrue(host.waitFor(() -> push.findViewById(R.id.iv_check_1).getVisibility() == View.VISIBLE));
        switchPush(push, R.id.llyt_check_0);
        assertTrue(host.waitFor(() -> push.findViewById(R.id.iv_check_0).getVisibility() == View.VISIBLE));
        host.close(push);
        // Kept: the page opened again shows push off.
        Activity again = open(info.getWindow().getDecorView(), R.id.community_me_notification_setting_layout);
        assertTrue(host.waitFor(() -> again.findViewById(R.id.iv_check_0).getVisibility() == View.VISIBLE));
        // Counted before switching on, so only registrations made after the switch satisfy the
        // wait.
        int registrations = host.requests("/savePushInfo.shtml");
        switchPush(again, R.id.llyt_check_1);
        assertTrue(host.waitFor(() -> again.findViewById(R.id.iv_check_1).getVisibility() == View.VISIBLE));
        // Turned on, the push SDK registers again and the client id reaches the server.
        assertTrue(host.waitFor(() -> host.requests("/savePushInfo.shtml") > registrations));
        // The push SDK itself must report push on for this page.
        assertTrue(PushManager.getInstance().isPushTurnedOn(again));
    }

    @Test
    public void appQrPageLeftBeforeItsPictureFails() throws Exception {
        // A different picture path; the wait below only needs the drawable to change after the
        // page is gone.
        UrlConfig.appQrCodeUrl = UrlConfig.apiBaseUrl + "/apkdownload/none.png";
        Activity info = open(meTab, R.id.community_me_system_info_layout);
        AppHost.forgetLastTap();
        // The picture is still on its way when the user goes back.
        ImageLoader.getInstance().pause();
        Activity qr = open(info.getWindow().getDecorView(), R.id.community_me_qr_layout);
        ImageView image = qr.findViewById(R.id.ivQr);
        // The loading drawable is kept so the wait can tell when the finished or failed load
        // replaces it after the page is closed.
        Drawable loading = image.getDrawable();
        qr.finish();
        host.close(qr);
        ImageLoader.getInstance().resume();
        assertTrue(host.waitFor(() -> image.getDrawable() != loading));
    }

    /**
     * Taps a push row, then the second button of the dialog that tap shows.
     */
    private static void switchPush(Activity page, int row) {
        page.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_btn2).performClick();
    }
}
