/*
 * Drives the device jobs of NativeHelperModule the way the JS bundle would, on the module of the
 * React Native screen that setUp opens after a login. Each test calls a module method and then
 * answers what the module asks of the device: a dialog to click, an activity to follow and return
 * from, a content provider with fixed rows, or a system setting. It then checks the arguments the
 * module passed to its JsCallback. Callbacks record each call as an Object array, and the tests
 * expect null first when a job succeeds and a message first when it does not. Some calls run on a
 * separate thread through onModuleThread, which joins that thread and idles the host before the
 * test looks for the result.
 */
package cn.com.dalteza.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidong.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import cn.com.dalteza.manager.AppHost.JsCallback;
import cn.com.dalteza.manager.c.audio.MicrophoneChecker;
import cn.com.dalteza.manager.client.MeFirstActivity;
import cn.com.dalteza.manager.client.ShareActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.nativehelper.NativeHelperModule;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.net.HttpManager;
import cn.com.dalteza.manager.video.VideoPlayActivity;
import cn.com.dalteza.manager.widget.wheelview.WheelView;
import de.greenrobot.event.EventBus;

import static cn.com.dalteza.manager.AppHost.nextStarted;
import static cn.com.dalteza.manager.AppHost.jsArray;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The React Native area, part 2: the module's device jobs (pickers, contacts, brightness, scan, QR
 * image, photos, album, sign, address book, share, video calls), called as the JS bundle would call
 * them on the module of an opened screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeDeviceJobTest extends AppHost.Job {

    /**
     * The screen opened in setUp; tests return activity results to it and read its private state.
     */
    private UserServiceActivity screen;
    /**
     * The module bound to screen; every job under test is called on it, so each test gets a module
     * built on a freshly opened screen.
     */
    private NativeHelperModule module;

    @Before
    public void setUp() throws Exception {
        // The tests rely on tile 10003 opening a UserServiceActivity, since the result is assigned
        // to that type.
        screen = host.openTile(host.login("13800138000", "Zw123456"), 10003);
        module = AppHost.nativeModule(screen, NativeHelperModule.class);
    }

    /**
     * Grants runtime permissions on the shadow application so the module takes its granted path;
     * tests that leave them out go through refusePermission instead.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Runs a module call on a thread of its own, as React Native's native-modules thread does. */
    private void onModuleThread(Runnable call) throws Exception {
        // A one-slot array lets the lambda handler pass the thread's failure back to the test
        // thread, and the join makes that write visible here.
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(call);
        // Without this handler an exception on the thread would only end that thread, and the test
        // would go on as if the call had worked.
        thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        thread.start();
        thread.join();
        if (failure[0] != null) {
            // Wrapped in an AssertionError so a module call that throws fails the test that made
            // it.
            throw new AssertionError(failure[0]);
        }
        // Idles the host so work the call posted to the main looper can run before the test looks
        // for its dialog or answer.
        host.idle(100);
    }

    /** A device content provider that answers every query with these rows. */
    private static void provide(String authority, final Cursor rows) {
        // Every query gets the same Cursor instance, whatever its uri, projection or selection, so
        // the rows must already hold every column the module reads.
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            // The provider only serves reads: the writing methods change nothing and report no
            // rows touched.
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    @Test
    public void monthAndListPickersShowAndAnswerTheChosenMonthAndIndex() throws Exception {
        JsCallback month = new JsCallback();
        // Month 03 is expected at month-wheel index 2, so that wheel counts from 01 at index 0.
        onModuleThread(() -> module.showMonthPicker("2018-03", month));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals(1, ((WheelView) picker.findViewById(R.id.wheelYear)).getCurrentItem());
        assertEquals(2, ((WheelView) picker.findViewById(R.id.wheelMonth)).getCurrentItem());
        // The wheels were not moved, so confirming answers with the same text the picker was
        // opened with.
        picker.findViewById(R.id.txtConfirm).performClick();
        assertArrayEquals(new Object[]{null, "2018-03"}, month.calls.get(0));

        JsCallback index = new JsCallback();
        // The list mixes strings with the number 3, and the adapter shows item 2 as the string
        // "3", so items are turned into text before they are shown.
        onModuleThread(() -> module.showAndroidPicker("楼栋", jsArray("1栋", "2栋", 3), 1, index));
        Dialog list = ShadowDialog.getLatestDialog();
        ListView items = list.findViewById(R.id.meun_listview);
        assertEquals("3", items.getAdapter().getItem(2));
        // Clicking position 2 answers with the index 2, not with the item text, and the click also
        // closes the dialog.
        items.performItemClick(null, 2, 2);
        assertArrayEquals(new Object[]{null, 2}, index.calls.get(0));
        assertFalse(list.isShowing());
    }

    @Test
    public void importedContactsComeBackGroupedByInitial() throws Exception {
        // Both contact permissions are granted so importContacts reads the provider instead of
        // asking for them.
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The rows hold a number with a country code and spaces, a Latin name, two Chinese names
        // that share the initial Z, a three-digit number, and an empty name.
        MatrixCursor rows = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID});
        rows.addRow(new Object[]{1, "张伟", "+86 138 0013 8000", 0});
        rows.addRow(new Object[]{2, "Alice", "13900139000", 0});
        rows.addRow(new Object[]{3, "赵敏", "13000000001", 0});
        rows.addRow(new Object[]{4, "门卫", "110", 0});
        rows.addRow(new Object[]{5, "", "13700137000", 0});
        provide(ContactsContract.AUTHORITY, rows);
        JsCallback contacts = new JsCallback();
        // Called on the test thread, and its answer is awaited because it comes back later.
        module.importContacts(contacts);
        JSONArray groups = JSON.parseArray((String) host.awaitAnswer(contacts)[1]);
        // Five rows give three sections, A, Z with two contacts, and '#' for the nameless one; the
        // row with the three-digit number is in none of them.
        assertEquals(3, groups.size());
        // A contact without a name goes last, under '#'.
        assertEquals("13700137000", groups.getJSONObject(2).getJSONArray("data").getJSONObject(0).getString("number"));
        // The address book reaches the page only, not the device log.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            // Every log line is scanned for the Latin name, so nothing under importContacts may
            // log contact data.
            assertFalse(log.msg, log.msg.contains("Alice"));
        }
        assertEquals("A", groups.getJSONObject(0).getString("section"));
        JSONObject z = groups.getJSONObject(1);
        assertEquals("Z", z.getString("section"));
        // The number stored with its +86 prefix and spaces comes back as the bare eleven digits.
        assertEquals("13800138000", z.getJSONArray("data").getJSONObject(0).getString("number"));
        assertEquals("赵敏", z.getJSONArray("data").getJSONObject(1).getString("name"));
    }

    @Test
    public void brightnessIsRaisedAndThenRestoredWithItsMode() throws Exception {
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        // Brightness 90 in automatic mode is the state the module must save and later restore.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 90);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // highlightScreenBright is expected to set both the value 255 and manual mode.
        module.highlightScreenBright();
        assertEquals(255, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // recoverScreenBright restores both the value 90 and automatic mode, so the first call
        // must have saved both before it overwrote them.
        module.recoverScreenBright();
        assertEquals(90, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void scannedTextReachesTheCallback() throws Exception {
        grant(Manifest.permission.CAMERA);
        JsCallback scan = new JsCallback();
        // With CAMERA granted, the scan opens CaptureActivity directly, and the text is typed into
        // the first child of its content form.
        module.scanQRCodeOnFinish(scan);
        Activity capture = host.follow();
        assertTrue(capture instanceof CaptureActivity);
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("PTY:pty-prj-01");
        // Confirming sets the typed text as the capture's result, and returnResult hands it to the
        // screen, which passes it to the callback unchanged.
        AppHost.clickText(form, "确定");
        AppHost.returnResult(screen, capture);
        assertArrayEquals(new Object[]{null, "PTY:pty-prj-01"}, scan.calls.get(0));
    }

    @Test
    public void payQrImageDecodesToTheReleasePaymentUrl() throws Exception {
        JsCallback qr = new JsCallback();
        module.QRCodeImageType("pay", qr);
        // The pay image arrives as base64 JPEG text in the second slot; the MIME decoder skips any
        // line breaks inside it.
        byte[] jpeg = java.util.Base64.getMimeDecoder().decode((String) qr.calls.get(0)[1]);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        int width = image.getWidth();
        int height = image.getHeight();
        // ZXing takes packed ARGB pixels, so the whole image is read with a scan width equal to
        // its width.
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, image.getRGB(0, 0, width, height, null, 0, width));
        // Decoding the image back checks the exact payment address the QR holds.
        assertEquals("http://api.service.example/payment", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void cameraOpensThePhotoPickerWithoutLoggingOutAndKeepsTheChosenPhotos() throws Exception {
        // A session cookie is set first so the test can show that opening the camera keeps it
        // stored under key_cookie.
        HttpManager.getInstance().setCookie("SESSION=emp-0001");
        MatrixCursor gallery = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        gallery.addRow(new Object[]{"/sdcard/DCIM/a.jpg"});
        // The gallery provider offers one image path, which the picker lists.
        provide(MediaStore.AUTHORITY, gallery);
        module.camera();
        assertEquals("SESSION=emp-0001", SharedPrefs.getInstance().getString("key_cookie"));
        Activity picker = host.follow();
        // The picker is asked for at most 20 photos.
        assertEquals(20, picker.getIntent().getIntExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, 0));
        // Finishing with the one listed photo returns it, and the screen then shows its saved
        // toast.
        AppHost.clickText(picker.getWindow().getDecorView(), "完成");
        AppHost.returnResult(screen, picker);
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        // selectedPhotos is private, so it is read by reflection; the kept list is the chosen path
        // followed by the add entry.
        java.lang.reflect.Field kept = UserServiceActivity.class.getDeclaredField("selectedPhotos");
        kept.setAccessible(true);
        assertEquals("[/sdcard/DCIM/a.jpg, add]", kept.get(screen).toString());
    }

    @Test
    public void albumImageComesBackAsJsonWithItsData() throws Exception {
        // A real 40x30 PNG is written to app storage so the album job has bytes, a size and a path
        // to read.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JsCallback album = new JsCallback();
        module.callSystemAlbum(album);
        // The module starts a GET_CONTENT intent, and its result is delivered straight back to the
        // screen without a picker.
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(photo), "image/png"));
        // The answer is a JSON array whose first item carries base64 data, the file path, its byte
        // length and the MIME type given with the result.
        JSONObject item = JSON.parseArray((String) host.awaitAnswer(album)[1]).getJSONObject(0);
        assertFalse(item.getString("data").isEmpty());
        assertEquals(photo.getPath(), item.getString("path"));
        assertEquals(photo.length(), item.getLongValue("size"));
        assertEquals("image/png", item.getString("mime"));
    }

    @Test
    public void signAddressBookAndInviteOpenTheirPagesAndTheSignAnswersOnce() throws Exception {
        JsCallback sign = new JsCallback();
        // The sign job opens MeFirstActivity with the short extra type 8 and waits on the event
        // bus for the outcome.
        module.signInSignOutOnFinish(sign);
        Intent page = nextStarted();
        assertEquals(MeFirstActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(8, page.getShortExtra("type", (short) 0));
        // Two sign events are posted, but the callback is answered once, with "1" from the first;
        // React Native allows a callback to be invoked only once.
        EventBus.getDefault().post(new EventBusObject("EVENT_STATE_SIGN_IN_STATE"));
        EventBus.getDefault().post(new EventBusObject("EVENT_STATE_SIGN_OUT_STATE"));
        assertEquals(1, sign.calls.size());
        assertArrayEquals(new Object[]{null, "1"}, sign.calls.get(0));

        // openAddressBook and inviteBusinessPartner answer nothing; they only start pages, type 13
        // for the address book and ShareActivity for the invite.
        module.openAddressBook();
        assertEquals(13, nextStarted().getShortExtra("type", (short) 0));
        module.inviteBusinessPartner();
        assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void videoCallsStartTheirScreensAndEachCoverHasItsOwnFile() throws Exception {
        // All four permissions are granted so shootVideo passes its checks and reaches the
        // recorder.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Robolectric's recorder sizes a stereo buffer in half frames, which AudioRecord refuses:
        // the device's microphone is taken as mono here.
        MicrophoneChecker.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        // shootVideo is expected to start its recording screen for a result with request code 30.
        module.shootVideo(new JsCallback());
        // channelConfig is static, so it is put back to stereo at once; otherwise mono would carry
        // into later tests.
        MicrophoneChecker.channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        assertEquals(30, shadowOf(screen).getNextStartedActivityForResult().requestCode);

        // For a remote video, the cover URL is passed on to the play page as img_path.
        module.checkVideoWithUrl("http://files.example/v/1.mp4", "http://files.example/v/1.jpg");
        Intent play = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://files.example/v/1.jpg", play.getStringExtra("img_path"));
        // For a local video, the cover arrives as JSON text and the play page gets its path field
        // as img_path.
        module.checkVideoWithPath("/sdcard/v/2.mp4", "{\"data\":\"\",\"path\":\"/sdcard/v/2.jpg\"}");
        play = nextStarted();
        assertEquals("/sdcard/v/2.mp4", play.getStringExtra("path"));
        assertEquals("/sdcard/v/2.jpg", play.getStringExtra("img_path"));

        String[] covers = new String[2];
        // Two clips with frames of different widths are read in turn, to show that each cover is
        // written to its own file named after its clip.
        for (int i = 0; i < 2; i++) {
            String video = "/sdcard/v/clip" + i + ".mp4";
            ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse(video), 1,
                    Bitmap.createBitmap(16 + i, 16, Bitmap.Config.ARGB_8888));
            JsCallback cover = new JsCallback();
            module.getVideoCover("file://" + video, cover);
            assertEquals(video, cover.calls.get(0)[1]);
            covers[i] = JSON.parseObject((String) cover.calls.get(0)[2]).getString("path");
            assertTrue(new File(covers[i]).isFile());
        }
        // clip0.mp4 gives clip0.jpg, so the cover name is the video name with jpg in place of mp4.
        assertTrue(covers[0].endsWith("/clip0.jpg"));
        assertTrue(covers[1].endsWith("/clip1.jpg"));
    }

    /** Answers the permission request on screen as the system does when the user refuses. */
    private void refusePermission() {
        // Idles first so the module's permission request fragment is attached before it is looked
        // up.
        host.idle(100);
        Fragment request = screen.getFragmentManager().findFragmentByTag("PermissionCompat");
        // The fragment gets request code 1 with one denied result, which leads the module to show
        // its settings toast.
        request.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        host.idle(100);
        // Drains every started intent so that later nextStarted calls see only what the next job
        // starts.
        while (nextStarted() != null) {
            // the system's permission screen, answered above
        }
    }

    @Test
    public void refusedPermissionsAndCancelledPickersAnswerAsTheCodeSays() throws Exception {
        JsCallback contacts = new JsCallback();
        module.importContacts(contacts);
        refusePermission();
        // Each refusal ends in a toast asking to enable the permission in settings, and the
        // callback is never called.
        assertEquals("请在设置中开启读取联系人权限", ShadowToast.getTextOfLatestToast());
        JsCallback scan = new JsCallback();
        module.scanQRCodeOnFinish(scan);
        refusePermission();
        assertEquals("请在设置中开启相机权限", ShadowToast.getTextOfLatestToast());
        module.shootVideo(new JsCallback());
        refusePermission();
        assertEquals("请在设置中开启相机、录音权限", ShadowToast.getTextOfLatestToast());
        assertTrue(contacts.calls.isEmpty() && scan.calls.isEmpty());

        grant(Manifest.permission.CAMERA);
        module.scanQRCodeOnFinish(scan);
        Activity capture = host.follow();
        // Finishing the capture without confirming answers with the scan-ended message and empty
        // text.
        capture.finish();
        AppHost.returnResult(screen, capture);
        assertArrayEquals(new Object[]{"扫码已结束", ""}, scan.calls.get(0));

        JsCallback index = new JsCallback();
        module.showAndroidPicker("楼栋", jsArray("1栋"), 0, index);
        // Cancelling the list picker answers with a single data-error message and no index.
        ShadowDialog.getLatestDialog().cancel();
        host.idle(100);
        assertArrayEquals(new Object[]{"数据错误"}, index.calls.get(0));
    }
}
