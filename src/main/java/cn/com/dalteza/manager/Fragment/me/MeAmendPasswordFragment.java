/*
 * Lets the user change their password from three input fields: the current password, the new
 * password and a confirmation. The startup arguments are read in onActivityCreated before
 * initViews wires the fields. The "source" argument decides whether the current password is
 * required. One TextWatcher keeps each field's clear icon in step with its text. One click
 * listener handles the eye toggles, the clear icons, the back action and the submit action. Submit
 * checks the fields locally first. Only then does it send MD5 digests of the old and new
 * passwords, and it finishes the host activity on success.
 */
package cn.com.dalteza.manager.Fragment.me;

import android.app.Activity;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;
import de.greenrobot.event.EventBus;

/**
 * 重置密码
 *
 */

public class MeAmendPasswordFragment extends BaseFragment {

    /**
     * Each input has a pair of icons: an eye that toggles plain text and a clear icon that empties
     * the field. The current-password field's eye is named passwordCheckIcon.
     */
    private ImageView passwordCheckIcon, passwordClearIcon, newPasswordEyeIcon, newPasswordClearIcon, confirmPasswordEyeIcon, confirmPasswordClearIcon;
    private EditText passwordInput, newPasswordInput, confirmPasswordInput;
    private TitleCommonLayout titleLayout;
    private TextView titleLeftText;
    private TextView titleText;
    private TextView titleRightText;
    private String phone;
    private short source;
    private long countdown = 61;
    /**
     * When false, an empty current password still passes validation. It is set to false only when
     * the "source" argument equals 2.
     */
    private boolean passwordRequired = true;
    /**
     * Shared by all three inputs, so an edit in any field re-evaluates all three clear icons at
     * once.
     */
    private TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including the setText("") calls from the clear icons, so
            // clearing a field also hides its icon.
            updateClearIcons();
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_login_amend_password_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregister in onDestroy. greenrobot EventBus refuses to register a class
        // that has no public onEvent method, which is why the empty onEvent below exists.
        EventBus.getDefault().register(this);
        // getArguments() must be non-null here. The caller has to supply a Bundle with "source" (a
        // short) and "phone". A missing "source" key reads as 0, which keeps the current password
        // required.
        source = this.getArguments().getShort("source");
        phone = this.getArguments().getString("phone");
        if (source == 2) {
            passwordRequired = false;
        }
        initViews();
    }

    private void initViews() {
        // The views are looked up from getView(), so this has to run after onCreateView has
        // returned the inflated layout.
        passwordInput = (EditText) this.getView().findViewById(R.id.community_login_input_password);
        newPasswordInput = (EditText) this.getView().findViewById(R.id.community_login_reset_input_password);
        confirmPasswordInput = (EditText) this.getView().findViewById(R.id.community_login_reset_confirm_password);
        passwordCheckIcon = (ImageView) this.getView().findViewById(R.id.community_login_password_check);
        passwordClearIcon = (ImageView) this.getView().findViewById(R.id.community_login_password_closed);

        newPasswordEyeIcon = (ImageView) this.getView().findViewById(R.id.community_login_reset_password_check);
        newPasswordClearIcon = (ImageView) this.getView().findViewById(R.id.community_login_reset_password_closed);

        confirmPasswordEyeIcon = (ImageView) this.getView().findViewById(R.id.community_login_reset_confirm_password_check);
        confirmPasswordClearIcon = (ImageView) this.getView().findViewById(R.id.community_login_reset_confirm_password_closed);

        passwordCheckIcon.setOnClickListener(clickListener);
        passwordClearIcon.setOnClickListener(clickListener);

        newPasswordEyeIcon.setOnClickListener(clickListener);
        newPasswordClearIcon.setOnClickListener(clickListener);

        confirmPasswordEyeIcon.setOnClickListener(clickListener);
        confirmPasswordClearIcon.setOnClickListener(clickListener);

        titleLayout = (TitleCommonLayout) this.getView().findViewById(R.id.title_layout);
        titleLeftText = titleLayout.getTitle_bar_left_txt();
        titleText = titleLayout.getTitle_bar_title_txt();
        titleRightText = titleLayout.getTitle_bar_right_txt();
        titleText.setText(R.string.community_login_edit_pwd_reset);
        titleLeftText.setOnClickListener(clickListener);
        titleRightText.setOnClickListener(clickListener);
        titleRightText.setText(R.string.community_login_reset_confirm);
        // Removes any drawable the shared title layout puts on the right-hand text, so it shows
        // only the confirm label and acts as the submit button.
        titleRightText.setCompoundDrawables(null, null, null, null);
        titleRightText.setVisibility(View.VISIBLE);
        /*关闭 切换*/
        passwordInput.addTextChangedListener(passwordTextWatcher);

        newPasswordInput.addTextChangedListener(passwordTextWatcher);

        confirmPasswordInput.addTextChangedListener(passwordTextWatcher);
    }

    private void submit() {
        String password = getTrimmedText(passwordInput);
        String newPassword = getTrimmedText(newPasswordInput);
        String confirmPasswordStr = getTrimmedText(confirmPasswordInput);
        // The text from getTrimmedText is what gets validated and hashed, so whatever that helper
        // strips never reaches the checks or the request.
        submitNewPassword(password, newPassword, confirmPasswordStr);
    }

    private void submitNewPassword(String password, String newPassword, String confirmPassword) {
        // The checks run in a fixed order and only the first failure is toasted. Missing fields
        // come first, then the new password's length, then whether the two new entries match. For
        // example, a new password of "abc1234" with a mismatched confirmation reports the length
        // error (7 < 8), not the mismatch.
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword) || (passwordRequired && TextUtils.isEmpty(password))) {
            ToastUtil.showToast(getString(R.string.community_login_pass_no_lack));
        } else if (newPassword.length() < 8 || newPassword.length() > 16) {
            ToastUtil.showToast(getString(R.string.community_login_pwd_length_require));
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtil.showToast(getString(R.string.community_login_pass_no_inconformity));
        } else {

            if (getHostActivity() != null) {
                // The progress dialog is shown only while a host activity exists. Both callbacks
                // repeat the same null check before dismissing it.
                AnimationDialog.getInstance(getHostActivity()).show();
            }
            // The plain passwords are never sent; both go through DeviceUtil.md5 first. When
            // passwordRequired is false the current password may be empty, and it is still hashed
            // and sent.
            AppEnvironment.getInstance().getApiRequests().modifyPassword(DeviceUtil.md5(password), DeviceUtil.md5(newPassword), new ResultCallback<EntityWrapper>() {
                @Override
                public void onSuccess(EntityWrapper wrapper) {
                    if (getHostActivity() != null) {
                        AnimationDialog.getInstance(getHostActivity()).dismiss();
                    }
                    // On success the toast shows the server's own message from the wrapper, and
                    // then the screen closes.
                    ToastUtil.showToast(wrapper.getContent());
                    closeActivity();
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    if (getHostActivity() != null) {
                        AnimationDialog.getInstance(getHostActivity()).dismiss();
                    }
                    // On failure the screen stays open with the fields untouched, so the user can
                    // correct them and submit again.
                    ToastUtil.showToast(errorMessage);
                }
            }, getContext());
        }
    }

    private void closeActivity() {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * All three flags start true. The first tap on an eye icon therefore shows the text and turns
     * the icon black. Each tap passes the current flag to setPasswordVisible and then inverts it,
     * so taps alternate between shown and hidden.
     */
    private boolean passwordVisible = true;
    private boolean newPasswordVisible = true;
    private boolean confirmPasswordVisible = true;

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.community_login_password_closed:
                    // Clearing goes through setText, which fires passwordTextWatcher and hides
                    // this clear icon.
                    passwordInput.setText("");
                    break;
                case R.id.community_login_password_check:
                    if (passwordVisible) {
                        passwordCheckIcon.setImageResource(R.drawable.icon_password_eye_black);
                    } else {
                        passwordCheckIcon.setImageResource(R.drawable.icon_password_eye_gray);
                    }
                    setPasswordVisible(passwordInput, passwordVisible);
                    passwordVisible = !passwordVisible;
                    break;
                case R.id.community_login_reset_password_check:
                    if (newPasswordVisible) {
                        newPasswordEyeIcon.setImageResource(R.drawable.icon_password_eye_black);
                    } else {
                        newPasswordEyeIcon.setImageResource(R.drawable.icon_password_eye_gray);
                    }
                    setPasswordVisible(newPasswordInput, newPasswordVisible);
                    newPasswordVisible = !newPasswordVisible;
                    break;
                case R.id.community_login_reset_password_closed:
                    newPasswordInput.setText("");
                    break;
                case R.id.community_login_reset_confirm_password_check:
                    if (confirmPasswordVisible) {
                        confirmPasswordEyeIcon.setImageResource(R.drawable.icon_password_eye_black);
                    } else {
                        confirmPasswordEyeIcon.setImageResource(R.drawable.icon_password_eye_gray);
                    }
                    setPasswordVisible(confirmPasswordInput, confirmPasswordVisible);
                    confirmPasswordVisible = !confirmPasswordVisible;
                    break;
                case R.id.community_login_reset_confirm_password_closed:
                    confirmPasswordInput.setText("");
                    break;
                case R.id.title_bar_left_txt:
                    closeActivity();
                    break;
                case R.id.title_bar_right_txt:
                    // DeviceUtil.isFastClick filters rapid repeat taps so one burst of taps does
                    // not start several password requests.
                    if (!DeviceUtil.isFastClick()) {
                        submit();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示/隐藏密码
     */
    private void setPasswordVisible(EditText editText, boolean visible) {
        // true swaps in HideReturnsTransformationMethod, which shows the characters; false swaps
        // in PasswordTransformationMethod, which masks them.
        if (visible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.postInvalidate();
        // Afterwards the cursor is placed after the last character, so the user keeps typing at
        // the end wherever the transformation change left the selection.
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * 切换显示图标更新
     */
    public void updateClearIcons() {
        // A field counts as filled when getTrimmedText returns a non-empty string.
        String password = getTrimmedText(passwordInput);
        String newPassword = getTrimmedText(newPasswordInput);
        String confirmPassword = getTrimmedText(confirmPasswordInput);

        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the row does not
        // shift as the icon appears and disappears. The VISIBLE branch is skipped when the icon is
        // already visible.
        if (password.length() > 0 && passwordClearIcon.getVisibility() != View.VISIBLE) {
            passwordClearIcon.setVisibility(View.VISIBLE);
        } else if (password.length() <= 0) {
            passwordClearIcon.setVisibility(View.INVISIBLE);
        }

        if (newPassword.length() > 0 && newPasswordClearIcon.getVisibility() != View.VISIBLE) {
            newPasswordClearIcon.setVisibility(View.VISIBLE);
        } else if (newPassword.length() <= 0) {
            newPasswordClearIcon.setVisibility(View.INVISIBLE);
        }

        if (confirmPassword.length() > 0 && confirmPasswordClearIcon.getVisibility() != View.VISIBLE) {
            confirmPasswordClearIcon.setVisibility(View.VISIBLE);
        } else if (confirmPassword.length() <= 0) {
            confirmPasswordClearIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Receives nothing useful. It exists so the EventBus registration in onActivityCreated is
     * accepted.
     */
    public void onEvent(EventBusObject eventBusObject) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
