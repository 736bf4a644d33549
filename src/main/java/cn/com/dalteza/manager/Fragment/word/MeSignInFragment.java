/*
 * Lets the user sign in at the property whose GUID arrives as the "id" argument. On start it reads
 * the property's title, the departments and the sign type from the local database through CmDao,
 * then builds checkable post tags for the chosen department. The department preselected is the one
 * saved for the logged-in mobile number, or else the first by depOrder; picking another in the
 * list dialog reloads the posts. The sign button gathers the GUIDs of the checked tags, sends them
 * with the property and department to signInWithDownload, and saves the selected department for
 * the next visit. Half a second after each resume, a title that is still empty closes the screen
 * with an error toast.
 */
package cn.com.dalteza.manager.Fragment.word;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.dao.CmDao;
import cn.com.dalteza.manager.dao.SyncHelper;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.prefs.RfCommunityPrefs;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.util.JsonUtil;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.ManagerEntityWrapper;
import cn.com.dalteza.manager.model.entity.square.SignInEntityWrapper;
import cn.com.dalteza.manager.widget.Flow.FlowLayout;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;
import cn.com.dalteza.manager.widget.dialog.ListDialog;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MeSignInFragment extends BaseFragment {
    private TitleCommonLayout titleLayout;
    private TextView titleLeftText;
    private TextView titleText;
    private ScrollView scrollView;
    private ViewGroup departmentLayout;
    private TextView departmentStateText;
    private TextView signButton;
    private FlowLayout postFlowLayout;
    private final String stateOn = "1";
    private final String stateOff = "0";
    /**
     * Kept in step with departmentNames: index i of one list describes the same row as index i of
     * the other, and showDepartmentPicker maps a dialog position through both.
     */
    private ArrayList<ManagerEntityWrapper.DepartmentsBean> departments = new ArrayList<>();
    private ArrayList<ManagerEntityWrapper.PmPostsBean> posts = new ArrayList<>();
    private ArrayList<String> departmentNames = new ArrayList<>();
    /**
     * Either a row read by loadDepartments, or the bean restored from preferences by
     * loadSavedDepartment, which need not match any current row.
     */
    private ManagerEntityWrapper.DepartmentsBean selectedDepartment = null;
    private String propertyGuid = "";
    private String departmentGuid = "";
    private String postGuidsText = "";
    /**
     * Stays "0" unless loadSignType runs its query; "1" makes a successful sign-in also sync the
     * response locally and store it on App.
     */
    private String signType = "0";
    private ArrayList<String> postGuids = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_me_sign_in_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        // May be null when the argument is missing; loadSignType then skips its query, while
        // loadDepartments and loadPropertyTitle only check for null.
        propertyGuid = getArguments().getString("id");
        initViews();

    }


    /**
     * Every view is looked up before the loads run, because loadPropertyTitle writes titleText,
     * loadDepartments writes departmentStateText and loadPosts fills postFlowLayout.
     */
    private void initViews() {
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        titleLeftText = titleLayout.getTitle_bar_left_txt();
        titleText = titleLayout.getTitle_bar_title_txt();

        // Starting from an empty title lets checkTitleEmpty tell whether loadPropertyTitle managed
        // to set one.
        titleText.setText("");
        titleLeftText.setOnClickListener(clickListener);

        departmentLayout = (ViewGroup) getView().findViewById(R.id.community_me_sign_in_department_layout);
        scrollView = (ScrollView) getView().findViewById(R.id.community_me_sign_in_scroll);
        departmentStateText = (TextView) getView().findViewById(R.id.community_sign_in_department_state);
        signButton = (TextView) getView().findViewById(R.id.community_me_sign_btn);
        postFlowLayout = (FlowLayout) getView().findViewById(R.id.community_me_sign_in_post_flowLayout);

        signButton.setOnClickListener(clickListener);
        departmentStateText.setOnClickListener(clickListener);

        // 一下加载数据
        loadPropertyTitle();
        loadDepartments();
        loadSignType();
    }

    /**
     * Counts the properties whose ptyType is above 4 and whose ptyProjectGuid equals propertyGuid.
     * For example, a count of 3 gives "0" and a count of 0 gives "1"; an empty result also gives
     * "1".
     */
    private void loadSignType() {
        Context context = getContext();
        Log.i("initPGData", "106 ptyGuid:" + propertyGuid + " context:" + context);
        if (!TextUtils.isEmpty(propertyGuid) && null != context) {
            String sql = "SELECT COUNT(*) FROM PM_Property WHERE ptyType>4 AND ptyProjectGuid=?";
            String[] whereArgs = new String[]{propertyGuid};
            ArrayList<HashMap<String, Object>> rows = CmDao.getInstance(context).queryList(sql, whereArgs);
            Log.i("initPGData", "112 task_Map:" + rows.size());
            if (rows.size() > 0) {
                // The value is looked up under the literal column label "COUNT(*)"; String.valueOf
                // accepts whatever numeric type the query returns, but the text must parse as an
                // integer for the comparison below.
                String num = String.valueOf(rows.get(0).get("COUNT(*)"));
                Log.i("initPGData", "116 num:" + num);
                if (Integer.valueOf(num) > 0) {
                    signType = "0";
                } else {
                    signType = "1";
                }
            } else {
                signType = "1";
            }
        }
    }


    /**
     * Reads departments ordered by depOrder into both parallel lists, then selects one and loads
     * its posts. When the query yields no rows, both lists keep their earlier contents and no
     * selection or post load happens.
     */
    private void loadDepartments() {
        Context context = getContext();
        if (propertyGuid != null && context != null) {
            String sql = "select depGuid,depName from PM_Department ORDER BY depOrder";

            ArrayList<HashMap<String, Object>> maps = JsonUtil.parseMapList(CmDao.getInstance(context).queryJson(sql, null));
            if (maps != null && maps.size() > 0) {
                departmentNames.clear();
                departments.clear();

                for (int i = 0; i < maps.size(); i++) {
                    ManagerEntityWrapper.DepartmentsBean departmentsBean = new ManagerEntityWrapper.DepartmentsBean();

                    HashMap<String, Object> map = maps.get(i);
                    String depGuid = (String) map.get("depGuid");
                    String depName = (String) map.get("depName");

                    departmentNames.add(depName);
                    departmentsBean.setDepName(depName);
                    departmentsBean.setDepGuid(depGuid);
                    departments.add(departmentsBean);
                }

                // The saved bean's GUID is used as it is, without checking it against the rows
                // just read.
                selectedDepartment = loadSavedDepartment();
                if (selectedDepartment != null) {
                    departmentStateText.setText(selectedDepartment.getDepName());
                    departmentGuid = selectedDepartment.getDepGuid();
                    loadPosts(departmentGuid);
                } else {
                    if (departmentNames.size() > 0) {
                        departmentStateText.setText(departmentNames.get(0));
                        selectedDepartment = departments.get(0);
                        departmentGuid = selectedDepartment.getDepGuid();
                        loadPosts(departmentGuid);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the post checkboxes for one department, ordered by POrder. A department with no
     * posts leaves none, so no post of another department can be sent with it.
     */
    private void loadPosts(String depGuid) {
        Context context = getContext();
        if (depGuid != null && context != null) {
            String sql = "select PGuid,PName from PM_Post where PDepGuid = ? ORDER BY POrder";

            ArrayList<HashMap<String, Object>> maps = JsonUtil.parseMapList(CmDao.getInstance(context).queryJson(sql,
                    new String[]{depGuid}));

            // A null parse result leaves posts and the tags on screen as they were; only a
            // non-null list, even an empty one, replaces them.
            if (maps != null) {
                posts.clear();

                for (int i = 0; i < maps.size(); i++) {
                    ManagerEntityWrapper.PmPostsBean postBean = new ManagerEntityWrapper.PmPostsBean();

                    HashMap<String, Object> map = maps.get(i);
                    String PGuid = (String) map.get("PGuid");
                    String PName = (String) map.get("PName");
                    postBean.setPName(PName);
                    postBean.setPGuid(PGuid);
                    posts.add(postBean);
                }
                showPostOptions(posts);
            }
        }
    }

    /**
     * 请求获取标题
     */
    private void loadPropertyTitle() {
        Context context = getContext();
        if (propertyGuid != null && context != null) {
            String sql = "select ptyName,ptyParentGuid from PM_Property where ptyGuid = ?";

            String parent_ptyName = "";//父分区的 名称
            ArrayList<HashMap<String, Object>> maps = JsonUtil.parseMapList(CmDao.getInstance(context).queryJson(sql, new String[]{propertyGuid}));
            String ptyName = "";
            String ptyParentGuid = "";
            if (maps != null && maps.size() > 0) {
                HashMap<String, Object> map = maps.get(0);
                // The name and parent GUID are read only while titleText exists, so without it
                // nothing is ever written to the title.
                if (map != null && titleText != null) {
                    ptyName = (String) map.get("ptyName");
                    ptyParentGuid = (String) map.get("ptyParentGuid");

                }
            }

            if (!TextUtils.isEmpty(ptyParentGuid)) {
                String sqlParent = "select ptyName from PM_Property where ptyGuid = ?";
                ArrayList<HashMap<String, Object>> parentMaps = JsonUtil.parseMapList(CmDao.getInstance(context).queryJson(sqlParent, new String[]{ptyParentGuid}));
                if (parentMaps != null && parentMaps.size() > 0) {
                    HashMap<String, Object> map = parentMaps.get(0);
                    if (map != null && titleText != null) {
                        parent_ptyName = (String) map.get("ptyName");
                    }
                }
                // If the parent row is missing, parent_ptyName stays "", which still gives a
                // non-empty title with a leading space.
                titleText.setText(parent_ptyName + " " + ptyName);
            }
        }
    }


    /**
     * Dispatches on the clicked view's id: the left title text closes the host activity, the sign
     * button submits, and the department text opens the picker.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_bar_left_txt:
                    getHostActivity().finish();
                    break;
                case R.id.community_me_sign_btn:
                    submitSignIn();
                    // Runs whether or not the checks in submitSignIn let a request go out.
                    saveDepartmentPref();// 保存上一次选择的部门，备后用
                    break;

                case R.id.community_sign_in_department_state:
                    // The current text is passed so that the dialog can mark the department
                    // already chosen.
                    showDepartmentPicker(departmentNames, departmentStateText, departmentStateText.getText().toString());
                    break;
            }

        }

        // Stores selectedDepartment as JSON under the user's mobile number, or an empty string
        // when nothing is selected. Nothing is stored when the department text is blank or the
        // mobile number is empty; loadSavedDepartment reads the value back.
        private void saveDepartmentPref() {
            if (!TextUtils.isEmpty(departmentStateText.getText().toString())) {
                String empMobile = UserSession.getInstance().getLoginInfo().getEmpMobile();
                String department = "";
                if (selectedDepartment != null) {
                    department = JsonUtil.toJson(selectedDepartment);
                }
                if (!TextUtils.isEmpty(empMobile)) {
                    RfCommunityPrefs.getInstance().saveDepartment(empMobile, department);
                }
            }
        }
    };


    /**
     * Checks the property, the department and then the posts, and stops at the first one missing;
     * a missing property is only logged, with no toast.
     */
    private void submitSignIn() {
        postGuids = collectCheckedPostGuids();
        Log.i("vvvv", "189 postGuids:" + postGuidsText);
        if (TextUtils.isEmpty(propertyGuid)) {
            Log.i(pageName, "ptyGuid:" + propertyGuid);
        } else if (TextUtils.isEmpty(departmentGuid)) {
            Log.i(pageName, "depGuid:" + departmentGuid);
            ToastUtil.showToast(getString(R.string.change_depart_please));
        } else if (postGuids.isEmpty()) {
            Log.i(pageName, "postGuidsList:" + postGuids);
            ToastUtil.showToast(getString(R.string.change_position_please));
        } else {
            // The progress dialog is shown only when a host activity exists, but the request is
            // sent either way.
            if (null != getHostActivity())
                AnimationDialog.getInstance(getHostActivity()).show();
            AppEnvironment.getInstance().getApiRequests().signInWithDownload("0", propertyGuid, departmentGuid, postGuids, signType, new ResultCallback<SignInEntityWrapper>() {
                @Override
                public void onSuccess(SignInEntityWrapper signInEntity) {
                    Activity activity = getHostActivity();
                    if (null != activity) {
                        AnimationDialog.getInstance(activity).dismissAfterDelay();
                    }
                    // Two events go out on the default bus so that other subscribers can react to
                    // the new sign state.
                    EventBus.getDefault().post(new EventBusObject("EVENT_STATE_SIGN_IN_STATE"));
                    EventBus.getDefault().post(new EventBusObject("EVENT_STATE_SIGN_CONVERT_STATE"));
                    // Only when loadSignType chose "1" is the response synced through SyncHelper
                    // and kept on App.
                    if (signType == "1"){
                        new SyncHelper(getHostActivity()).syncSignIn(signInEntity);
                        App.getInstance().setSignInEntity(signInEntity);
                    }
                    // Records the property signed into; the sign-out screen clears this value
                    // again after a successful sign-out.
                    App.getInstance().setSignLocation(propertyGuid);
                    ToastUtil.showToast(getString(R.string.sign_in_success));
                    if (null != activity) {
                        activity.finish();
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    if (null != getHostActivity()) {
                        AnimationDialog.getInstance(getHostActivity()).dismissAfterDelay();
                    }
                    ToastUtil.showToast(errorMsg);
                }
            }, this);

        }
    }

    /**
     * Walks the direct children of postFlowLayout and keeps the tag, a PGuid set in
     * showPostOptions, of every checked CheckBox, so the order follows POrder. Returns an empty
     * list when nothing is checked or the layout is null, which makes submitSignIn ask for a post.
     */
    private ArrayList<String> collectCheckedPostGuids() {
        ArrayList<String> postGuidsList = new ArrayList<>();
        if (null != postFlowLayout) {

            for (int i = 0; i < postFlowLayout.getChildCount(); i++) {
                if (postFlowLayout.getChildAt(i) != null && postFlowLayout.getChildAt(i) instanceof CheckBox) {
                    if (((CheckBox) postFlowLayout.getChildAt(i)).isChecked()) {
                        String postGuid = (String) postFlowLayout.getChildAt(i).getTag();

                        postGuidsList.add(postGuid);
                    }
                }
            }
        }
        return postGuidsList;
    }


    /**
     * 加载以前保存的部门
     */
    private ManagerEntityWrapper.DepartmentsBean loadSavedDepartment() {
        String empMobile = UserSession.getInstance().getLoginInfo().getEmpMobile();
        selectedDepartment = null;
        String department = "";
        if (!TextUtils.isEmpty(empMobile)) {
            department = RfCommunityPrefs.getInstance().getDepartment(empMobile);
            selectedDepartment = JsonUtil.fromJson(department, ManagerEntityWrapper.DepartmentsBean.class);
        }
        return selectedDepartment;
    }


    /**
     * A chosen position indexes objectNames and departments alike, which holds because
     * loadDepartments fills them in step. Only the department view switches the selection and
     * reloads posts, but the label is updated for any view.
     */
    private void showDepartmentPicker(final ArrayList<String> objectNames, final TextView stateView, String curName) {
        if (objectNames != null && objectNames.size() > 0) {
            ListDialog.create(getContext(), getString(R.string.community_sign_in_department_tip), objectNames, curName,
                    new ListDialog.ItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            switch (stateView.getId()) {
                                case R.id.community_sign_in_department_state:// 加载 部门
                                    // The bounds check keeps a position beyond the department list
                                    // from throwing; the label below is still set from
                                    // objectNames.
                                    if (departments != null && departments.size() > position) {
                                        departmentGuid = departments.get(position).getDepGuid();
                                        selectedDepartment = departments.get(position);
                                        loadPosts(departmentGuid);
                                    }
                                    break;
                            }

                            stateView.setText(objectNames.get(position));
                        }
                    }
            ).show();
        }

    }


    /**
     * 以可勾选的标签显示岗位列表
     */
    private void showPostOptions(ArrayList<ManagerEntityWrapper.PmPostsBean> datas) {
        if (null == datas) {
            datas = new ArrayList<>();
        }

        postFlowLayout.removeAllViews();
        postFlowLayout.setVisibility(View.VISIBLE);

        int i = 0;
        for (ManagerEntityWrapper.PmPostsBean post : datas) {
            View vItem = View.inflate(getContext(), R.layout.item_flow_nearby, null);
            final CheckBox checkBox = (CheckBox) vItem.findViewById(R.id.txtFeature);
            checkBox.setTag(post.getPGuid());
            checkBox.setText(post.getPName());
            // Toggles on ACTION_DOWN and returns true for every event, so the CheckBox's own click
            // handling never runs; without that, one tap would toggle the box twice. The
            // background and text colour are switched to match the new state.
            checkBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("vvvv", "300 id:" + checkBox.getTag() + " t:" + checkBox.getText());
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        checkBox.setChecked(!checkBox.isChecked());
                        if (checkBox.isChecked()) {
                            checkBox.setBackground(getContext().getResources().getDrawable(R.drawable.background_circular_rect_blue_180));
                            checkBox.setTextColor(getContext().getResources().getColor(R.color.white));
                        } else {
                            checkBox.setBackground(getContext().getResources().getDrawable(R.drawable.background_circular_rect_white_180));
                            checkBox.setTextColor(getContext().getResources().getColor(R.color.black));
                        }
                    }
                    return true;
                }
            });
            // The CheckBox is inflated inside an item layout, and a view with a parent cannot be
            // added to another ViewGroup, so it is detached first.
            if (null != checkBox.getParent()) {
                ((ViewGroup) checkBox.getParent()).removeAllViews();
            }
            postFlowLayout.addView(checkBox);
            i++;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // checkTitleEmpty runs 500 ms after every resume, posted to the app's main handler.
        App.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTitleEmpty();
            }
        }, 500);
    }

    private void checkTitleEmpty() {
        // An empty title means loadPropertyTitle set nothing; the screen then shows the
        // qr_code_error string and closes.
        if ("".equals(titleText.getText().toString())) {
            ToastUtil.showToast(getString(R.string.qr_code_error));
            Activity activity = getHostActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }



    /**
     * Empty, but greenrobot EventBus finds subscriber methods by their onEvent name prefix, and
     * register in onActivityCreated relies on this one existing.
     */
    public void onEventMainThread(EventBusObject eventBusObject) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }
}
