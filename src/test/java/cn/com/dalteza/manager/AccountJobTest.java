/*
 * Robolectric tests that drive the account screens through real activities: registering from
 * login, register form errors, forgot password, and changing the password from the profile. host
 * comes from AppHost.Job; it opens and follows activities, polls asynchronous replies with
 * waitFor, and gives the SMS code issued for a phone. Each successful flow ends with a login using
 * the resulting credentials.
 */
package cn.com.dalteza.manager;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dalteza.manager.client.LoginActivity;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.client.MeFirstActivity;
import cn.com.dalteza.manager.client.MeSecondLevelActivity;
import cn.com.dalteza.manager.client.RegisterActivity;
import cn.com.dalteza.manager.client.WebActivity;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.prefs.SharedPrefs;

import static cn.com.dalteza.manager.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Register, forgot password and change password, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest extends AppHost.Job {

    /** Taps a picker until the server's list is in, then the item; the pickers skip taps within a second. */
    private void pick(Activity register, int picker, String item) throws Exception {
        // Clears the recorded tap so the first click inside waitFor is not dropped by the
        // one-second rule.
        AppHost.forgetLastTap();
        // Each poll clicks again, since a click made before the list arrives may show no list. The
        // dialog counts only once it is showing and holds meun_listview.
        assertTrue(host.waitFor(() -> {
            register.findViewById(picker).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.meun_listview) != null;
        }));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.meun_listview);
        // Every item equal to the label is clicked, with no break after a match; getItem must
        // return the label string itself.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // The picker's text changing to the label shows that the item click was taken.
        assertEquals(item, ((TextView) register.findViewById(picker)).getText().toString());
    }

    private String sendCode(View button, String phone) throws Exception {
        button.performClick();
        // The code is read again after the wait because it exists only once the request has been
        // answered.
        assertTrue(host.waitFor(() -> host.smsCode(phone) != null));
        return host.smsCode(phone);
    }

    /**
     * City must be picked before project, because the project list follows the city, as the
     * company without projects in the second test shows.
     */
    private void fillRegister(RegisterActivity register, String code) throws Exception {
        type(register, R.id.community_register_verify, code);
        type(register, R.id.community_register_password, "Zm123456");
        type(register, R.id.community_register_confirm_password, "Zm123456");
        pick(register, R.id.community_register_city_select, "华南城市公司");
        pick(register, R.id.community_register_project_select, "翠湖苑");
        pick(register, R.id.community_register_department_select, "客服部");
        pick(register, R.id.community_register_position_select, "客服专员");
    }

    @Test
    public void registerOnLoginThenTheNewAccountLogsIn() throws Exception {
        LoginActivity login = host.openLogin();
        AppHost.clickText(login.getWindow().getDecorView(), "注册账号");
        RegisterActivity register = (RegisterActivity) host.follow();
        type(register, R.id.community_register_username, "赵敏");
        type(register, R.id.community_register_phone, "13600136000");
        TextView send = register.findViewById(R.id.community_register_verify_send);
        String code = sendCode(send, "13600136000");
        // Right after a code is sent, the send button is disabled.
        assertFalse(send.isEnabled());
        fillRegister(register, code);

        // The agreement's two links open the terms and the policy.
        TextView agreement = register.findViewById(R.id.community_register_agreement_tips);
        assertEquals("我已阅读并同意《用户协议》和《隐私政策》", agreement.getText().toString());
        // The test relies on the first span being the terms link and the second being the policy
        // link.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        links[0].onClick(agreement);
        assertEquals(UrlConfig.termsUrl, host.follow().getIntent().getStringExtra("url"));
        links[1].onClick(agreement);
        assertEquals(UrlConfig.policyUrl, ((WebActivity) host.follow()).getIntent().getStringExtra("url"));

        // The agreement must be ticked before submitting; the second test shows the toast that
        // appears when it is not.
        register.findViewById(R.id.community_register_agreement_checkbox).performClick();
        register.findViewById(R.id.community_register_btn_send).performClick();
        View done = register.findViewById(R.id.community_register_layout3);
        // layout3 becoming visible is the sign that registration succeeded.
        assertTrue(host.waitFor(() -> done.getVisibility() == View.VISIBLE));
        register.findViewById(R.id.community_register_back_login).performClick();
        // Going back finishes the register screen, leaving the login activity from the start of
        // the test for the next login.
        assertTrue(register.isFinishing());

        host.login(login, "13600136000", "Zm123456");
        // The logged-in entity carries the user name typed at registration.
        assertEquals("赵敏", App.getInstance().getLoginEntity().getEmpName());
    }

    @Test
    public void registerFormShowsItsOwnMessages() throws Exception {
        RegisterActivity register = host.launch(RegisterActivity.class, null);
        type(register, R.id.community_register_phone, "13600136000");
        register.findViewById(R.id.community_register_btn_send).performClick();
        // Read without waiting, so the user name check happens in the activity before any request
        // is made.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        // A company without projects: the server's message, not its raw reply.
        pick(register, R.id.community_register_city_select, "华北城市公司");
        // waitFor polls because the project list is fetched asynchronously after the city is
        // picked.
        assertTrue(host.waitFor(() -> "该城市暂无项目".equals(ShadowToast.getTextOfLatestToast())));

        type(register, R.id.community_register_username, "赵敏");
        // This code was never issued by host, so only the server's check can reject it.
        fillRegister(register, "123456");
        register.findViewById(R.id.community_register_btn_send).performClick();
        // Still a local check: the toast appears before any request while the agreement is
        // unticked.
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.community_register_agreement_checkbox).performClick();
        register.findViewById(R.id.community_register_btn_send).performClick();
        assertTrue(host.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        // After the server rejects the code, the success layout stays hidden.
        assertFalse(register.findViewById(R.id.community_register_layout3).getVisibility() == View.VISIBLE);
    }

    @Test
    public void forgotPasswordOnLoginSetsANewPassword() throws Exception {
        LoginActivity login = host.openLogin();
        type(login, R.id.community_login_phone, "13900139000");
        AppHost.clickText(login.getWindow().getDecorView(), "忘记密码");
        MeSecondLevelActivity reset = (MeSecondLevelActivity) host.follow();
        // The phone typed on the login screen is carried into the reset form.
        assertEquals("13900139000", ((TextView) reset.findViewById(R.id.community_login_reset_phone)).getText().toString());
        String code = sendCode(reset.findViewById(R.id.community_login_reset_get_verify_code), "13900139000");
        type(reset, R.id.community_login_reset_input_verify_code, code);
        type(reset, R.id.community_login_reset_input_password, "Ln654321");
        type(reset, R.id.community_login_reset_confirm_password, "Ln654321");
        AppHost.clickText(reset.getWindow().getDecorView(), "确定");
        assertTrue(host.waitFor(reset::isFinishing));

        // Another password is rejected with the inline error text rather than a toast, and then
        // the new one logs in.
        type(login, R.id.community_login_password, "Ln123456");
        login.findViewById(R.id.login_btn_layout).performClick();
        TextView error = login.findViewById(R.id.community_login_error_txt);
        assertTrue(host.waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("密码错误", error.getText().toString());
        host.login(login, "13900139000", "Ln654321");
    }

    @Test
    public void changePasswordInProfileThenTheAppAsksForANewLogin() throws Exception {
        MainActivity main = host.login("13000000002", "Test0002");
        // Tab index 3 holds the title_layout that opens the profile.
        host.tab(main, 3);
        main.findViewById(R.id.title_layout).performClick();
        MeFirstActivity profile = (MeFirstActivity) host.follow();
        profile.findViewById(R.id.community_me_reset_password_layout).performClick();
        MeSecondLevelActivity amend = (MeSecondLevelActivity) host.follow();

        EditText old = amend.findViewById(R.id.community_login_input_password);
        amend.findViewById(R.id.community_login_password_check).performClick();
        // Tapping password_check reveals the old password, which switches its transformation to
        // HideReturnsTransformationMethod.
        assertTrue(old.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        old.setText("Wrong0000");
        type(amend, R.id.community_login_reset_input_password, "Test0003");
        type(amend, R.id.community_login_reset_confirm_password, "Test0003");
        AppHost.clickText(amend.getWindow().getDecorView(), "确定");
        // A wrong old password ends in a toast, and the screen stays open.
        assertTrue(host.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(amend.isFinishing());

        // The second 确定 tap comes right after the first, so the recorded tap is cleared as in
        // pick.
        AppHost.forgetLastTap();
        old.setText("Test0002");
        AppHost.clickText(amend.getWindow().getDecorView(), "确定");
        assertTrue(host.waitFor(amend::isFinishing));

        // Back on the home screen, its next request (the personal data tab) finds the session ended.
        host.tab(main, 1);
        // The ended session sends the app to LoginActivity after the tab's request.
        assertTrue(host.waitFor(() -> host.peekStarted(LoginActivity.class)));
        // The stored login info has been reset to an empty string.
        assertEquals("", SharedPrefs.getInstance().getString("KEY_LOGIN_INFO"));
        host.login((LoginActivity) host.follow(), "13000000002", "Test0003");
    }
}
