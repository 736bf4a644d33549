/*
 * Walks the sign-in flow through the real activities. Login waits until the work platform's button
 * offers sign-in, then the user picks a company and project in MeFirstActivity and a department
 * and post in MeSecondLevelActivity, sees the signed-in page, and signs out. Each step waits for
 * the next activity to be started, follows it and takes the instance from the host, so pages are
 * driven in the order a user meets them. A second path starts from a NativeHelperModule built on a
 * React Native screen and checks that it answers its callback once the scanned site is signed
 * into. The last test edits local tables through CmDao to reach the validation toasts of both
 * choosing pages.
 */
package cn.com.dalteza.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.com.dalteza.manager.client.MeFirstActivity;
import cn.com.dalteza.manager.client.MeSecondLevelActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.dao.CmDao;
import cn.com.dalteza.manager.nativehelper.NativeHelperModule;

import com.dtr.zxing.activity.CaptureActivity;
import com.facebook.react.bridge.ReactApplicationContext;

import static cn.com.dalteza.manager.AppHost.rows;
import static cn.com.dalteza.manager.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in at a site, the signed-in page with its entrance-guard QR, sign out; the scan
 * path; and the rules of the two choosing pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SignJobTest extends AppHost.Job {

    /** Logs in by password alone and waits until the work platform shows the sign button. */
    private TextView login(String phone, String password) throws Exception {
        // The button's label is filled in later, so the test waits for the sign-in text rather
        // than reading it at once.
        TextView button = host.login(phone, password).findViewById(R.id.community_manager_qr_code);
        assertTrue(host.waitFor(() -> "签到".equals(button.getText().toString())));
        return button;
    }

    /**
     * Waits until an intent for cls has been started, then starts it and returns the created
     * instance.
     */
    private <T extends Activity> T next(Class<T> cls) throws Exception {
        assertTrue(host.waitFor(() -> host.peekStarted(cls)));
        host.follow();
        return host.opened(cls);
    }

    private static String title(Activity activity) {
        // The page title lives in the custom title bar, not in the activity title.
        return ((cn.com.dalteza.manager.widget.title.TitleCommonLayout) activity.findViewById(R.id.title_layout))
                .getTitle_bar_title_txt().getText().toString();
    }

    /** Touches a post the way a finger does (the tags react to ACTION_DOWN). */
    private static void touch(Activity activity, String post) {
        ViewGroup posts = activity.findViewById(R.id.community_me_sign_in_post_flowLayout);
        for (int i = 0; i < posts.getChildCount(); i++) {
            if (post.equals(((TextView) posts.getChildAt(i)).getText().toString())) {
                // Only an ACTION_DOWN at 0,0 is sent, with no up event, because the tags act on
                // down.
                posts.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            }
        }
    }

    @Test
    public void signInThenSignedInPageThenSignOutFromWorkPlatform() throws Exception {
        TextView button = login("13900139000", "Ln123456");
        // Clicking the sign button opens the choosing page with the company already filled in.
        button.performClick();
        MeFirstActivity choose = next(MeFirstActivity.class);
        assertEquals("华南城市公司", text(choose, R.id.community_sign_in_city_state));
        choose.findViewById(R.id.community_sign_in_project_state).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.meun_listview)).performItemClick(null, 1, 1);
        // Row 1 of the project list is the second project, and picking it fills the project label.
        assertEquals("翠湖苑", text(choose, R.id.community_sign_in_project_state));
        choose.findViewById(R.id.community_me_sign_btn).performClick();

        MeSecondLevelActivity signIn = next(MeSecondLevelActivity.class);
        // The sign-in page's title joins company and project with a space.
        assertEquals("华南城市公司 翠湖苑", title(signIn));
        assertEquals("工程部", text(signIn, R.id.community_sign_in_department_state));
        touch(signIn, "维修工");
        signIn.findViewById(R.id.community_me_sign_btn).performClick();
        // A successful sign-in finishes both pages and shows a success toast.
        assertTrue(host.waitFor(() -> signIn.isFinishing()));
        assertTrue(choose.isFinishing());
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // The project had no rows under it here, so they came with the sign-in and SyncHelper wrote them.
        assertTrue(host.waitFor(() -> rows("SELECT * FROM PM_Property WHERE ptyType>? AND ptyProjectGuid=?", "4", "pty-prj-02") == 1
                && rows("SELECT * FROM PM_Property_PropertyType") == 1));
        // After sign-in, the same button turns into sign-out and entrance guard.
        assertTrue(host.waitFor(() -> "签退/门禁".equals(button.getText().toString())));

        AppHost.forgetLastTap();
        button.performClick();
        MeFirstActivity signedIn = next(MeFirstActivity.class);
        assertEquals("翠湖苑", text(signedIn, R.id.community_me_sign_project_state));
        assertEquals("工程部", text(signedIn, R.id.community_me_sign_department_state));
        assertEquals("维修工", text(signedIn, R.id.community_me_sign_post_state));
        // Only the century is checked, since the time is the moment of sign-in.
        assertTrue(text(signedIn, R.id.community_me_sign_time_state).startsWith("20"));
        ImageView qr = signedIn.findViewById(R.id.community_me_qr_img);
        // The entrance-guard QR image is set after the page opens, so the test waits for it.
        assertTrue(host.waitFor(() -> qr.getDrawable() != null));

        signedIn.findViewById(R.id.community_me_sign_btn).performClick();
        assertTrue(host.waitFor(() -> signedIn.isFinishing()));
        assertTrue(host.waitFor(() -> "签到".equals(button.getText().toString())));
        // Signing out leaves the saved sign location as an empty string.
        assertEquals("", App.getInstance().getSignLocation());
    }
    @Test
    public void scannedSiteOpensSignInAndTheRnScreenHearsOfIt() throws Exception {
        login("13000000001", "Test0001");
        UserServiceActivity rn = host.launch(UserServiceActivity.class,
                new Intent(App.getInstance(), UserServiceActivity.class).putExtra("type", "TASK_MANAGER"));
        // The module is built by hand on a context whose current activity is the RN screen, and
        // its answers are collected in a plain list.
        ReactApplicationContext context = new ReactApplicationContext(rn);
        context.setCurrentActivity(rn);
        List<Object[]> answers = new ArrayList<>();
        new NativeHelperModule(context).signInSignOutOnFinish(args -> answers.add(args));
        MeFirstActivity choose = next(MeFirstActivity.class);

        // CAMERA is granted only now, so the scan icon in the title bar opens CaptureActivity
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose.findViewById(R.id.title_bar_right_icon_1).performClick();
        CaptureActivity scan = next(CaptureActivity.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("pty-prj-01");
        AppHost.clickText(form, "确定");
        // The scan's result code and intent are delivered to the choosing page by hand, because
        // Robolectric does not return activity results on its own.
        shadowOf(choose).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        // The scanned project guid opens sign-in for that site directly, skipping the project
        // list.
        MeSecondLevelActivity signIn = next(MeSecondLevelActivity.class);
        assertEquals("华南城市公司 阳光花园", title(signIn));
        touch(signIn, "工程主管");
        signIn.findViewById(R.id.community_me_sign_btn).performClick();
        assertTrue(host.waitFor(() -> answers.size() == 1));
        // The module's callback gets no error and "1", the same answer the device-job test
        // expects.
        assertArrayEquals(new Object[]{null, "1"}, answers.get(0));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void choosingPagesCatchNoPostNothingChosenAndUnknownSite() throws Exception {
        Activity main = (Activity) login("13000000002", "Test0002").getContext();

        // Opens sign-in for a guid with type 9, as the scan path does, without touching a post
        // first.
        MeSecondLevelActivity.launchWithPtyGuid(main, "pty-prj-01", (short) 9);
        MeSecondLevelActivity signIn = next(MeSecondLevelActivity.class);
        signIn.findViewById(R.id.community_me_sign_btn).performClick();
        assertEquals("请选择岗位", ShadowToast.getTextOfLatestToast());
        // Idles long enough for a page that meant to close after its toast to have done so; this
        // one stays open.
        host.idle(600);
        assertFalse(signIn.isFinishing());

        // A department with no posts shows none: a post touched under the first one is not sent with it.
        CmDao.getInstance(main).execute("DELETE FROM PM_Post WHERE PDepGuid=?", new Object[]{"dep-03"});
        touch(signIn, "工程主管");
        signIn.findViewById(R.id.community_sign_in_department_state).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.meun_listview)).performItemClick(null, 2, 2);
        // List row 2 is the department whose posts were just deleted.
        assertEquals("秩序部", text(signIn, R.id.community_sign_in_department_state));
        // The toast is reset so the next check sees a toast raised by this click, not the earlier
        // one.
        ShadowToast.reset();
        signIn.findViewById(R.id.community_me_sign_btn).performClick();
        assertEquals("请选择岗位", ShadowToast.getTextOfLatestToast());

        // A company whose projects the local table lacks: the project label stays "not chosen".
        CmDao.getInstance(main).execute("DELETE FROM PM_Property WHERE ptyType=?", new Object[]{4});
        MeFirstActivity.launchByType(main, (short) 8);
        MeFirstActivity choose = next(MeFirstActivity.class);
        assertEquals("华南城市公司", text(choose, R.id.community_sign_in_city_state));
        choose.findViewById(R.id.community_me_sign_btn).performClick();
        // With no project chosen, the button only shows a toast and no sign-in page is started.
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        assertFalse(host.peekStarted(MeSecondLevelActivity.class));

        // A scanned text that names no site closes the sign-in page.
        MeSecondLevelActivity.launchWithPtyGuid(main, "no-such-site", (short) 9);
        MeSecondLevelActivity unknown = next(MeSecondLevelActivity.class);
        host.idle(600);
        assertTrue(unknown.isFinishing());
        assertEquals("二维码有误", ShadowToast.getTextOfLatestToast());
    }
}
