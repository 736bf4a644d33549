/*
 * Exercises NativeHelperModule, the native module behind UserServiceActivity, by calling its
 * methods from Java as the JS bundle would. Each result is read from a JsCallback, whose calls
 * list holds one array per invoke, error first and result second. Answers that come later are
 * awaited with host.awaitAnswer. The module's SQL runs on the database that CmDao opens. The sql()
 * and rows() helpers use the same database directly to seed tables and to count what the module
 * left. Uploads go to /uploadFiles.shtml, and stored files are fetched back by URL to compare
 * bytes.
 */
package cn.com.dalteza.manager;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import cn.com.dalteza.manager.AppHost.JsCallback;
import cn.com.dalteza.manager.client.LoginActivity;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.dao.CmDao;
import cn.com.dalteza.manager.nativehelper.NativeHelperModule;
import cn.com.dalteza.manager.net.UrlConfig;

import static cn.com.dalteza.manager.AppHost.jsArray;
import static cn.com.dalteza.manager.AppHost.nextStarted;
import static cn.com.dalteza.manager.AppHost.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The React Native area, part 1: the screen opened with its module, and the module's local SQL,
 * task-list sync, offline uploads, forced logout and exit, called as the JS bundle would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeDataJobTest extends AppHost.Job {

    /**
     * Logged in once per test in setUp; openTile taps a tile on this screen by its view id.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = host.login("13800138000", "Zw123456");
    }

    private UserServiceActivity openTile(int id) throws Exception {
        return host.openTile(main, id);
    }

    /**
     * Tile 10003 opens a UserServiceActivity, and the helper takes the module instance from that
     * running screen, so every call below acts on it.
     */
    private NativeHelperModule module() throws Exception {
        return AppHost.nativeModule(openTile(10003), NativeHelperModule.class);
    }

    /**
     * The first child of the content view is a TextView listing the module's type and params,
     * which the first test reads.
     */
    private static String shown(Activity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /**
     * Asserts that CmDao.execute returned true, so a failed seed stops the test at once instead of
     * showing up later as a wrong count.
     */
    private static void sql(String sql, Object... params) {
        assertTrue(CmDao.getInstance(App.getInstance()).execute(sql, params));
    }

    @Test
    public void aTileTappedWhileTheScreenRunsShowsTheNewModule() throws Exception {
        UserServiceActivity operation = openTile(10006);
        assertTrue(shown(operation).contains("param: {type=1}"));

        // A tile tapped while the screen runs reuses it (CLEAR_TOP|SINGLE_TOP): it shows the new
        // module, without the params of the one before.
        AppHost.forgetLastTap();
        main.findViewById(10004).performClick();
        // Robolectric records the started intent instead of routing it, so the test hands
        // nextStarted() to callActivityOnNewIntent, as the system does for a SINGLE_TOP screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(operation, nextStarted());
        assertTrue(shown(operation).contains("type: EQUIPMENT_MANAGER"));
        assertTrue(shown(operation).contains("param: {}"));
    }

    @Test
    public void sqlRunsOnTheUserDatabaseWithBoundParametersAndUuidsAndSignInGuidAnswer() throws Exception {
        NativeHelperModule module = module();
        JsCallback update = new JsCallback();
        // The values cover a quote inside a string, a decimal, null, an integer and a boolean, all
        // bound as ? parameters, so the quote in the key needs no escaping.
        module.executeUpdateSQL("INSERT INTO R_Task (tskGuid, tskLabourFee, tskRemark, tskComplete, tskIsOrder) VALUES (?, ?, ?, ?, ?)",
                jsArray("r-'9", 12.5, null, 1, true), update);
        assertArrayEquals(new Object[]{null, "操作成功"}, host.awaitAnswer(update));

        JsCallback query = new JsCallback();
        // Binding true again matches the row inserted with true; the fee comes back as the string
        // 12.5, and the null remark is left out of the JSON row rather than sent as null.
        module.executeQuerySQL("SELECT tskGuid, tskLabourFee, tskRemark, tskComplete FROM R_Task WHERE tskGuid = ? AND tskIsOrder = ?", jsArray("r-'9", true), query);
        JSONObject row = JSON.parseArray((String) host.awaitAnswer(query)[1]).getJSONObject(0);
        assertEquals("12.5", row.getString("tskLabourFee"));
        assertFalse(row.containsKey("tskRemark"));
        assertEquals(1, row.getIntValue("tskComplete"));
        // A time in milliseconds, as JS gives it, comes back whole from an integer column.
        JsCallback stamp = new JsCallback();
        module.executeUpdateSQL("UPDATE R_Task SET tskStandTime = ? WHERE tskGuid = ?", jsArray(1765843200000.0, "r-'9"), stamp);
        host.awaitAnswer(stamp);
        JsCallback standTime = new JsCallback();
        module.executeQuerySQL("SELECT tskStandTime FROM R_Task WHERE tskGuid = ?", jsArray("r-'9"), standTime);
        assertEquals(1765843200000L, JSON.parseArray((String) host.awaitAnswer(standTime)[1]).getJSONObject(0).getLongValue("tskStandTime"));

        JsCallback uuids = new JsCallback();
        // calls is read right after the call, so the list must already be there; a HashSet of the
        // three ids checks they are distinct.
        module.numberOfUUIDS(3, uuids);
        JSONArray list = JSON.parseArray((String) uuids.calls.get(0)[1]);
        assertEquals(3, new java.util.HashSet<>(list).size());

        JsCallback unsigned = new JsCallback();
        // Before any sign-in the answer is an error string with a null result; after
        // setSignLocation the stored value comes back as the result.
        module.currentSignInGuid(unsigned);
        assertArrayEquals(new Object[]{"数据错误", null}, unsigned.calls.get(0));
        App.getInstance().setSignLocation("pty-prj-01"); // as the sign-in page does once signed in
        JsCallback guid = new JsCallback();
        module.currentSignInGuid(guid);
        assertArrayEquals(new Object[]{null, "pty-prj-01"}, guid.calls.get(0));
    }

    @Test
    public void taskListsRefillTheirTablesKeepingTasksWaitingOffline() throws Exception {
        NativeHelperModule module = module();
        // Seeds a stale Q_Task row plus one waiting offline row for each of Q and QCheck tasks.
        // After the syncs, Q_Task holds only qt-01 and QCheckTask only qct-02, so the stale row is
        // gone and neither offline key is in the refilled tables.
        sql("INSERT INTO Q_Task (tskGuid) VALUES (?)", "stale");
        sql("INSERT INTO OfflineQTask (content, tskGuid) VALUES (?, ?)", "{}", "qt-02");
        sql("INSERT INTO OfflineQCheckTask (content, TGuid) VALUES (?, ?)", "{}", "qct-01");
        // All five syncs start before any answer is awaited, and each must answer with a null
        // error.
        JsCallback[] answers = {new JsCallback(), new JsCallback(), new JsCallback(), new JsCallback(), new JsCallback()};
        module.syncTaskList(answers[0]);
        module.syncQCheckTaskList(answers[1]);
        module.dsSysTaskList(answers[2]);
        module.dpSysTaskList(answers[3]);
        module.propertyTodoList(answers[4]);
        for (JsCallback answer : answers) {
            assertNull(host.awaitAnswer(answer)[0]);
        }
        // propertyTodoList answers with a count text for 2 tasks rather than filling a table the
        // test checks.
        assertEquals("共2条任务", answers[4].calls.get(0)[1]);
        assertEquals(1, rows("SELECT * FROM R_Task WHERE tskGuid = ?", "rtsk-01"));
        assertEquals(1, rows("SELECT * FROM R_Task"));
        assertEquals(1, rows("SELECT * FROM R_TaskDetail WHERE tskdTskGuid = ?", "rtsk-01"));
        assertEquals(1, rows("SELECT * FROM QCheckTask"));
        assertEquals(1, rows("SELECT * FROM QCheckTask WHERE TGuid = ?", "qct-02"));
        assertEquals(1, rows("SELECT * FROM QCheckTaskDetail"));
        assertEquals(1, rows("SELECT * FROM DS_Task WHERE tskDeviceNo = ?", "DT-01"));
        assertEquals(1, rows("SELECT * FROM DS_Task_Maintenance WHERE tskDeviceNo = ?", "SB-02"));
        assertEquals(1, rows("SELECT * FROM Q_Task"));
        assertEquals(1, rows("SELECT * FROM Q_Task WHERE tskGuid = ?", "qt-01"));
        assertEquals(1, rows("SELECT * FROM Q_TaskDetail"));
    }

    /**
     * Writes a small file into the cache dir, so the upload reads real bytes and the test can
     * compare them after download.
     */
    private static File video(String name) throws Exception {
        File file = new File(App.getInstance().getCacheDir(), name);
        Files.write(file.toPath(), "mp4-bytes".getBytes());
        return file;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void offlineTaskAndBase64UploadsSendTheirFilesToThePathJsGives() throws Exception {
        NativeHelperModule module = module();
        sql("INSERT INTO OfflineQTask (content, tskGuid) VALUES (?, ?)", "{\"tskGuid\":\"qt-01\",\"remark\":\"已完成\"}", "qt-01");
        sql("INSERT INTO OfflineImage (uuidKey, content) VALUES (?, ?)", "img-1", android.util.Base64.encodeToString("jpeg-bytes".getBytes(), 0));
        sql("INSERT INTO OfflineVideo (uuidKey, videoPath) VALUES (?, ?)", "vid-1", video("v.mp4").getPath());
        // autoId is read back because the table assigns it on insert; the upload names the offline
        // task row by it as a string.
        String autoId = CmDao.getInstance(App.getInstance()).queryList("SELECT autoId FROM OfflineQTask", null).get(0).get("autoId").toString();
        JsCallback upload = new JsCallback();
        // The third argument is a JS array of two maps, one of image keys and one of video keys,
        // each naming a row in OfflineImage, which holds Base64 text, or in OfflineVideo, which
        // holds a file path.
        module.uploadImagesWithURL("/uploadFiles.shtml", autoId, jsArray(Collections.singletonMap("imageKeys", Arrays.asList("img-1")),
                Collections.singletonMap("videoKeys", Arrays.asList("vid-1"))), upload);
        assertArrayEquals(new Object[]{null, "操作成功"}, host.awaitAnswer(upload));
        // Stored files are named index-key with the type's extension, 0-img-1.jpg and 1-vid-1.mp4,
        // and each downloads as the bytes put in.
        assertEquals("jpeg-bytes", new String(get(UrlConfig.apiBaseUrl + "/files/task/0-img-1.jpg")));
        assertEquals("mp4-bytes", new String(get(UrlConfig.apiBaseUrl + "/files/task/1-vid-1.mp4")));

        JsCallback base64 = new JsCallback();
        java.util.Map<String, Object> clip = new java.util.HashMap<>();
        clip.put("name", "clip.mp4");
        clip.put("image", video("clip.mp4").getPath());
        clip.put("isVideo", true);
        java.util.Map<String, Object> photo = new java.util.HashMap<>();
        photo.put("name", "photo.jpg");
        photo.put("image", android.util.Base64.encodeToString("photo-bytes".getBytes(), 0));
        photo.put("isVideo", false);
        // Each map's image field is a file path when isVideo is true and Base64 text when false;
        // in the reply the photo comes first, with its decoded size of 11 bytes.
        module.uploadBase64Images(jsArray(clip, photo), "{\"remark\":\"巡查照片\"}", "/uploadFiles.shtml", base64);
        JSONObject reply = JSON.parseObject((String) host.awaitAnswer(base64)[1]);
        assertEquals("已收到2个文件", reply.getString("content"));
        JSONArray files = reply.getJSONArray("files");
        assertEquals("photo.jpg", files.getJSONObject(0).getString("name"));
        assertEquals("photo-bytes".length(), files.getJSONObject(0).getIntValue("size"));
        assertEquals("mp4-bytes", new String(get(files.getJSONObject(1).getString("url"))));
    }

    @Test
    public void exitClosesTheScreenAndForceLogoutOpensLogin() throws Exception {
        UserServiceActivity screen = openTile(10003);
        // exitReactNativeView finishes the screen with no wait, while forceLogout on tile 10002
        // needs a poll until LoginActivity is started.
        AppHost.nativeModule(screen, NativeHelperModule.class).exitReactNativeView();
        assertTrue(screen.isFinishing());

        screen = openTile(10002);
        AppHost.nativeModule(screen, NativeHelperModule.class).forceLogout(new JsCallback());
        assertTrue(host.waitFor(() -> host.peekStarted(LoginActivity.class)));
        assertTrue(screen.isFinishing());
    }

    /** The offline rows of a quality-check task: kept while the server refuses, gone once it takes them. */
    @Test
    public void offlineRowsAreKeptOnFailureAndAllDeletedOnSuccess() throws Exception {
        NativeHelperModule module = module();
        // autoId is set by hand so the upload calls can name each row; the server refuses the task
        // with TGuid qct-404, and the test matches its error text.
        sql("INSERT INTO OfflineQCheckTask (autoId, content, TGuid) VALUES (?, ?, ?)", 1, "{\"TGuid\":\"qct-404\"}", "qct-404");
        sql("INSERT INTO OfflineQCheckTask (autoId, content, TGuid) VALUES (?, ?, ?)", 2, "{\"TGuid\":\"qct-01\"}", "qct-01");
        for (String key : new String[]{"img-1", "img-2"}) {
            sql("INSERT INTO OfflineImage (uuidKey, content) VALUES (?, ?)", key, "AAAA");
        }
        sql("INSERT INTO OfflineVideo (uuidKey, videoPath) VALUES (?, ?)", "vid-2", video("v2.mp4").getPath());

        JsCallback refused = new JsCallback();
        // On refusal the error fills the first slot of the answer, and both the task row and its
        // image stay for a later try.
        module.uploadImagesForQCheckTaskWithURL("/uploadFiles.shtml", "1", jsArray(Collections.singletonMap("imageKeys", Arrays.asList("img-1"))), refused);
        assertTrue(((String) host.awaitAnswer(refused)[0]).contains("任务不存在"));
        assertEquals(1, rows("SELECT * FROM OfflineQCheckTask WHERE autoId = ?", "1"));
        assertEquals(1, rows("SELECT * FROM OfflineImage WHERE uuidKey = ?", "img-1"));

        JsCallback taken = new JsCallback();
        module.uploadImagesForQCheckTaskWithURL("/uploadFiles.shtml", "2", jsArray(Collections.singletonMap("imageKeys", Arrays.asList("img-2")),
                Collections.singletonMap("videoKeys", Arrays.asList("vid-2"))), taken);
        // On success the task row, its image and the only video are all deleted, while img-1,
        // which belongs to the refused task, stays.
        assertArrayEquals(new Object[]{null, "操作成功"}, host.awaitAnswer(taken));
        assertEquals(0, rows("SELECT * FROM OfflineQCheckTask WHERE autoId = ?", "2"));
        assertEquals(0, rows("SELECT * FROM OfflineImage WHERE uuidKey = ?", "img-2"));
        assertEquals(0, rows("SELECT * FROM OfflineVideo"));
        assertEquals(1, rows("SELECT * FROM OfflineImage WHERE uuidKey = ?", "img-1"));
    }
}
