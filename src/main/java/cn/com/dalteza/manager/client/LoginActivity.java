/*
 * Drives the login screen: a phone and password form, plus a verification-code panel that appears
 * over the form when the server asks for one. login() reads the fields, shows the shared
 * AnimationDialog and calls loginWithCode, or plain login for two fixed numbers. A success then
 * chains saveServiceTime, session storage, signIn and fetchManagerInfo, and each step's failure
 * path dismisses the dialog. One click listener, one text watcher and one touch listener are
 * shared by all the inputs and buttons. The code-sending button is driven by a Timer whose ticks
 * reach the UI thread through a Handler that counts down from 61.
 */
package cn.com.dalteza.manager.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.dao.SyncHelper;
import cn.com.dalteza.manager.init.PermissionRequester;
import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.ManagerEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.VerifyEntityWrapper;
import cn.com.dalteza.manager.model.entity.contacts.UserInfo;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.prefs.UserInfoPrefs;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.DimenUtil;
import cn.com.dalteza.manager.util.InputUtil;
import cn.com.dalteza.manager.util.JsonUtil;
import cn.com.dalteza.manager.util.LogUtil;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity {

    private TextView registerText;
    private TextView forgotPwdText;
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView errorText;
    private ImageView passwordCheckIcon, passwordClearIcon;
    private ImageView phoneClearIcon;
    private ImageView backIcon;
    private ViewGroup loginBtnLayout, verifyLayout;
    private ScrollView scrollView;
    private ViewGroup logoLayout;
    private TextView verifyBackText;
    private ImageView verifyPhoneClearIcon;
    private EditText verifyPhoneInput;
    private TextView sendCodeButton;
    private EditText verifyCodeInput;
    private TextView nextButton;
    private TextView loginButtonText;
    /**
     * Task that posts one tick per second to handler; startCountdown replaces it, and handler
     * cancels it when the countdown reaches zero.
     */
    private TimerTask countdownTask;

    /**
     * Shared by all four inputs: a finger-down schedules scrollToLogo, and returning false lets
     * the EditText still take focus and open the keyboard.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogUtil.logError("cy", "164:走到这里");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scrollToLogo();
            }
            return false;
        }
    };

    /**
     * Attached to all four inputs, so any edit in any field re-runs updateButtonStates; only
     * afterTextChanged does work.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateButtonStates(true);
        }
    };

    /**
     * Single dispatcher, keyed on view id, for every clickable view wired up in initViews. Both
     * the main login button and the verify panel's next button call the same login(), which picks
     * its phone field by whether a code was typed.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_back: {
                    finish();
                    break;
                }
                case R.id.community_login_register_txt: {
                    Intent intent = new Intent(getSelf(), RegisterActivity.class);
                    // The register screen is opened for a result with request code 2001;
                    // onActivityResult only logs what comes back.
                    startActivityForResult(intent, 2001);
                    break;
                }
                case R.id.community_login_forgot_pwd_txt: {
                    // Passes the current phone text along with two short arguments, given as they
                    // stand.
                    MeSecondLevelActivity.launchWithParam(getSelf(), (short) 4, (short) 2, phoneInput.getText().toString());
                    break;
                }
                case R.id.community_login_phone_closed: {
                    phoneInput.setText("");
                    break;
                }
                case R.id.community_verify_login_phone_closed: {
                    verifyPhoneInput.setText("");
                    break;
                }
                case R.id.community_login_password_closed:
                    passwordInput.setText("");
                    break;
                case R.id.community_login_password_check:
                    // The flag names what the next click does. It starts true, so the first click
                    // sets the black eye and calls togglePasswordVisibility with true to show
                    // plain text. It then flips to false, so the second click masks the text
                    // again.
                    if (passwordVisible) {
                        passwordCheckIcon.setImageResource(R.drawable.icon_password_eye_black);
                    } else {
                        passwordCheckIcon.setImageResource(R.drawable.icon_password_eye_gray);
                    }
                    togglePasswordVisibility(passwordInput, passwordVisible);
                    passwordVisible = !passwordVisible;
                    break;
                case R.id.login_btn_layout:
                    login();
                    break;
                case R.id.community_verify_back:
                    // Same as the back key while the panel is open: the panel is hidden and the
                    // typed code cleared, so a later login() goes back to reading phoneInput.
                    verifyLayout.setVisibility(View.INVISIBLE);
                    verifyCodeInput.setText(null);
                    break;
                case R.id.community_verify_send:
                    sendVerifyCode();
                    break;
                case R.id.community_verify_btn_next: {
                    login();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Starts true while the field is masked; see the password-eye click case for how it pairs with
     * togglePasswordVisibility.
     */
    private boolean passwordVisible = true;

    /**
     * Tracking is set from the privacy choice before super.onCreate runs. Views must be bound by
     * initViews before initPhone writes into them. The privacy dialog is passed a runnable that
     * does nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTrackingEnabled(PermissionRequester.isPrivacyAccepted());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basis_community_login);
        initViews();
        initPhone();
        PermissionRequester.showPrivacyDialog(this, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void initViews() {
        scrollView = findViewById(R.id.login_scrollView);
        phoneInput = findViewById(R.id.community_login_phone);
        passwordInput = findViewById(R.id.community_login_password);
        registerText = findViewById(R.id.community_login_register_txt);
        forgotPwdText = findViewById(R.id.community_login_forgot_pwd_txt);
        errorText = findViewById(R.id.community_login_error_txt);
        passwordCheckIcon = findViewById(R.id.community_login_password_check);
        passwordClearIcon = findViewById(R.id.community_login_password_closed);
        backIcon = findViewById(R.id.login_back);
        phoneClearIcon = findViewById(R.id.community_login_phone_closed);
        nextButton = findViewById(R.id.community_verify_btn_next);
        sendCodeButton = findViewById(R.id.community_verify_send);
        verifyCodeInput = findViewById(R.id.community_verify_code);
        verifyPhoneInput = findViewById(R.id.community_verify_login_phone);
        verifyPhoneClearIcon = findViewById(R.id.community_verify_login_phone_closed);
        verifyBackText = findViewById(R.id.community_verify_back);
        loginButtonText = findViewById(R.id.login_btn_item);
        loginBtnLayout = findViewById(R.id.login_btn_layout);
        logoLayout = findViewById(R.id.login_logo_layout);
        verifyLayout = findViewById(R.id.community_verify_layout);

        registerText.setOnClickListener(clickListener);
        forgotPwdText.setOnClickListener(clickListener);
        passwordClearIcon.setOnClickListener(clickListener);
        verifyBackText.setOnClickListener(clickListener);
        verifyPhoneClearIcon.setOnClickListener(clickListener);
        passwordCheckIcon.setOnClickListener(clickListener);
        phoneClearIcon.setOnClickListener(clickListener);
        loginBtnLayout.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        phoneInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        verifyPhoneInput.addTextChangedListener(textWatcher);
        verifyCodeInput.addTextChangedListener(textWatcher);

        phoneInput.setOnTouchListener(touchListener);
        passwordInput.setOnTouchListener(touchListener);
        verifyPhoneInput.setOnTouchListener(touchListener);
        verifyCodeInput.setOnTouchListener(touchListener);
    }

    /**
     * Each time the screen returns to the foreground, the view is scrolled back to the logo
     * position.
     */
    @Override
    protected void onResume() {
        super.onResume();
        scrollToLogo();
    }

    /**
     * 滚动到logo区域
     */
    private void scrollToLogo() {
        // The 500 ms delay lets layout settle so logoLayout has a measured height. The target is
        // that height less 15dp converted to pixels, so a 300px logo with a 30px offset scrolls to
        // y = 270.
        AppEnvironment.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, logoLayout.getHeight() - DimenUtil.dpToPx(15f));
            }
        }, 500);
    }

    /**
     * getSavedUserInfo never returns null, so the stored phone can be read directly; the cursor is
     * then placed at the end of each field.
     */
    private void initPhone() {
        UserInfo userInfo = getSavedUserInfo();
        String phone = userInfo.getPhone();
        phoneInput.setText(phone);
        moveCursorToEnd(phoneInput);
        moveCursorToEnd(passwordInput);
        moveCursorToEnd(verifyPhoneInput);
    }

    @Override
    public void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().toString().length());
    }


    /**
     * Saves a fresh UserInfo holding only the phone, replacing what App keeps for the user.
     */
    private void saveUserPhone(String phone, String password) {
        UserInfo userInfo = new UserInfo();
        userInfo.setPhone(phone);
        App.getInstance().saveUserInfo(userInfo);
    }


    /**
     * Validates and submits the login. The dialog shown here is dismissed by whichever callback
     * ends the chain.
     */
    public void login() {
        InputUtil.hideKeyboard(getSelf());
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String verify = verifyCodeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(verify)) {//验证码的方式需要单独的手机号
            phone = verifyPhoneInput.getText().toString().trim();
        }
        errorText.setVisibility(View.INVISIBLE);
        // Both checks also run on the code path, so the password field must be filled even when
        // logging in with a code.
        if ("".equals(phone)) {
            ToastUtil.showToast(R.string.community_login_name_tip_msg_warn);
            return;
        }
        if ("".equals(password)) {
            ToastUtil.showToast(R.string.community_login_password_tip_msg_warn);
            return;
        }
        if (verify == null) {
            verify = "";
        }

        if (getSelf() != null) {
            AnimationDialog.getInstance(getSelf()).show();
        }

        // These two numbers skip the code-capable request and go through loginDirect, whose
        // failure path never opens the verify panel.
        if (phone.equals("13000000001") || phone.equals("13000000002")) {
            loginDirect(phone, password);
            return;
        }
        // Captured as final so the callbacks below use the number that was actually submitted,
        // even if the fields change meanwhile.
        final String loginPhone = phone;
        // The password is sent as DeviceUtil.md5 of the trimmed text, together with the code,
        // which is empty on a first attempt from the main form.
        AppEnvironment.getInstance().getApiRequests().loginWithCode(phone, DeviceUtil.md5(password),
                verify, new ResultCallback<LoginEntityWrapper>() {
                    @Override
                    public void onSuccess(LoginEntityWrapper e) {
                        if (e == null) {
                            AnimationDialog.getInstance(getSelf()).dismiss();
                            return;
                        }

                        // Only "000000" counts as success; any other code from a non-null response
                        // is shown as a toast and ends the attempt.
                        if ("000000".equals(e.getCode())) {
                            // 保存接口时间
                            saveServiceTime();
                            // The login entity is stored in both UserSession and App before
                            // credentials are saved and signIn starts. The dialog stays up through
                            // signIn and fetchManagerInfo.
                            UserSession.getInstance().setLoginInfo(e);
                            App.getInstance().setLoginEntity(e);
                            Log.i(pageName, "235 jj: login success");
                            //保存用户帐号，并切换成已登录用户
                            persistCredentials();

                            signIn();
                        } else {
                            ToastUtil.showToast(e.getContent());
                            AnimationDialog.getInstance(getSelf()).dismiss();
                        }
                    }

                    // Records the submitted phone as the saved user and adds it to App's user
                    // list.
                    private void persistCredentials() {
                        saveUserPhone(loginPhone, password);
                        App.getInstance().addUserToList(loginPhone);
                    }

                    @Override
                    public void onFailure(String code, String content) {
                        // This code opens the verify panel with the submitted phone filled in and
                        // stops there. The user then sends a code and presses next, which calls
                        // login() again, this time with the code.
                        if ("222222".equals(code)) {
                            verifyLayout.setVisibility(View.VISIBLE);
                            verifyPhoneInput.setText(loginPhone);
                            AnimationDialog.getInstance(getSelf()).dismiss();
                            return;
                        }
                        // Errors go to the inline text on the main form, but to a toast while the
                        // panel covers that form.
                        if (verifyLayout.getVisibility() != View.VISIBLE) {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(content);
                        } else {
                            ToastUtil.showToast(content);
                        }
                        AnimationDialog.getInstance(getSelf()).dismiss();
                    }
                }, this);
    }

    /**
     * Same success handling as login(), but uses the request without a code. Every failure is
     * shown inline, since the verify panel is not involved, and getSelf() is checked before each
     * dismiss.
     */
    private void loginDirect(final String phone, final String password) {
        AppEnvironment.getInstance().getApiRequests().login(phone, DeviceUtil.md5(password), new ResultCallback<LoginEntityWrapper>() {
                    @Override
                    public void onSuccess(LoginEntityWrapper e) {
                        if (e == null) {
                            if (getSelf() != null) {
                                AnimationDialog.getInstance(getSelf()).dismiss();
                            }
                            return;
                        }

                        if ("000000".equals(e.getCode())) {
                            // 保存接口时间
                            saveServiceTime();
                            UserSession.getInstance().setLoginInfo(e);
                            App.getInstance().setLoginEntity(e);
                            Log.i(pageName, "235 jj: login success");
                            //保存用户帐号，并切换成已登录用户
                            persistCredentials();
                            signIn();
                        } else {
                            ToastUtil.showToast(e.getContent());
                            if (getSelf() != null) {
                                AnimationDialog.getInstance(getSelf()).dismiss();
                            }
                        }
                    }

                    private void persistCredentials() {
                        saveUserPhone(phone, password);
                        App.getInstance().addUserToList(phone);
                    }

                    @Override
                    public void onFailure(String code, String content) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(content);
                        if (getSelf() != null) {
                            AnimationDialog.getInstance(getSelf()).dismiss();
                        }
                    }
                }, this);
    }

    /**
     * Sends a fixed "1" and empty strings. Either outcome continues to fetchManagerInfo, so a
     * failed sign-in does not stop the login.
     */
    private void signIn() {
        AppEnvironment.getInstance().getApiRequests().signIn("1", "", "",
                "", new ResultCallback<EntityWrapper>() {

                    @Override
                    public void onSuccess(EntityWrapper e) {
                        Log.i("tttt", "218 content:" + e.getContent());
                        // Success clears the stored sign location; the dialog is left up for
                        // fetchManagerInfo to dismiss.
                        App.getInstance().setSignLocation("");
                        fetchManagerInfo();
                    }

                    @Override
                    public void onFailure(String code, String content) {
                        Log.i("tttt", "content:" + code);
                        // A failure whose code text contains the JSON fragment with 017777 is
                        // passed over silently; an empty or any other code shows content as a
                        // toast.
                        if (TextUtils.isEmpty(code) || !code.contains("\"code\":\"017777\"")){
                            ToastUtil.showToast(content);
                        }
                        if (getSelf() != null) {
                            // Here the dialog is dismissed at once while fetchManagerInfo is still
                            // pending, and both steps are skipped when getSelf() is null.
                            fetchManagerInfo();
                            AnimationDialog.getInstance(getSelf()).dismiss();
                        }
                    }
                }, this);
    }

    /**
     * 保存接口时间
     */
    private void saveServiceTime() {
        // The sign code from App is parsed with the legacy Date(String) constructor and stored as
        // epoch milliseconds. With no sign code, the device clock is stored under the same key
        // instead.
        String payCode = App.getInstance().getSignCode();
        if (!TextUtils.isEmpty(payCode)) {
            Date date = new Date(payCode);
            SharedPrefs.getInstance().putLong("KEY_SERVICE_TIME_INFO",
                    date.getTime());
        } else {
            SharedPrefs.getInstance().putLong("KEY_SERVICE_TIME_INFO",
                    System.currentTimeMillis());
        }
    }

    /**
     * A null view gives "", so callers can test length without null checks.
     */
    private String getTrimmedText(EditText editText) {
        return editText == null ? "" : editText.getText().toString().trim();
    }

    /**
     * Each clear icon tracks whether its field has text. The login label starts translucent on
     * every call and turns white only when phone and password are both filled. The next button's
     * color is updated only inside that branch, so while phone or password is empty it keeps
     * whatever color it last had.
     */
    private boolean updateButtonStates(boolean useTempStates) {
        String phone = getTrimmedText(phoneInput);
        getTrimmedText(verifyPhoneInput);
        String password = getTrimmedText(passwordInput);

        // Example: typing the first digit makes the phone length 1 and shows the clear icon;
        // deleting it makes the length 0 and hides the icon again.
        if (phone.length() > 0 && phoneClearIcon.getVisibility() != View.VISIBLE) {
            phoneClearIcon.setVisibility(View.VISIBLE);
        }
        if (phone.length() <= 0) {
            phoneClearIcon.setVisibility(View.INVISIBLE);
        }

        if (password.length() > 0 && passwordClearIcon.getVisibility() != View.VISIBLE) {
            passwordClearIcon.setVisibility(View.VISIBLE);
        }
        if (password.length() <= 0) {
            passwordClearIcon.setVisibility(View.INVISIBLE);
        }

        loginButtonText.setTextColor(getResources().getColor(R.color.white_transparent_88));
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            loginButtonText.setTextColor(Color.WHITE);
            if (!TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
                nextButton.setTextColor(Color.WHITE);
            } else {
                nextButton.setTextColor(getResources().getColor(R.color.white_transparent_88));
            }
        }
        return true;
    }

    /**
     * Checks the verify-panel phone first for emptiness, then for validity via
     * DeviceUtil.isValidPhone, each failure with its own toast.
     */
    public void sendVerifyCode() {
        final String phone = verifyPhoneInput.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtil.showToast(getString(R.string.community_login_phone_tip_msg_warn));
            return;
        }

        if (!DeviceUtil.isValidPhone(phone)) {
            ToastUtil.showToast(getString(R.string.community_login_not_phone_tip_msg_warn));
            return;
        }

        // The button is disabled with an in-progress label before the request, so repeated taps
        // cannot send twice while it is pending.
        sendCodeButton.setEnabled(false);
        sendCodeButton.setText(R.string.community_login_verify_ing);
        // Sends the phone with an empty second argument and type "3" as given.
        AppEnvironment.getInstance().getApiRequests().sendSms(phone, "", "3",
                new ResultCallback<VerifyEntityWrapper>() {

                    @Override
                    public void onSuccess(VerifyEntityWrapper result) {
                        // The countdown then owns the button: it stays disabled and its label is
                        // rewritten every second until handler re-enables it.
                        startCountdown();
                        sendCodeButton.setEnabled(false);
                    }

                    @Override
                    public void onFailure(String code, String content) {
                        // On failure the button is re-enabled at once with a retry label.
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(R.string.community_login_get_verify_code_again);
                        ToastUtil.showToast(content);
                    }

                }, this);
    }

    /**
     * The caller passes the current flag: true swaps in HideReturnsTransformationMethod so
     * characters show, and false restores PasswordTransformationMethod's masking. The selection is
     * then set to the text's end so the cursor stays after the last character. The return value is
     * the flag it was given.
     */
    private boolean togglePasswordVisibility(EditText passwordInputView, boolean passwordVisible) {
        if (passwordVisible) {
            passwordInputView.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            passwordInputView.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        passwordInputView.postInvalidate();
        CharSequence text = passwordInputView.getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            Selection.setSelection(spannable, text.length());
        }
        return passwordVisible;

    }

    /**
     * Reads the JSON stored under KEY_USER_NAME in UserInfoPrefs. If nothing is stored, or
     * JsonUtil yields null, an empty UserInfo is returned, so callers never get null.
     */
    public UserInfo getSavedUserInfo() {
        UserInfo info = null;
        String infoJson = UserInfoPrefs.getInstance().getStringOrDefault("KEY_USER_NAME", "");
        if (!TextUtils.isEmpty(infoJson)) {
            info = JsonUtil.fromJson(infoJson, UserInfo.class);
        }

        return info == null ? new UserInfo() : info;
    }

    /**
     * 获取商户的员工信息
     */
    private void fetchManagerInfo() {
        // Last step of a successful login. When the activity was started for a result, it reports
        // result code 2000 to its caller; the response is then handed to SyncHelper and the dialog
        // dismissed.
        AppEnvironment.getInstance().getApiRequests().getAllBaseInfo(new ResultCallback<ManagerEntityWrapper>() {
                    @Override
                    public void onSuccess(ManagerEntityWrapper result) {
                        if (getCallingActivity() != null) {
                            setResult(2000);
                        }
                        new SyncHelper(getSelf()).syncManagerData(result);
                        if (getSelf() != null) {
                            AnimationDialog.getInstance(getSelf()).dismiss();
                        }
                    }

                    @Override
                    public void onFailure(String code, String content) {
                        if (getSelf() != null) {
                            AnimationDialog.getInstance(getSelf()).dismiss();
                        }
                        // Same silent case for 017777 as in signIn; other failures show content as
                        // a toast.
                        if (TextUtils.isEmpty(code) || !code.contains("\"code\":\"017777\"")){
                            ToastUtil.showToast(content);
                        }
                    }
                }, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results, including those from the register screen opened with 2001, are only logged.
        Log.i(pageName, "onActivityResult_resultCode:" + resultCode + " requestCode:" + requestCode);
    }

    /**
     * A null context does nothing. A context that is not an Activity, such as an application
     * context, needs FLAG_ACTIVITY_NEW_TASK, because Android requires a task to start an activity
     * from outside an Activity.
     */
    public static void start(Context self) {
        if (self != null) {
            Intent intent = new Intent(self, LoginActivity.class);
            if (!(self instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            self.startActivity(intent);
        }
    }

    /**
     * Ticks left in the countdown. Each tick decrements before displaying, so starting at 61 gives
     * labels 60 down to 1.
     */
    private long countdown = 61;

    /**
     * Built with the constructing thread's looper, which for an activity is the main thread, so
     * ticks posted from the Timer thread update sendCodeButton on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace: the first tick turns 61 into 60 and shows 60. The 61st tick, about 61 seconds
            // after the start, reaches 0, re-enables the button, restores the get-code label and
            // cancels the task.
            countdown--;
            if (countdown > 0) {
                String text = getString(R.string.community_login_verify_timer, countdown);
                sendCodeButton.setText(text);
            } else {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(R.string.community_login_get_verify_code);
                countdownTask.cancel();
            }
        }
    };

    /**
     * Resets the count to 61 and cancels any running task first, so a second successful send
     * restarts the count instead of running two tasks against one counter.
     */
    private void startCountdown() {
        countdown = 61;
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        if (countdownTask == null) {
            Timer timer = new Timer();
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            };

            // First tick after one second, then one every second.
            timer.schedule(countdownTask, 1000, 1000);
        }
    }

    /**
     * While the verify panel is open, back only closes the panel and clears the code, matching the
     * panel's back text; otherwise the activity handles back as usual.
     */
    @Override
    public void onBackPressed() {
        if (verifyLayout.getVisibility() == View.VISIBLE) {
            verifyLayout.setVisibility(View.INVISIBLE);
            verifyCodeInput.setText(null);
        } else {
            super.onBackPressed();
        }
    }
}
