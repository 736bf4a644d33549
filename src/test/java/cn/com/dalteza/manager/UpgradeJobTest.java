/*
 * Drives the app's update flow against the stub server: each test marks a version row in the
 * server's store, logs in (home start runs a silent check), may press the settings page's check
 * button, presses the upgrade button in the CommonDialog and lets the download service fetch the
 * APK. setUp must run first: it starts the download service, gives external storage free space and
 * empties FileProvider's root cache. Results are read from the started ACTION_VIEW intent, the
 * notifications, the files in the external cache dir, the download manager's per-URL state and the
 * server log.
 */
package cn.com.dalteza.manager;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.obdavex.app.dao.DownloadDao;
import com.obdavex.app.download.DownloadManager;
import com.obdavex.app.service.DownloadSerivce;
import com.obdavex.dialog.CommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import backend.Store;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.client.MeFirstActivity;
import cn.com.dalteza.manager.net.UrlConfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check (silent at home start, manual in settings), the APK download through
 * the download service, and the hand-over to the package installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest extends AppHost.Job {

    /**
     * Expected bytes of the 1.1 APK, read once from the stub server's www tree relative to the
     * working directory; the resume tests also cut their partial files from it.
     */
    private static final byte[] APK_1_1 = read("stubs/server/www/download/manager-1.1.apk");

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host.runService(DownloadSerivce.class);
        // The device has room on its external storage (Robolectric's reports none).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        // FileProvider keeps each authority's roots for the process; this "process" has new dirs.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Wraps the checked exception so the helper can initialise a static field; any read failure
     * surfaces as IllegalStateException.
     */
    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the row of the stub store's versions table whose vsName matches; tests put fields on
     * it before logging in, so the silent check at home start already runs with the change.
     */
    private JSONObject version(String vsName) {
        return Store.find(host.store().table("versions"), "vsName", vsName);
    }

    /** Logs in and opens the settings page from the Me tab. */
    private MeFirstActivity openSettings() throws Exception {
        // Tab index 3 is the one whose page holds the settings entry; host.follow then turns the
        // activity the click started into the settings page.
        MainActivity main = host.login("13900139000", "Ln123456");
        host.idle(500);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        host.idle(500);
        main.findViewById(R.id.community_me_setting_layout).performClick();
        return (MeFirstActivity) host.follow();
    }

    /** The newest update dialog shown, or null. */
    private static Dialog updateDialog() {
        // Keeps the last CommonDialog in shown order, so a later dialog wins over the one from
        // home start; other dialog types are skipped, and an empty list gives null.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = dialog instanceof CommonDialog ? dialog : found;
        }
        return found;
    }

    /** Presses "check for updates" on the settings page; returns the update dialog it shows, if any. */
    private Dialog check(MeFirstActivity settings) throws Exception {
        // Identity with the dialog from before the click is what tells a new dialog from the old
        // one; the toast is reset so only a toast from this click can end the wait, in which case
        // null is returned.
        Dialog before = updateDialog();
        ShadowToast.reset();
        settings.findViewById(R.id.community_me_setting_check_update_layout).performClick();
        host.waitFor(() -> updateDialog() != before || ShadowToast.getTextOfLatestToast() != null);
        return updateDialog() != before ? updateDialog() : null;
    }

    private static void press(Dialog dialog, String text) {
        AppHost.clickText(dialog.getWindow().getDecorView(), text);
    }

    private Set<String> notificationTexts() {
        Set<String> texts = new HashSet<>();
        // Each notification becomes "title|text"; a missing extra becomes the word null in the
        // key, so expected texts must match the extras exactly.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    /**
     * Runs the main looper one message at a time until the installer is started, gathering the
     * notification texts seen on the way.
     */
    private Intent awaitInstall(Set<String> seen) throws Exception {
        // Ten-second deadline; null on timeout, so callers assert non-null. Notifications are
        // sampled after every task, so a progress text that is later replaced still lands in seen;
        // the 5 ms sleep gives the download thread time between tasks.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            seen.addAll(notificationTexts());
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only a VIEW intent counts; any other started activity is taken off the queue and
            // dropped.
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
            Thread.sleep(5);
        }
        return null;
    }

    private int gets(String path) throws Exception {
        // The limit of -1 keeps trailing empty pieces, so n occurrences always give n+1 pieces;
        // e.g. a log with two "GET /x " lines splits into three. The trailing space stops the path
        // matching a longer one.
        return host.serverLog().split("GET " + path + " ", -1).length - 1;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        version("1.1").put("vsStat", "1");
        MeFirstActivity settings = openSettings();
        // The silent check at home start showed the optional dialog once; it closes.
        Dialog atHome = updateDialog();
        assertTrue(atHome.isShowing());
        press(atHome, "×");
        assertFalse(atHome.isShowing());

        // After the home dialog was closed, the manual check must open a new dialog object rather
        // than end on a toast.
        Dialog dialog = check(settings);
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        press(dialog, "立即升级");
        // Delivers the started service intents so the download service receives the request.
        host.deliverStarts();
        Set<String> seen = new HashSet<>();
        Intent install = awaitInstall(seen);

        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Decoded before comparing because the file name's non-ASCII characters are
        // percent-encoded in the content URI.
        assertEquals("content://cn.com.dalteza.manager.provider/download/管理助手_2.apk", android.net.Uri.decode(install.getData().toString()));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(APK_1_1, read(new File(app.getExternalCacheDir(), "管理助手_2.apk").getPath()));
        assertTrue(seen.toString(), seen.contains("正在下载 管理助手_2.apk|"));
        assertTrue(DownloadDao.getInstance(app).queryByUrl(UrlConfig.apiBaseUrl + "/download/manager-1.1.apk").isFinished());
        // Exactly two GET lines for the APK appear in the server log for this run.
        assertEquals(2, gets("/download/manager-1.1.apk"));
    }
    @Test
    public void forcedUpdateStaysAndAFailedDownloadIsTriedAgain() throws Exception {
        // Marking 1.2 gives a dialog that cannot be cancelled; back leaves it showing.
        version("1.2").put("vsStat", "1");
        openSettings();
        Dialog forced = updateDialog();
        assertFalse(shadowOf(forced).isCancelable());
        forced.onBackPressed();
        assertTrue(forced.isShowing());

        // 1.2's APK is not on the server: the download fails and says so.
        press(forced, "立即升级");
        host.deliverStarts();
        assertTrue(host.waitFor(() -> notificationTexts().contains("等待下载|下载失败，请求超时")));
        String url = UrlConfig.apiBaseUrl + "/download/manager-1.2.apk";
        // After the failure the manager reports 5 for this URL, and no target file is written.
        assertEquals(5, DownloadManager.getInstance().getStateOfUrl(url));
        assertFalse(new File(app.getExternalCacheDir(), "管理助手_3.apk").exists());

        // The count is taken before the retry so the wait passes only on a new request, not on the
        // earlier failed ones.
        int tries = gets("/download/manager-1.2.apk");
        press(forced, "立即升级");
        host.deliverStarts();
        assertTrue(host.waitFor(() -> gets("/download/manager-1.2.apk") > tries));
    }

    @Test
    public void interruptedDownloadResumesFromTheStoredLength() throws Exception {
        version("1.1").put("vsStat", "1");
        MeFirstActivity settings = openSettings();
        // An earlier run was cut off after 1000 bytes, left in the downloader's partial file.
        Files.write(new File(app.getExternalCacheDir(), "manager-1.1").toPath(), Arrays.copyOf(APK_1_1, 1000));

        press(check(settings), "立即升级");
        host.deliverStarts();
        assertNotNull(awaitInstall(new HashSet<>()));
        // Worked numbers: the whole APK is 3301 bytes, as the full response in the next test
        // shows; with 1000 bytes on disk the ranged request returns 206 with 3301 - 1000 = 2301
        // bytes, and the joined file still equals APK_1_1.
        assertTrue(host.serverLog().contains("GET /download/manager-1.1.apk -> 206 (2301 bytes)"));
        assertArrayEquals(APK_1_1, read(new File(app.getExternalCacheDir(), "管理助手_2.apk").getPath()));
    }

    @Test
    public void interruptedDownloadIsReplacedWhenTheServerSendsTheWholeFile() throws Exception {
        version("1.1").put("vsStat", "1");
        // With serveWhole on this path the log shows 200 and 3301 bytes despite the 1000 bytes on
        // disk; appending them would make 4301 bytes and fail the array check, so the partial data
        // must be replaced.
        host.store().serveWhole("/download/manager-1.1.apk");
        MeFirstActivity settings = openSettings();
        Files.write(new File(app.getExternalCacheDir(), "manager-1.1").toPath(), Arrays.copyOf(APK_1_1, 1000));

        press(check(settings), "立即升级");
        host.deliverStarts();
        assertNotNull(awaitInstall(new HashSet<>()));
        assertTrue(host.serverLog().contains("GET /download/manager-1.1.apk -> 200 (3301 bytes)"));
        assertArrayEquals(APK_1_1, read(new File(app.getExternalCacheDir(), "管理助手_2.apk").getPath()));
    }

    @Test
    public void losingWifiWithNoMobileRadioHoldsTheDownload() throws Exception {
        version("1.1").put("vsStat", "1");
        MeFirstActivity settings = openSettings();
        Dialog dialog = check(settings);
        // The download starts but waits for its database while the test holds it: "downloading".
        synchronized (DownloadDao.getInstance(app)) {
            press(dialog, "立即升级");
            host.deliverStarts();
            // Idling inside the lock runs the main-thread side of the start while the download
            // thread stays blocked on the DAO.
            shadowOf(Looper.getMainLooper()).idle();
            // A tablet without a cellular radio loses its Wi-Fi.
            ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
            // No active network, Wi-Fi disconnected and no mobile network info at all; the
            // broadcast then reaches the app's connectivity receivers, and the state reads 6 while
            // the lock is still held.
            network.setActiveNetworkInfo(null);
            network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(6, DownloadManager.getInstance().getStateOfUrl(UrlConfig.apiBaseUrl + "/download/manager-1.1.apk"));
        }
        // The toast is checked only after the lock is released, when the download thread may
        // continue.
        assertEquals("网络已中断", ShadowToast.getTextOfLatestToast());
    }
}
