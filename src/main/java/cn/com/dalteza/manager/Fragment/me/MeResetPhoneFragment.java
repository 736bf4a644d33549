/*
 * Runs a phone-number change screen: the user enters a phone number, requests an SMS code for it,
 * enters that code and a password, then confirms with the title bar's right text.
 * onActivityCreated wires the views and listeners and loads the current UserInfo. The resend
 * countdown runs on a java.util.Timer whose task only posts message 0 to countdownHandler, so the
 * decrement and the button updates happen on the handler's thread. startCountdown restarts the
 * countdown from 601, and onDestroy stops it. Confirming runs validateAndSubmit, which checks the
 * inputs in a fixed order and shows a loading dialog when all of them pass.
 */
package cn.com.dalteza.manager.Fragment.me;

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
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.VerifyEntityWrapper;
import cn.com.dalteza.manager.model.entity.contacts.UserInfo;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class MeResetPhoneFragment extends BaseFragment {

    private EditText phoneInput; //手机,验证码，密码
    private EditText verifyCodeInput;
    private EditText passwordInput; //验证密码
    private ImageView passwordToggle;
    private ImageView passwordClear;

    private ImageView phoneClear;
    private Button verifyButton;  //验证码按钮

    private TitleCommonLayout titleLayout;
    private TextView titleLeftText;
    private TextView titleCenterText;
    private TextView titleRightText;


    /**
     * The task of the running Timer. It is replaced on each startCountdown and cancelled when the
     * count reaches 0 or the screen is destroyed.
     */
    private TimerTask countdownTask;
    /**
     * Seconds left. It starts at 601, so the first tick, one second after sending, shows 600, and
     * the button unlocks on the tick that brings it to 0.
     */
    private long countdownSeconds = 601;

    private UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_login_reset_phone_layout, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        initViews();

            // Falls back to a blank UserInfo with an empty nickname and phone, so userInfo is
            // never null once this method has run.
            userInfo = App.getInstance().getUserInfo();
            if (userInfo == null) {
                userInfo = new UserInfo();
                userInfo.setNickname("");
                userInfo.setPhone("");

            }

    }

    private void initViews() {
        phoneInput = (EditText) getView().findViewById(R.id.community_login_reset_phone);
        verifyCodeInput = (EditText) getView().findViewById(R.id.community_login_reset_input_verify_code);
        passwordInput = (EditText) getView().findViewById(R.id.community_login_reset_input_password);
        passwordToggle = (ImageView) getView().findViewById(R.id.community_login_reset_password_check);
        passwordClear = (ImageView) getView().findViewById(R.id.community_login_reset_password_closed);
        phoneClear = (ImageView) getView().findViewById(R.id.community_login_reset_phone_closed);
        verifyButton = (Button) getView().findViewById(R.id.community_login_reset_get_verify_code);

        passwordToggle.setOnClickListener(clickListener);
        passwordClear.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
        phoneClear.setOnClickListener(clickListener);

        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        titleLeftText = titleLayout.getTitle_bar_left_txt();
        titleCenterText = titleLayout.getTitle_bar_title_txt();
        titleRightText = titleLayout.getTitle_bar_right_txt();

        titleCenterText.setText(R.string.community_login_edit_mobile);
        titleLeftText.setOnClickListener(clickListener);
        titleRightText.setOnClickListener(clickListener);
        titleRightText.setText(R.string.community_login_reset_confirm);
        titleRightText.setCompoundDrawables(null, null, null, null);
        titleRightText.setVisibility(View.VISIBLE);

        phoneInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
    }



    public void onEvent(EventBusObject eventBusObject) {
    }

    /**
     * Finishes the whole host activity; getHostActivity() has to return an activity at this point.
     */
    private void finishActivity() {
        getHostActivity().finish();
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
        // Checks emptiness first, then DeviceUtil.isValidPhone, each failure with its own toast.
        // Only a number that passes both reaches sendSms, with the fixed "2" as the third
        // argument.
        String phone = getTrimmedText(phoneInput);

        if ("".equals(phone)) {
            ToastUtil.showToast(getString(R.string.community_login_register_tip_phone_lack_warn));
        } else if (!DeviceUtil.isValidPhone(phone)) {
            ToastUtil.showToast(getString(R.string.community_login_not_phone_tip_msg_warn));
        } else {
            verifyButton.setText(R.string.community_login_verify_ing);
            // The button stays disabled while the request is pending. Success keeps it locked
            // through the countdown; failure re-enables it with the retry label and a long toast
            // of the server message.
            verifyButton.setEnabled(false);

            AppEnvironment.getInstance().getApiRequests().sendSms(phone, "", "2", new ResultCallback<VerifyEntityWrapper>() {
                @Override
                public void onSuccess(VerifyEntityWrapper responseEntity) {
                    // This countdown exists only in memory and nothing is saved, so a new instance
                    // of the screen starts with no countdown.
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

        validateAndSubmit( phone, code, password);
    }

    /**
     * 校验输入并提交
     */

    private void validateAndSubmit( String phone, String code, String newPassword) {
        // The first failing check wins, in this order: password present, phone present, phone
        // valid, code present, then password from 8 to 16 characters (8 passes, 17 fails).
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showToast(getString(R.string.community_login_pass_no_lack));
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(getString(R.string.community_login_register_tip_phone_lack_warn));
        } else if (!DeviceUtil.isValidPhone(phone)) {
            ToastUtil.showToast(getString(R.string.community_login_not_phone_tip_msg_warn));
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(getString(R.string.community_login_input_verify_code_again));
        } else if (newPassword.length() < 8 || newPassword.length() > 16) {
            ToastUtil.showToast(getString(R.string.community_login_pwd_length_require));
        } else {
            // After every check passes, the loading dialog is shown, and only when a host activity
            // exists.
            if (getHostActivity() != null) {
                AnimationDialog.getInstance(getHostActivity()).show();
            }
        }
    }

    private void startCountdown() {
        // Resetting to 601 on each start makes a resend restart the full count rather than
        // continue the old one.
        countdownSeconds = 601;
        // Cancelling the previous task before a new one is scheduled keeps a single task posting
        // ticks.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTask == null) {
            final Timer timer = new Timer();
            countdownTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's background thread, so it only posts message 0 and leaves
                    // all view changes to countdownHandler.
                    countdownHandler.sendEmptyMessage(0);
                }

            };
            // The first run comes after 1 000 ms, then one every 1 000 ms until the task is
            // cancelled.
            timer.schedule(countdownTask, 1000, 1000);

        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment. Every tick from the timer thread is handled there in order.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                verifyButton.setText(getString(R.string.community_login_verify_timer, countdownSeconds));
            } else {
                // At 0 the button is re-enabled with the get-code text and the task is cancelled,
                // so no further ticks are posted.
                verifyButton.setEnabled(true);
                verifyButton.setText(R.string.community_login_get_verify_code);
                countdownTask.cancel();
            }
        }
    };


    /**
     * Both watched fields share this watcher, so any edit recomputes both clear icons.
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

            //如果输入存在内容,则显示图标
            if (phone.length() > 0
                    && phoneClear.getVisibility() != View.VISIBLE) {
                phoneClear.setVisibility(View.VISIBLE);
            } else if (phone.length() <= 0) {
                phoneClear.setVisibility(View.INVISIBLE);
            }



        if (password.length() > 0
                && passwordClear.getVisibility() != View.VISIBLE) {
            passwordClear.setVisibility(View.VISIBLE);
        } else if (password.length() <= 0) {
            passwordClear.setVisibility(View.INVISIBLE);
        }

        }




    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.title_bar_left_txt: //头部返回
                    MeResetPhoneFragment.this.finishActivity();
                    break;

                case R.id.community_login_reset_get_verify_code: //获取验证码
                    MeResetPhoneFragment.this.requestVerifyCode();
                    break;

                // The flag holds what the next tap will do. It starts true, so the first tap sets
                // the black eye, shows the password and flips to false; the second tap sets the
                // gray eye and masks it again.
                case R.id.community_login_reset_password_check: //点击效果
                    if (passwordVisible) {
                        passwordToggle.setImageResource(R.drawable.icon_password_eye_black);
                    } else {
                        passwordToggle.setImageResource(R.drawable.icon_password_eye_gray);
                    }

                    MeResetPhoneFragment.this.togglePasswordVisible(passwordInput, passwordVisible);
                    passwordVisible = !passwordVisible;
                    break;

                case R.id.title_bar_right_txt://完成
                    // Taps for which DeviceUtil.isFastClick returns true are ignored, so they do
                    // not run validation again.
                    if (!DeviceUtil.isFastClick()) {
                        MeResetPhoneFragment.this.submit();
                    }
                    break;

                case R.id.community_login_reset_password_closed:
                    // Clearing a field fires textWatcher, which hides that field's clear icon.
                    passwordInput.setText("");
                    break;

                case R.id.community_login_reset_phone_closed:
                    phoneInput.setText("");
                    break;
            }
        }
    };
    /**
     * Starts true, so the first tap on the eye icon applies the plain-text transformation.
     */
    private boolean passwordVisible = true; //密码默认隐藏与显示
    private boolean confirmVisible = true; //确认密码默认隐藏与显示

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen; a tick left would update a detached fragment.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        // Cancelling the task stops only future runs, so removing message 0 also drops ticks
        // already queued on the handler.
        countdownHandler.removeMessages(0);
        EventBus.getDefault().unregister(this);
    }
}
