/*
 * Runs a three-part registration screen: account fields, password plus a cascading
 * company/project/department/position selection, and a success panel. Each text change flows
 * through one TextWatcher into updateButtonState, which sets the clear icons and the submit button
 * colour. Picking an item in a level's picker stores its guid and requests the next level's list
 * into parallel name/bean lists, which the next picker reads by index. A verification SMS starts a
 * per-second countdown driven by a Timer and a Handler. Submitting runs validateInput and then one
 * register request; on the success code the password panel is swapped for the success panel.
 */
package cn.com.dalteza.manager.client;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.model.entity.basis.CompanyEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.CompanyEntityWrapper.CompanysBean;
import cn.com.dalteza.manager.model.entity.basis.DepartmentEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.DepartmentEntityWrapper.DepartmentsBean;
import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.PostEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.PostEntityWrapper.LevelsBean;
import cn.com.dalteza.manager.model.entity.basis.ProjectEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.ProjectEntityWrapper.ProjectsBean;
import cn.com.dalteza.manager.model.entity.basis.VerifyEntityWrapper;
import cn.com.dalteza.manager.widget.SpannableTextView;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;
import cn.com.dalteza.manager.widget.dialog.ListDialog;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity{

    private ScrollView scrollView;
    private ViewGroup logoLayout;
    private GoogleApiClient googleApiClient;
    private ProgressDialog progressDialog;

    private EditText etUsername;
    private ImageView ivUsernameClear;
    private EditText etPhone;
    private ImageView ivPhoneClear;
    private EditText etVerify;
    private TextView tvVerifySend;
    /**
     * Seconds left before the verify button is re-enabled; startCountdown resets it to 61 and
     * countdownHandler decrements it once per tick.
     */
    private long countdownSeconds = 61;
    /**
     * The single live countdown task, kept so a new countdown can cancel the previous one and so
     * the handler can cancel it when the count reaches zero.
     */
    private TimerTask countdownTask;
    private int pendingIndex = -1;
    /**
     * Guids of the current selection at each level, set in showPicker from the bean at the picked
     * index; validateInput requires all four to be non-empty before registering.
     */
    private String companyGuid,projectGuid,departmentGuid,positionGuid;
    /**
     * Each names list is filled in the same loop and order as its bean list below, so a picker
     * index into cityNames, projectNames, departmentNames or positionNames selects the matching
     * entry in companies, projects, departments or levels.
     */
    private ArrayList<String> cityNames = new ArrayList<>();
    private ArrayList<String> departmentNames = new ArrayList<>();
    private ArrayList<String> projectNames = new ArrayList<>();
    private ArrayList<String> positionNames = new ArrayList<>();
    private ArrayList<CompanysBean> companies= new ArrayList<>();
    private ArrayList<ProjectsBean> projects = new ArrayList<>();
    private ArrayList<DepartmentsBean> departments = new ArrayList<>();
    private ArrayList<LevelsBean> levels = new ArrayList<>();
    /**
     * Shared by the three first-step EditTexts. Returning false leaves the event unconsumed, so
     * the field still gets its normal focus and cursor handling.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v,MotionEvent event)
        {
            if (event.getAction()==MotionEvent.ACTION_DOWN)
            {
                dismissKeyboard();
            }
            return false;
        }
    };

    /**
     * One listener for every clickable view on the screen, dispatched by view id; the agreement
     * text is also registered here but has no case, so a plain tap on it does nothing here.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.community_register_back:
                    finish();
                    break;
                case R.id.community_register_username_closed:
                    etUsername.setText("");
                    break;
                case R.id.community_register_phone_closed:
                    etPhone.setText("");
                    break;
                case R.id.community_register_verify_send:
                    sendVerifyCode();
                    break;
                case R.id.community_register_password_check:
                    // The icon is chosen from the flag before it is flipped. With the initial true
                    // flag, the first tap shows the black eye and togglePasswordVisibility reveals
                    // the text, returning false for the next tap.
                    if (passwordVisible){
                        ivPasswordToggle.setImageResource(R.drawable.icon_password_eye_black);
                    }else {
                        ivPasswordToggle.setImageResource(R.drawable.icon_password_eye_gray);
                    }
                    passwordVisible = togglePasswordVisibility(etPassword,passwordVisible);
                    break;
                case R.id.community_register_password_closed:
                    etPassword.setText("");
                    break;
                case R.id.community_register_confirm_password_closed:
                    etConfirmPassword.setText("");
                    break;
                case R.id.community_register_confirm_password_check:
                    if (confirmPasswordVisible){
                        ivConfirmToggle.setImageResource(R.drawable.icon_password_eye_black);
                    }else {
                        ivConfirmToggle.setImageResource(R.drawable.icon_password_eye_gray);
                    }
                    confirmPasswordVisible = togglePasswordVisibility(etConfirmPassword,confirmPasswordVisible);
                    break;
                case R.id.community_register_city_select:
                    // The city picker has no emptiness check here; if the company list has not
                    // loaded, showPicker returns without showing anything.
                    showPicker(getString(R.string.register_change_cities),cityNames,tvCity,tvCity.getText().toString());
                    break;
                case R.id.community_register_project_select:
                    // Each lower level can only be picked once the level above has been chosen and
                    // its list has arrived; otherwise a toast asks the user to choose the upper
                    // level first.
                    if (projects!=null&&projects.size()>0){
                        showPicker(getString(R.string.register_change_items),projectNames,tvProject,tvProject.getText().toString());
                    }else {
                        ToastUtil.showToast(R.string.register_change_cities_first);
                    }
                    break;
                case R.id.community_register_department_select:
                    if (departments!=null&&departments.size()>0){
                        showPicker(getString(R.string.community_sign_in_department_tip),departmentNames,tvDepartment,tvDepartment.getText().toString());
                    }else {
                        if (departments.size()==0){
                            ToastUtil.showToast(R.string.register_change_depart_null);
                        }else {
                            ToastUtil.showToast(R.string.register_change_items_first);
                        }
                    }
                    break;
                case R.id.community_register_position_select:
                    if (levels!=null&&levels.size()>0){
                        showPicker(getString(R.string.register_change_positions),positionNames,tvPosition,tvPosition.getText().toString());
                    }else {
                        ToastUtil.showToast(R.string.register_change_depart_first);
                    }
                    break;
                // The send button always carries this listener, so pressing it even while it looks
                // disabled still reaches submitRegister, where validateInput decides whether a
                // request is made.
                case R.id.community_register_btn_send:
                    submitRegister();
                    break;
                case R.id.community_register_back_login:
                    finish();
                    break;
            }
        }


    };
    /**
     * Both flags start true and are replaced by the return value of togglePasswordVisibility on
     * each eye tap.
     */
    private boolean passwordVisible = true, confirmPasswordVisible = true;

    /**
     * Attached to every field and selection label, so typing, clearing, or a picker or reset
     * changing a label's text all re-run updateButtonState.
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
            updateButtonState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basis_community_register);
        initViews();

        // The progress dialog is created non-cancelable, so back-press cannot dismiss it once it
        // is shown.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Built with the App Indexing API; it is not connected anywhere in the lifecycle methods
        // below.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(com.google.android.gms.appindexing.AppIndex.API).build();
    }

    private void initViews(){
        setTitle(R.string.community_login_register);
        scrollView = (ScrollView) findViewById(R.id.basis_community_register_scrollView);
        logoLayout = (ViewGroup)findViewById(R.id.logo_layout);

        // All three steps' views are bound before loadCompanies, since its callback and the
        // pickers it feeds rely on those views existing.
        initFirstStep();
        initSecondStep();
        initThirdStep();
        // Only the top level is fetched at start; projects, departments and positions are fetched
        // one level at a time as the user picks in showPicker.
        loadCompanies();
    }

    /**
     * Requests the company list that feeds the city picker. Failure only shows the error message
     * and leaves any earlier lists untouched.
     */
    private void loadCompanies(){
        AppEnvironment.getInstance().getApiRequests().getCompanyList(new ResultCallback<CompanyEntityWrapper>() {
            @Override
            public void onSuccess(CompanyEntityWrapper result) {
                // Only a non-null result whose code equals "000000" replaces the lists; any other
                // code leaves them as they were, with no message shown.
                if (result!=null&&"000000".equals(result.getCode())){
                    companies.clear();
                    companies.addAll(result.getCompanys());
                    cityNames.clear();
                    // Names are appended in the same order as the beans so that picker indices
                    // line up with companies.
                    for (CompanysBean companysBean : result.getCompanys()){
                        cityNames.add(companysBean.getPtyName());
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
            }
        },context);
    }

    /**
     * Fetches departments for the chosen project guid; an empty or null guid makes no request, so
     * the previous department list stays in place.
     */
    private void loadDepartments(String guid){
        if (!TextUtils.isEmpty(guid)) {
            AppEnvironment.getInstance().getApiRequests().getDepartmentList(guid, new ResultCallback<DepartmentEntityWrapper>() {
                @Override
                public void onSuccess(DepartmentEntityWrapper result) {
                    // Both lists are cleared and refilled together, keeping departments and
                    // departmentNames the same length for the index guard in showPicker.
                    if (result != null && "000000".equals(result.getCode())) {
                        departments.clear();
                        departments.addAll(result.getDepartments());
                        departmentNames.clear();
                        for (DepartmentsBean departmentsBean : result.getDepartments()) {
                            departmentNames.add(departmentsBean.getDepName());
                        }
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    ToastUtil.showToast(errorMsg);
                }
            }, context);
        }
    }

    /**
     * Fetches the projects under the chosen company guid. Unlike loadDepartments, only null is
     * rejected here, so an empty guid is still sent.
     */
    private void loadProjects(String cityGuid){
        if (cityGuid!=null) {
            AppEnvironment.getInstance().getApiRequests().getProjectListByParentGuid(cityGuid, new ResultCallback<ProjectEntityWrapper>() {
                @Override
                public void onSuccess(ProjectEntityWrapper result) {
                    // A success code replaces projects and projectNames in matching order; other
                    // codes keep the old lists.
                    if (result != null && "000000".equals(result.getCode())) {
                        projects.clear();
                        projects.addAll(result.getProjects());
                        projectNames.clear();
                        for (ProjectsBean projectsBean : result.getProjects()) {
                            projectNames.add(projectsBean.getPtyName());
                        }
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    ToastUtil.showToast(errorMsg);
                }
            }, context);
        }
    }

    /**
     * Fetches the position levels for the chosen department guid, skipping the request only when
     * the guid is null.
     */
    private void loadPositions(String departmentGuid){
        if (departmentGuid!=null) {
            AppEnvironment.getInstance().getApiRequests().getLevelList(departmentGuid, new ResultCallback<PostEntityWrapper>() {
                @Override
                public void onSuccess(PostEntityWrapper result) {
                    // Rebuilds levels and positionNames in step so a position picked by index
                    // resolves to the right guid.
                    if (result != null && "000000".equals(result.getCode())) {
                        levels.clear();
                        levels.addAll(result.getLevels());
                        positionNames.clear();
                        for (LevelsBean levelsBean : result.getLevels()) {
                            positionNames.add(levelsBean.getLName());
                        }
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    ToastUtil.showToast(errorMsg);
                }
            }, context);
        }
    }

    /**
     * Binds the name, phone and verification-code inputs. Each input gets the shared touch
     * listener and the shared text watcher, and the two clear icons and the send-code button get
     * the shared click listener.
     */
    private void initFirstStep(){
        etUsername = (EditText) findViewById(R.id.community_register_username);
        ivUsernameClear = (ImageView)findViewById(R.id.community_register_username_closed);
        etPhone = (EditText) findViewById(R.id.community_register_phone);
        ivPhoneClear = (ImageView)findViewById(R.id.community_register_phone_closed);
        etVerify = (EditText)findViewById(R.id.community_register_verify);
        tvVerifySend = (TextView)findViewById(R.id.community_register_verify_send);

        ivUsernameClear.setOnClickListener(clickListener);
        ivPhoneClear.setOnClickListener(clickListener);
        tvVerifySend.setOnClickListener(clickListener);

        etUsername.setOnTouchListener(touchListener);
        etPhone.setOnTouchListener(touchListener);
        etVerify.setOnTouchListener(touchListener);

        etUsername.addTextChangedListener(textWatcher);
        etPhone.addTextChangedListener(textWatcher);
        etVerify.addTextChangedListener(textWatcher);
    }

    private EditText etPassword, etConfirmPassword;
    private ImageView ivPasswordClear, ivConfirmClear,ivPasswordToggle, ivConfirmToggle;

    private ViewGroup layoutPassword, layoutSuccess;
    private TextView btnBack;
    private TextView btnBackLogin,btnSend;
    private CheckBox cbAgreement;
    private SpannableTextView tvAgreement;
    /**
     * Selection labels whose text holds either the picked name or the placeholder string
     * community_login_register_tip, which both updateButtonState and validateInput treat as
     * "nothing chosen".
     */
    private TextView tvCity,tvProject,tvDepartment,tvPosition;

    /**
     * Binds the password inputs, selection labels, agreement controls and the send/back buttons,
     * and wires them to the shared click listener and text watcher.
     */
    private void initSecondStep(){
        layoutPassword = (ViewGroup)findViewById(R.id.community_register_layout2);

        etPassword = (EditText) findViewById(R.id.community_register_password);
        ivPasswordClear = (ImageView)findViewById(R.id.community_register_password_closed);
        ivPasswordToggle = (ImageView)findViewById(R.id.community_register_password_check);
        etConfirmPassword = (EditText) findViewById(R.id.community_register_confirm_password);
        ivConfirmClear = (ImageView) findViewById(R.id.community_register_confirm_password_closed);
        ivConfirmToggle = (ImageView) findViewById(R.id.community_register_confirm_password_check);
        tvCity = (TextView)findViewById(R.id.community_register_city_select);
        tvProject = (TextView)findViewById(R.id.community_register_project_select);
        tvDepartment = (TextView)findViewById(R.id.community_register_department_select);
        tvPosition = (TextView)findViewById(R.id.community_register_position_select);

        cbAgreement = (CheckBox)findViewById(R.id.community_register_agreement_checkbox);
        tvAgreement = (SpannableTextView)findViewById(R.id.community_register_agreement_tips);
        btnSend = (TextView)findViewById(R.id.community_register_btn_send);
        btnBack = (TextView)findViewById(R.id.community_register_back);

        // The agreement text is first set to the underlined agreement string; setAgreementSpans
        // then runs on the same view at the end of this method.
        tvAgreement.setText(Html.fromHtml("<u>"+getResources().getString(R.string.community_agreement)+"</u>"));

        ivPasswordClear.setOnClickListener(clickListener);
        ivPasswordToggle.setOnClickListener(clickListener);
        ivConfirmClear.setOnClickListener(clickListener);
        ivConfirmToggle.setOnClickListener(clickListener);
        tvCity.setOnClickListener(clickListener);
        tvProject.setOnClickListener(clickListener);
        tvDepartment.setOnClickListener(clickListener);
        tvPosition.setOnClickListener(clickListener);

        tvAgreement.setOnClickListener(clickListener);
        btnSend.setOnClickListener(clickListener);
        btnBack.setOnClickListener(clickListener);

        etPassword.addTextChangedListener(textWatcher);
        etConfirmPassword.addTextChangedListener(textWatcher);
        // Watching the selection labels means a picker choice or a placeholder reset re-evaluates
        // the button state just like typing does.
        tvCity.addTextChangedListener(textWatcher);
        tvProject.addTextChangedListener(textWatcher);
        tvDepartment.addTextChangedListener(textWatcher);
        tvPosition.addTextChangedListener(textWatcher);

        // The agreement starts unchecked, and toggling it re-runs updateButtonState so the button
        // colour follows the box.
        cbAgreement.setChecked(false);
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateButtonState();
            }
        });

        setAgreementSpans();
    }

    /**
     * Builds the agreement sentence from four string parts: plain, clickable terms link, plain,
     * clickable policy link. enableLinks is called last so the two ClickableSpans respond to taps.
     */
    private void setAgreementSpans(){
        tvAgreement.createBuilder()
                .append(getResources().getString(R.string.community_agreement_permission_0))
                .appendClickable(getResources().getString(R.string.community_agreement_permission_1), new ClickableSpan() {
                    @Override
                    public void onClick(View widget){
                        // Opens the terms page in WebActivity; the policy span below does the same
                        // with UrlConfig.policyUrl.
                        WebActivity.startWeb(context, UrlConfig.termsUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws the link text in app_blue after the default link styling from
                        // super has been applied.
                        ds.setColor(ContextCompat.getColor(getApplicationContext(),R.color.app_blue));
                    }
                })
                .append(getResources().getString(R.string.community_agreement_permission_2))
                .appendClickable(getResources().getString(R.string.community_agreement_permission_3), new ClickableSpan() {
                    @Override
                    public void onClick(View widget){
                        WebActivity.startWeb(context, UrlConfig.policyUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ContextCompat.getColor(getApplicationContext(),R.color.app_blue));
                    }
                }).enableLinks();
    }

    /**
     * Binds the success panel and its back-to-login button; the panel is only made visible by a
     * successful register response.
     */
    private void initThirdStep(){
        layoutSuccess = (ViewGroup)findViewById(R.id.community_register_layout3);
        btnBackLogin = (TextView)findViewById(R.id.community_register_back_login);

        btnBackLogin.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs the same delayed post that each touch-down on a first-step field triggers.
        dismissKeyboard();
    }

    private void dismissKeyboard(){
        // The delayed task currently does nothing.
        AppEnvironment.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }

    /**
     * Shows a list dialog of values for one selection label. On a pick it updates the guid for
     * that level, requests the next level, and resets the labels below it to the placeholder. It
     * returns silently if values is null or empty or if context is null.
     */
    private void showPicker(String title,ArrayList<String> values,final TextView target,String selected){
        if (values==null||context==null||values.size()<=0){
            return;
        }
        ListDialog.create(this,title,values,selected,new ListDialog.ItemClickListener(){
            @Override
            public void onClick(int index) {
                // The target's view id decides which level was picked. Ids outside the four
                // selection labels only get the label update at the end.
                switch (target.getId()){
                    case R.id.community_register_city_select:
                        // When DeviceUtil.isFastClick() returns true, the whole pick is dropped,
                        // including the label update after the switch.
                        if (DeviceUtil.isFastClick()){
                            return;
                        }
                        // The size check guards against an index beyond a list that was replaced
                        // by a newer response between showing the dialog and the tap.
                        if (companies!=null&&companies.size()>index) {
                            companyGuid = companies.get(index).getPtyGuid();
                            loadProjects(companyGuid);
                            // The project label is reset only when a different company is picked,
                            // but department and position are always reset. Re-picking the same
                            // company still forces those two to be chosen again.
                            if (!tvCity.getText().toString().equals(companies.get(index).getPtyName())){
                                tvProject.setText(R.string.community_login_register_tip);
                            }
                            if (tvDepartment!=null) {
                                tvDepartment.setText(R.string.community_login_register_tip);
                            }
                            if (tvPosition!=null) {
                                tvPosition.setText(R.string.community_login_register_tip);
                            }
                        }
                        break;
                    case R.id.community_register_project_select:
                        if (DeviceUtil.isFastClick()){
                            return;
                        }
                        // A project pick stores its guid, fetches that project's departments, and
                        // always clears the position label.
                        if (projects!=null&&projects.size()>index) {
                            projectGuid = projects.get(index).getPtyGuid();
                            loadDepartments(projectGuid);
                            // Comparing the label's current text with the picked name decides
                            // whether the department label is reset; re-picking the same project
                            // keeps it.
                            if (!tvProject.getText().toString().equals(projects.get(index).getPtyName())){
                                tvDepartment.setText(R.string.community_login_register_tip);
                            }
                            if (tvPosition!=null) {
                                tvPosition.setText(R.string.community_login_register_tip);
                            }
                        }
                        break;
                    case R.id.community_register_department_select:
                        if (DeviceUtil.isFastClick()){
                            return;
                        }
                        // A department pick always requests positions for the new guid, but the
                        // position label is reset only when the department actually changes.
                        if (departments!=null&&departments.size()>index) {
                            departmentGuid = departments.get(index).getDepGuid();
                            loadPositions(departmentGuid);
                            if (!tvDepartment.getText().toString().equals(departments.get(index).getDepName())){
                                tvPosition.setText(R.string.community_login_register_tip);
                            }
                        }
                        break;
                    case R.id.community_register_position_select:
                        if (DeviceUtil.isFastClick()){
                            return;
                        }
                        // The lowest level only records its guid; nothing further is loaded.
                        if (levels!=null&&levels.size()>index) {
                            positionGuid = levels.get(index).getLGuid();
                        }
                        break;
                }
                // Set after the switch, so this label change reaches the text watcher after any
                // resets above have already fired.
                target.setText(values.get(index));
            }
        }).show();
    }

    /**
     * Sends the registration SMS after checking, in order: name non-empty, phone non-empty, phone
     * format. Only the first failed check is reported as a toast.
     */
    public void sendVerifyCode(){
        final String username = etUsername.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        // The username is checked here even though only the phone is sent in the SMS request.
        if ("".equals(username)) {
            ToastUtil.showToast(getString(R.string.community_login_name_tip_msg_warn));
        } else if ("".equals(phone)) {
            ToastUtil.showToast(getString(R.string.community_login_phone_tip_msg_warn));
        }else if (!DeviceUtil.isValidPhone(phone)){
            ToastUtil.showToast(getString(R.string.community_login_not_phone_tip_msg_warn));
        }else {
            // The button is disabled and relabelled before the request, so taps while the request
            // is pending cannot send a second SMS.
            tvVerifySend.setEnabled(false);
            tvVerifySend.setText(R.string.community_login_verify_ing);
            // The empty string and "2" are passed exactly as written to the sendSms request.
            AppEnvironment.getInstance().getApiRequests().sendSms(phone, "", "2", new ResultCallback<VerifyEntityWrapper>() {
                @Override
                public void onSuccess(VerifyEntityWrapper result) {
                    // On success the countdown begins; its first tick arrives one second later,
                    // and until then the "sent" label shows with the button still disabled.
                    startCountdown();
                    tvVerifySend.setText(R.string.register_msg_sended);
                    tvVerifySend.setEnabled(false);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    // On failure the button is re-enabled with the "get again" label so the user
                    // can retry immediately, and the server message is shown as a long toast.
                    tvVerifySend.setEnabled(true);
                    tvVerifySend.setText(R.string.community_login_get_verify_code_again);
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
            },context);
        }
    }

    /**
     * Collects trimmed field values and the raw label texts, validates them, and on success sends
     * one register request with the four stored guids while an AnimationDialog covers the screen.
     */
    private void submitRegister(){
        String username = getTrimmedText(etUsername);
        String phone = getTrimmedText(etPhone);
        String verify = getTrimmedText(etVerify);
        String pwd = getTrimmedText(etPassword);
        String confirmPwd = getTrimmedText(etConfirmPassword);
        String city = tvCity.getText().toString();
        String project = tvProject.getText().toString();
        String department = tvDepartment.getText().toString();
        String position = tvPosition.getText().toString();
        // validateInput shows its own toast on failure, so a false result here just ends the
        // method without a request.
        if(validateInput(username, phone, verify, pwd, confirmPwd,city,project,department,position)) {
            // getSelf() is checked for null before each use of the AnimationDialog, on show here
            // and on dismissal in both callbacks.
            if (getSelf()!=null) {
                AnimationDialog.getInstance(getSelf()).show();
            }
            // The password is sent as the value returned by DeviceUtil.md5, not as the typed text;
            // the guids come from the picks, not from the label strings.
            AppEnvironment.getInstance().getApiRequests().register(username, phone, verify, DeviceUtil.md5(pwd),companyGuid,projectGuid,departmentGuid,positionGuid,
                    new ResultCallback<EntityWrapper>() {
                        @Override
                        public void onSuccess(EntityWrapper result) {
                            if (getSelf()!=null) {
                                AnimationDialog.getInstance(getSelf()).dismissAfterDelay();
                            }
                            if (result != null) {
                                // A response whose code is not "000000" shows its content as a
                                // toast and leaves the form unchanged. A null result only
                                // dismisses the dialog.
                                if (!"000000".equals(result.getCode())) {
                                    ToastUtil.showToast(result.getContent());
                                } else {
                                    // Success hides the second panel and reveals the success
                                    // panel, whose button closes the activity through finish().
                                    layoutPassword.setVisibility(View.GONE);
                                    layoutSuccess.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            // Network or server failure dismisses the dialog the same way as
                            // success and shows the error text; the form keeps its values for a
                            // retry.
                            if (getSelf()!=null) {
                                AnimationDialog.getInstance(getSelf()).dismissAfterDelay();
                            }
                            ToastUtil.showToast(errorMsg);
                        }
                    }, this);
        }
    }

    /**
     * Switches the field between plain and masked display and returns the flipped flag. A true
     * flag reveals the text, a false flag masks it again.
     */
    private boolean togglePasswordVisibility(EditText edit, boolean visible){
        if(visible){
            edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else{
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        visible = !visible;
        // postInvalidate requests a redraw so the new transformation shows at once.
        edit.postInvalidate();
        Editable text = edit.getText();
        // Puts the cursor after the last character so editing continues at the end once the
        // display mode has changed.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
        return visible;
    }

    /**
     * Called for every text change and agreement toggle. It shows or hides the clear icons and
     * decides whether the send button text is white or translucent; it does not change
     * clickability.
     */
    private boolean updateButtonState(){
        String pwd = getTrimmedText(etPassword);
        String confirmPwd = getTrimmedText(etConfirmPassword);
        String city = tvCity.getText().toString();
        String project = tvProject.getText().toString();
        String department = tvDepartment.getText().toString();
        String position = tvPosition.getText().toString();

        String username = getTrimmedText(etUsername);
        String phone = getTrimmedText(etPhone);
        String verify = getTrimmedText(etVerify);

        // A clear icon is shown when its field has text and hidden (INVISIBLE, keeping its space)
        // when it is empty; the same pattern follows for phone and both passwords.
        if(username.length() > 0 && ivUsernameClear.getVisibility() != View.VISIBLE){
            ivUsernameClear.setVisibility(View.VISIBLE);
        }else if(username.length() <= 0){
            ivUsernameClear.setVisibility(View.INVISIBLE);
        }

        if(phone.length() > 0 && ivPhoneClear.getVisibility() != View.VISIBLE){
            ivPhoneClear.setVisibility(View.VISIBLE);
        }else if(phone.length() <= 0){
            ivPhoneClear.setVisibility(View.INVISIBLE);
        }

        if(pwd.length() > 0 && ivPasswordClear.getVisibility() != View.VISIBLE){
            ivPasswordClear.setVisibility(View.VISIBLE);
        }else if(pwd.length() <= 0){
            ivPasswordClear.setVisibility(View.INVISIBLE);
        }

        if(confirmPwd.length() > 0 && ivConfirmClear.getVisibility() != View.VISIBLE){
            ivConfirmClear.setVisibility(View.VISIBLE);
        }else if(confirmPwd.length() <= 0){
            ivConfirmClear.setVisibility(View.INVISIBLE);
        }

        // The colour is reset to translucent first and only raised to white below, so any failed
        // condition leaves the button looking inactive.
        btnSend.setTextColor(getResources().getColor(R.color.white_transparent_88));
        // Every text field must be non-empty and every selection label must hold something other
        // than the placeholder. A label reset to community_login_register_tip therefore keeps the
        // button translucent.
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verify) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(confirmPwd) && !TextUtils.isEmpty(city)
                && !city.equals(getString(R.string.community_login_register_tip)) && !TextUtils.isEmpty(project) && !project.equals(getString(R.string.community_login_register_tip))
                && !TextUtils.isEmpty(department) && !department.equals(getString(R.string.community_login_register_tip)) && !TextUtils.isEmpty(position) && !position.equals(getString(R.string.community_login_register_tip))){
            // When everything is filled but the agreement is unchecked, the agreement toast is
            // shown again on each text change that re-enters this branch.
            if (!cbAgreement.isChecked()){
                ToastUtil.showToast(getString(R.string.community_g));
            }else {
                btnSend.setOnClickListener(clickListener);
                btnSend.setTextColor(Color.WHITE);
            }
        }

        // The result is always true; callers in this class ignore it.
        return true;
    }

    /**
     * Checks the form in a fixed order and toasts the first problem found; returns true only when
     * every check passes. Example: all fields filled, agreement checked, a 7-character password
     * gives the length toast, even if the confirmation differs.
     */
    private boolean validateInput(String username, String phone,String verify, String pwd, String confirmPwd,String city ,String project, String department , String position){

        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(getString(R.string.community_login_name_tip_msg_warn));
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(getString(R.string.community_login_phone_tip_msg_warn));
        } else if (TextUtils.isEmpty(verify)) {
            ToastUtil.showToast(getString(R.string.community_login_verify_tip_msg_warn));
        }else if (!DeviceUtil.isValidPhone(phone)){
            ToastUtil.showToast(getString(R.string.community_login_not_phone_tip_msg_warn));
        }else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(getString(R.string.community_login_password_tip_msg_warn));
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showToast(getString(R.string.community_login_password_tip_msg_warn));
        } else if(TextUtils.isEmpty(companyGuid)||city.equals(getString(R.string.community_login_register_tip))){
            ToastUtil.showToast(getString(R.string.community_login_city_tip_msg_warn));
        } else if(TextUtils.isEmpty(projectGuid)||project.equals(getString(R.string.community_login_register_tip))){
            ToastUtil.showToast(getString(R.string.community_login_project_tip_msg_warn));
        }else if(TextUtils.isEmpty(departmentGuid) || department.equals(getString(R.string.community_login_register_tip))){
            ToastUtil.showToast(getString(R.string.community_login_department_tip_msg_warn));
        }else if(TextUtils.isEmpty(positionGuid)|| position.equals(getString(R.string.community_login_register_tip))){
            ToastUtil.showToast(getString(R.string.community_login_position_tip_msg_warn));
        } else if (!cbAgreement.isChecked()){
            ToastUtil.showToast(getString(R.string.community_g));
        }else if (pwd.length()<8||pwd.length()>18){
            ToastUtil.showToast(getString(R.string.community_login_pwd_length_require));
        }else if (pwd==null||!pwd.equals(confirmPwd)){
            ToastUtil.showToast(getString(R.string.community_login_password_inconformity_tip_msg_warn));

        }else {
            return true;
        }
        return false;
    }

    /**
     * Returns "" for a null field, so length and emptiness checks on the result never meet a null.
     */
    private String getTrimmedText(EditText edit){
        if(edit == null) return "";
        return edit.getText().toString().trim();
    }

    /**
     * Restarts the countdown at 61 and schedules a tick every second, beginning one second from
     * now.
     */
    private void startCountdown(){
        countdownSeconds = 61;
        // Cancelling the old task first stops two tasks from decrementing countdownSeconds in the
        // same second.
        if(countdownTask != null){
            countdownTask.cancel();
            countdownTask = null;
        }
        if(countdownTask == null){
            Timer countdownTimer = new Timer();
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    countdownHandler.sendEmptyMessage(0);
                }
            };
            // The Timer thread only posts a message; all text changes happen in countdownHandler.
            countdownTimer.schedule(countdownTask, 1000, 1000);
        }
    }

    /**
     * The Handler is created when the activity is constructed, so it handles messages on that
     * thread's looper and can update tvVerifySend directly.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Decrementing before the check means the first tick shows 60. For example, ticks 1 to
            // 60 show 60 down to 1, and tick 61, about 61 seconds after the send, reaches 0.
            --countdownSeconds;
            if(countdownSeconds > 0){
                String textContent = getString(R.string.community_login_verify_timer, countdownSeconds);
                tvVerifySend.setText(textContent);
            }
            else{
                // At zero the button is re-enabled with the original label and the task is
                // cancelled so no further ticks arrive.
                tvVerifySend.setEnabled(true);
                tvVerifySend.setText(R.string.community_login_get_verify_code);
                countdownTask.cancel();
            }
        }
    };

    /**
     * onStart and onStop only delegate to the base class.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
