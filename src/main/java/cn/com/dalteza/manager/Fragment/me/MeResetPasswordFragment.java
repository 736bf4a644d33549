/*
 * Runs a password-reset screen that uses an SMS verification code: the user enters a phone number,
 * requests a code, types the new password twice and confirms with the title bar's right text.
 * onActivityCreated reads the 'source' and 'phone' arguments, then runs initViews to wire the
 * views and initData to pre-fill the phone and resume a code countdown left by an earlier
 * instance. The countdown state is shared by CountdownRunnable, startCountdown, stopCountdown and
 * onDestroy: countdownSeconds, countdownStart and counting, with one tick posted on timerHandler
 * each second. onDestroy writes the start time to SharedPrefs while a countdown is unfinished.
 * Submitting checks the fields locally in a fixed order before calling findPassword, and a success
 * closes the host activity.
 */
package cn.com.dalteza.manager.Fragment.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.client.LoginActivity;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.VerifyEntityWrapper;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;
import cn.com.dalteza.manager.prefs.SharedPrefs;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class MeResetPasswordFragment extends BaseFragment {

    private EditText phoneInput; //手机,验证码，密码，再次输入密码
    private EditText verifyCodeInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;

    private ImageView passwordToggle;
    private ImageView passwordClear;
    private ImageView confirmToggle;
    private ImageView confirmClear;
    private ImageView phoneClear;
    private Button verifyButton;

    private TitleCommonLayout titleLayout;
    private TextView titleLeftText;
    private TextView titleCenterText;
    private TextView titleRightText;

    /**
     * Set from the 'source' argument. A value of 1 locks the phone field. A value of 3 shows the
     * tips view, hides the back text and opens LoginActivity after a successful reset. Other
     * values change nothing in this class.
     */
    private short source = 0;
    private String phone; //手机
    /**
     * Seconds left in the resend countdown. The value 180 means idle, with the button enabled and
     * showing the get-code text, so 1 to 179 means a countdown is running; updateCountdownText and
     * onDestroy both rely on this.
     */
    private int countdownSeconds = 180;
    /**
     * Wall-clock millis at which the current code was sent, or the value restored from prefs.
     * onDestroy persists it so that a later instance can work out how much time remains.
     */
    private long countdownStart = 0;
    private boolean phoneLocked = false;
    private Handler timerHandler;
    private CountdownRunnable countdownTask;
    /**
     * Each tick checks this flag, so a tick that runs after stopCountdown does nothing.
     */
    private boolean counting;

    /**
     * Posted once per second on timerHandler. It holds the fragment only weakly, so a queued tick
     * does not keep a closed screen reachable. A tick does nothing once the fragment is collected,
     * counting is off, or the activity is gone or finishing.
     */
    static class CountdownRunnable implements Runnable {
        private final WeakReference<MeResetPasswordFragment> fragmentRef;  //自动回收

        CountdownRunnable(MeResetPasswordFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            MeResetPasswordFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.counting && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                // The count is decremented first. From 1 it reaches 0, stops, resets to 180, and
                // the text update re-enables the button. From 135 it shows 134 and queues the next
                // tick through startCountdown.
                if (--fragment.countdownSeconds <= 0) {
                    fragment.stopCountdown();
                    fragment.countdownSeconds = 180;
                    fragment.updateCountdownText();
                } else {
                    fragment.updateCountdownText();
                    fragment.startCountdown();
                }
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_login_reset_layout, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        // getArguments() must be non-null here. A missing 'source' key reads as 0 and a missing
        // 'phone' key as null.
        source = getArguments().getShort("source");
        phone = getArguments().getString("phone"); //手机号
        if (source == 1) {
            phoneLocked = true;
        }
        // initViews must run before initData, because initData writes into phoneInput and reaches
        // verifyButton through startCountdown.
        initViews();
        initData();
    }

    private void initViews() {
        phoneInput = (EditText) getView().findViewById(R.id.community_login_reset_phone);
        verifyCodeInput = (EditText) getView().findViewById(R.id.community_login_reset_input_verify_code);
        passwordInput = (EditText) getView().findViewById(R.id.community_login_reset_input_password);
        confirmPasswordInput = (EditText) getView().findViewById(R.id.community_login_reset_confirm_password);
        passwordToggle = (ImageView) getView().findViewById(R.id.community_login_reset_password_check);
        passwordClear = (ImageView) getView().findViewById(R.id.community_login_reset_password_closed);
        confirmToggle = (ImageView) getView().findViewById(R.id.community_login_reset_confirm_password_check);
        confirmClear = (ImageView) getView().findViewById(R.id.community_login_reset_confirm_password_closed);
        phoneClear = (ImageView) getView().findViewById(R.id.community_login_reset_phone_closed);
        verifyButton = (Button) getView().findViewById(R.id.community_login_reset_get_verify_code);

        passwordToggle.setOnClickListener(clickListener);
        passwordClear.setOnClickListener(clickListener);
        confirmToggle.setOnClickListener(clickListener);
        confirmClear.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
        phoneClear.setOnClickListener(clickListener);

        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        titleLeftText = titleLayout.getTitle_bar_left_txt();
        titleCenterText = titleLayout.getTitle_bar_title_txt();
        titleRightText = titleLayout.getTitle_bar_right_txt();

        titleCenterText.setText(R.string.community_login_edit_pwd_reset);
        titleLeftText.setOnClickListener(clickListener);
        titleRightText.setOnClickListener(clickListener);
        titleRightText.setText(R.string.community_login_reset_confirm);
        titleRightText.setCompoundDrawables(null, null, null, null);
        titleRightText.setVisibility(View.VISIBLE);

        // A locked phone field cannot take focus or input, and its clear icon stays hidden because
        // updateClearButtons skips it.
        if (phoneLocked) {
            phoneInput.setFocusable(false);
            phoneInput.setEnabled(false);
            phoneInput.setTextColor(getContext().getResources().getColor(R.color.gray_99));
            phoneClear.setVisibility(View.INVISIBLE);
        }
        if (source == 3) {
            getView().findViewById(R.id.tv_invalidate_tips).setVisibility(View.VISIBLE);
            titleLeftText.setVisibility(View.GONE);
        }

        // The watchers are attached before initData fills the phone, so that fill fires
        // updateClearButtons and the phone clear icon appears when the field is editable.
        phoneInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        confirmPasswordInput.addTextChangedListener(textWatcher);

    }

    private void initData() {
        timerHandler = new Handler();
        // A single runnable instance is reused for every tick, so stopCountdown can remove the
        // pending one with removeCallbacks.
        countdownTask = new CountdownRunnable(this);

        long mStartTime = SharedPrefs.getInstance().getLong("KEY_VERIFICATION_REST_TIME", 0L);
        if (mStartTime != 0) {
            // The saved time is kept even when no countdown resumes; onDestroy writes it back only
            // while 1 to 179 seconds remain.
            countdownStart = mStartTime;
            // Remaining millis of the 180-second window. A code sent 45 000 ms ago gives 135 000,
            // so 135 seconds resume. One sent 200 000 ms ago gives a negative value, and a start
            // time at or after now gives 180 000 or more; neither case resumes.
            long delt = 180000L - (System.currentTimeMillis() - mStartTime);
            if (delt < 180000L && delt > 0) {
                countdownSeconds = (int) (delt / 1000);
                startCountdown();
            }
        }
        // The 'phone' argument is used when DeviceUtil.isValidPhone accepts it. Otherwise the
        // logged-in user's mobile is used, and if there is no login entity the field stays empty.
        if (!TextUtils.isEmpty(phone) && DeviceUtil.isValidPhone(phone)) {  //手机号填充
            phoneInput.setText(phone);
        } else {
            LoginEntityWrapper loginEntityWrapper = App.getInstance().getLoginEntity();
            if (loginEntityWrapper != null) {
                phoneInput.setText(loginEntityWrapper.getEmpMobile());
            }
        }

        // Puts the cursor after the pre-filled number so that typing appends to it; a locked field
        // takes no input and is skipped.
        if (!phoneLocked) { //光标置于末尾
            CharSequence text = phoneInput.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    /**
     * An empty EventBus subscriber method for the registration made in onActivityCreated; posted
     * EventBusObject events are received and ignored.
     */
    public void onEvent(EventBusObject eventBusObject) {
    }

    /**
     * Closes the whole host activity, not only this fragment. It does nothing when the fragment
     * has no host activity.
     */
    private void finishActivity() {

        Activity activity = getHostActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 设置输入框显示开关
     *
     * @param isVisible 为true显示密码 ，false为不显示密码
     */
    private void togglePasswordVisible(EditText inputText, boolean isVisible) {
        if (isVisible) {
            //如果选中，显示密码
            inputText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            //否则隐藏密码
            inputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        inputText.postInvalidate();
        //切换后将EditText光标置于末尾
        CharSequence charSequence = inputText.getText();
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    /**
     * 发送验证码
     */
    public void requestVerifyCode() {
        // Only emptiness is checked here. The number goes to sendSms with the fixed "4" as the
        // third argument.
        String phone = getTrimmedText(phoneInput);
        if ("".equals(phone)) {
            ToastUtil.showToast(getString(R.string.community_login_register_tip_phone_lack_warn));
        } else {
            // The button stays disabled while the request is pending, so repeated taps send
            // nothing more. On success it stays disabled through startCountdown; on failure it is
            // re-enabled with the retry label.
            verifyButton.setText(R.string.community_login_verify_ing);
            verifyButton.setEnabled(false);
            AppEnvironment.getInstance().getApiRequests().sendSms(phone, "", "4", new ResultCallback<VerifyEntityWrapper>() {
                @Override
                public void onSuccess(VerifyEntityWrapper entity) {
                    // The send time is recorded before the countdown starts, so that onDestroy can
                    // persist it and a later instance can resume.
                    countdownStart = System.currentTimeMillis();
                    startCountdown();
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    verifyButton.setEnabled(true);
                    verifyButton.setText(R.string.community_login_get_verify_code_again);
                    Toast.makeText(getHostActivity(), errorMsg, Toast.LENGTH_LONG).show();
                }
            }, getHostActivity());
        }
    }

    private void submit() {
        String phone = getTrimmedText(phoneInput);
        String code = getTrimmedText(verifyCodeInput);
        String password = getTrimmedText(passwordInput);
        String confirmPassword = getTrimmedText(confirmPasswordInput);
        submitReset(phone, code, password, confirmPassword);
    }

    /**
     * 重置密码
     * 提交
     */

    private void submitReset(String phone, String code, String newPassword, String confirmPwd) {
        // Only the first failing check is toasted, in this order: both passwords present, phone
        // present, code present, length from 8 to 16 inclusive (7 or 17 characters fail, 8 and 16
        // pass), then both entries equal.
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showToast(getString(R.string.community_login_pass_no_lack));
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(getString(R.string.community_login_register_tip_phone_lack_warn));
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(getString(R.string.community_login_input_verify_code_again));
        } else if (newPassword.length() < 8 || newPassword.length() > 16) {
            ToastUtil.showToast(getString(R.string.community_login_pwd_length_require));
        } else if (!newPassword.equals(confirmPwd)) {
            ToastUtil.showToast(getString(R.string.community_login_pass_no_inconformity));
        } else {
            if (getHostActivity() != null) {
                AnimationDialog.getInstance(getHostActivity()).show();
            }
            // The new password reaches findPassword after passing through DeviceUtil.md5. The
            // confirmation entry is used only for the local equality check.
            AppEnvironment.getInstance().getApiRequests().findPassword(code, DeviceUtil.md5(newPassword), phone, new ResultCallback<EntityWrapper>() {
                @Override
                public void onSuccess(EntityWrapper responseEntity) {
                    if (getHostActivity() != null) {
                        AnimationDialog.getInstance(getHostActivity()).dismiss();
                    }

                    // Shows the server's content text, then for source 3 opens LoginActivity
                    // before the host activity is finished.
                    ToastUtil.showToast(responseEntity.getContent());
                    if (source == 3) {
                        LoginActivity.start(getActivity());
                    }
                    finishActivity();
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    if (getHostActivity() != null) {
                        AnimationDialog.getInstance(getHostActivity()).dismiss();
                    }
                    ToastUtil.showToast(errorMsg);
                }
            }, getContext());
        }
    }

    /**
     * Calling stopCountdown first removes any pending tick, so at most one tick is ever queued.
     * counting is then set back to true, because stopCountdown had just cleared it.
     */
    public void startCountdown() {
        verifyButton.setEnabled(false);
        stopCountdown();
        counting = true;
        timerHandler.postDelayed(countdownTask, 1000);
    }

    public void stopCountdown() {
        counting = false;
        timerHandler.removeCallbacks(countdownTask);
    }

    private void updateCountdownText() {
        // Below 180 the button shows the formatted seconds left. At 180, the value restored after
        // a countdown ends, the enabled get-code button comes back.
        if (countdownSeconds < 180) {
            verifyButton.setText(String.format(getString(R.string.community_login_verify_timer), countdownSeconds));
        } else {
            verifyButton.setEnabled(true);
            verifyButton.setText(R.string.community_login_get_verify_code);
        }
    }


    @Override
    public void onDestroy() {
        // Only 1 to 179 seconds left counts as unfinished. Otherwise 0 is stored, and initData
        // treats 0 as nothing to resume.
        if (countdownSeconds < 180 && countdownSeconds > 0) {
            stopCountdown();  //倒计时未结束，保存开始时间以便恢复
            SharedPrefs.getInstance().putLong("KEY_VERIFICATION_REST_TIME", countdownStart);
        } else {
            SharedPrefs.getInstance().putLong("KEY_VERIFICATION_REST_TIME", 0L);
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    /**
     * The three watched fields share this watcher, so any edit recomputes all of the clear icons,
     * not only the edited field's.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateClearButtons();
        }
    };

    /**
     * 更新按钮状态
     */
    public void updateClearButtons() {
        String phone = getTrimmedText(phoneInput);
        String password = getTrimmedText(passwordInput);
        String confirmPassword = getTrimmedText(confirmPasswordInput);

        //如果输入存在内容,则显示图标
        if (!phoneLocked) {
            // An icon is set visible only when its field has text and the icon is not already
            // visible, and it is hidden when the field is empty; the two password icons follow the
            // same rule.
            if (phone.length() > 0
                    && phoneClear.getVisibility() != View.VISIBLE) {
                phoneClear.setVisibility(View.VISIBLE);
            } else if (phone.length() <= 0) {
                phoneClear.setVisibility(View.INVISIBLE);
            }
        }

        if (password.length() > 0
                && passwordClear.getVisibility() != View.VISIBLE) {
            passwordClear.setVisibility(View.VISIBLE);
        } else if (password.length() <= 0) {
            passwordClear.setVisibility(View.INVISIBLE);
        }

        if (confirmPassword.length() > 0
                && confirmClear.getVisibility() != View.VISIBLE) {
            confirmClear.setVisibility(View.VISIBLE);
        } else if (confirmPassword.length() <= 0) {
            confirmClear.setVisibility(View.INVISIBLE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.title_bar_left_txt: //头部返回
                    finishActivity();
                    break;

                case R.id.community_login_reset_get_verify_code: //获取验证码
                    requestVerifyCode();
                    break;

                case R.id.community_login_reset_confirm_password_check: //点击效果
                    if (confirmVisible) {
                        confirmToggle.setImageResource(R.drawable.icon_password_eye_black);
                    } else {
                        confirmToggle.setImageResource(R.drawable.icon_password_eye_gray);
                    }

                    togglePasswordVisible(confirmPasswordInput, confirmVisible);
                    confirmVisible = !confirmVisible;
                    break;
                // The flag holds what the next tap will do. It starts true, so the first tap sets
                // the black eye, shows the text and flips to false; the second tap sets the gray
                // eye, masks the text and flips back.
                case R.id.community_login_reset_password_check: //点击效果
                    if (passwordVisible) {
                        passwordToggle.setImageResource(R.drawable.icon_password_eye_black);
                    } else {
                        passwordToggle.setImageResource(R.drawable.icon_password_eye_gray);
                    }

                    togglePasswordVisible(passwordInput, passwordVisible);
                    passwordVisible = !passwordVisible;
                    break;

                case R.id.title_bar_right_txt://点击完成，重置密码
                    // Taps for which DeviceUtil.isFastClick returns true are ignored, so they do
                    // not start another submission.
                    if (!DeviceUtil.isFastClick()) {
                        submit();
                    }
                    break;
                // Clearing a field fires textWatcher, which then hides that field's clear icon.
                case R.id.community_login_reset_confirm_password_closed: //清空信息
                    confirmPasswordInput.setText("");
                    break;

                case R.id.community_login_reset_password_closed:
                    passwordInput.setText("");
                    break;

                case R.id.community_login_reset_phone_closed:
                    phoneInput.setText("");
                    break;
            }
        }
    };
    /**
     * Both flags start true, so the first tap on either eye icon applies the plain-text
     * transformation.
     */
    private boolean passwordVisible = true; //密码默认隐藏与显示
    private boolean confirmVisible = true; //确认密码默认隐藏与显示

}
