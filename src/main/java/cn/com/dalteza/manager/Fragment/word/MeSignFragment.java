/*
 * Lets the user choose a city and then a project from property rows in the local database,
 * remembers the choice in shared preferences, and on submit opens MeSecondLevelActivity for the
 * chosen project guid. initViews first loads the cities, which auto-selects the first city and its
 * first project, and then restoreSignInfo lays any saved choice over that default. The pickers and
 * the two load methods share the parallel name and bean lists and the two guid fields. The
 * title-bar scan icon asks for camera permission, opens CaptureActivity, and passes the scanned
 * text to QrCodeHandler. The fragment is registered with EventBus from onActivityCreated until
 * onDestroy so that a sign-in state event can close the host activity.
 */
package cn.com.dalteza.manager.Fragment.word;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.client.MeSecondLevelActivity;
import cn.com.dalteza.manager.dao.CmDao;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.JsonUtil;
import cn.com.dalteza.manager.util.common.QrCodeHandler;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.CompanyEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.ProjectEntityWrapper;
import cn.com.dalteza.manager.widget.dialog.ListDialog;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import com.alibaba.fastjson.JSON;
import com.d.lib.permissioncompat.Permission;
import com.d.lib.permissioncompat.PermissionCompat;
import com.d.lib.permissioncompat.PermissionSchedulers;
import com.d.lib.permissioncompat.callback.PermissionCallback;
import com.dtr.zxing.activity.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MeSignFragment extends BaseFragment {

    private TitleCommonLayout titleLayout;
    private TextView titleBarLeftText;
    private TextView titleText;
    private ImageView rightIcon;

    private TextView cityState;
    private TextView projectState;

    private TextView signButton;

    /**
     * Filled in step with cityNames by loadCities, so a picker index i names companies.get(i).
     */
    private ArrayList<CompanyEntityWrapper.CompanysBean> companies = new ArrayList<>();
    private ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Filled in step with projectNames by loadProjects for the current city only.
     */
    private ArrayList<ProjectEntityWrapper.ProjectsBean> projects = new ArrayList<>();
    private ArrayList<String> projectNames = new ArrayList<>();
    /**
     * ptyGuid is the chosen city's guid and is set only by restoreSignInfo or the city picker, not
     * by loadCities; ptyProjectGuid is the project guid that onSubmit passes on.
     */
    private String ptyGuid = "", ptyProjectGuid ="";

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.community_me_sign_btn:
                    onSubmit();
                    break;
                case R.id.title_bar_left_txt:
                    getHostActivity().finish();
                    break;
                case R.id.title_bar_right_icon_1:
                    // Ignores rapid repeat taps so that only one permission request and scanner
                    // launch is started.
                    if (!DeviceUtil.isFastClick
                            ()) {
                        requestCameraPermission();
                    }
                    break;
                case R.id.community_sign_in_city_state:
                    showCityPicker(cityNames, cityState,cityState.getText().toString());
                    break;
                case R.id.community_sign_in_project_state:
                    showProjectPicker(projectNames, projectState,projectState.getText().toString());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null parent, the inflater ignores the layout_ attributes on the layout's root
        // view.
        return inflater.inflate(R.layout.card_community_me_sign_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        titleBarLeftText = titleLayout.getTitle_bar_left_txt();
        titleText = titleLayout.getTitle_bar_title_txt();
        rightIcon = titleLayout.getTitle_bar_right_icon_1();
        rightIcon.setImageResource(R.drawable.icon_scan_grey);
        rightIcon.setVisibility(View.VISIBLE);
        titleText.setText(R.string.sign_in_item);
        titleBarLeftText.setOnClickListener(clickListener);
        rightIcon.setOnClickListener(clickListener);

        cityState = (TextView) getView().findViewById(R.id.community_sign_in_city_state);
        projectState = (TextView) getView().findViewById(R.id.community_sign_in_project_state);
        signButton = (TextView) getView().findViewById(R.id.community_me_sign_btn);

        signButton.setOnClickListener(clickListener);
        cityState.setOnClickListener(clickListener);
        projectState.setOnClickListener(clickListener);

        // Loading runs before restoring because restoreSignInfo overwrites the labels and guids
        // that loadCities picks as defaults.
        loadCities();

        restoreSignInfo();
    }

    private void restoreSignInfo(){
        String info  = SharedPrefs.getInstance().getString("KEY_SERVICE_SIGN_INFO");
        if(!TextUtils.isEmpty(info)){
            // The keys read here must match those written by saveSignInfo.
            HashMap<String,String> map = JsonUtil.parseStringMap(info);
            String city = map.get("city");
            String project = map.get("project");
            String temp_ptyGuid = map.get("ptyGuid");
            String temp_ptyProjectGuid = map.get("ptyProjectGuid");

            // Refills the project lists for the saved city, which also moves ptyProjectGuid to
            // that city's first project; the saved project guid below then replaces it. If the
            // saved city guid is empty, loadProjects does nothing and the first city's projects
            // stay loaded.
            loadProjects(temp_ptyGuid);

            if (!TextUtils.isEmpty(city)) {
                cityState.setText(city);
            } else {
                cityState.setText(R.string.community_sign_in_select_tip);
            }
            if (!TextUtils.isEmpty(project)) {
                projectState.setText(project);
            } else {
                projectState.setText(R.string.community_sign_in_select_tip);
            }

            if(!TextUtils.isEmpty(temp_ptyGuid)){
                ptyGuid = temp_ptyGuid;
            }

            if(!TextUtils.isEmpty(temp_ptyProjectGuid)){
                ptyProjectGuid =temp_ptyProjectGuid;
            }
        }
    }

    private void loadCities() {
        Context context = getContext();
        if (context != null) {
            String sql = "select * from PM_Property where ptyType=2 order by ptyOrder asc";
            String result = CmDao.getInstance(context).queryJson(sql, null);
            ArrayList<HashMap<String, Object>> maps = JsonUtil.parseMapList(result);
            // With no city rows, only the project label is reset; the lists and the city label
            // keep their previous contents.
            if (maps != null && maps.size() > 0) {
                // The project label is reset before projects load, so it still shows the prompt if
                // the first city has no projects.
                projectState.setText(R.string.community_sign_in_select_tip);
                projectNames.clear();
                projects.clear();

                cityNames.clear();
                companies.clear();

                for (int i = 0; i < maps.size(); i++) {
                    HashMap<String, Object> map = maps.get(i);
                    CompanyEntityWrapper.CompanysBean company = new CompanyEntityWrapper.CompanysBean();
                    // The casts assume the parsed columns are strings; a missing column gives a
                    // null name or guid.
                    String name = (String) map.get("ptyName");
                    String guid = (String) map.get("ptyGuid");
                    company.setPtyName(name);
                    company.setPtyGuid(guid);
                    companies.add(company);
                    cityNames.add(name);
                }

                if (companies.size() > 0) {
                    cityState.setText(companies.get(0).getPtyName());
                    loadProjects(companies.get(0).getPtyGuid());
                }
            } else {
                projectState.setText(R.string.community_sign_in_select_tip);
            }
        }
    }

    /**
     * A no-op for an empty guid. If the city has no project rows, only the label changes to the
     * prompt, and the old lists and ptyProjectGuid remain.
     */
    private void loadProjects(String ptyGuid) {
        Context context = getContext();
        if (context != null) {
            if (!TextUtils.isEmpty(ptyGuid)) {
                String sql = "select * from PM_Property where ptyType=4 and ptyParentGuid=? order by ptyOrder asc";
                String[] values = new String[]{ptyGuid};
                String result = CmDao.getInstance(context).queryJson(sql, values);
                ArrayList<HashMap<String, Object>> maps = JsonUtil.parseMapList(result);
                if (maps != null && maps.size() > 0) {
                    projectNames.clear();
                    projects.clear();
                    for (int i = 0; i < maps.size(); i++) {
                        HashMap<String, Object> map = maps.get(i);
                        ProjectEntityWrapper.ProjectsBean project = new ProjectEntityWrapper.ProjectsBean();
                        String name = (String) map.get("ptyName");
                        String guid = (String) map.get("ptyGuid");
                        project.setPtyName(name);
                        project.setPtyGuid(guid);
                        projects.add(project);
                        projectNames.add(name);
                    }

                    if (projects.size() > 0) {
                        projectState.setText(projects.get(0).getPtyName());
                        // Choosing the first project by default means a city pick alone is enough
                        // to submit.
                        this.ptyProjectGuid = projects.get(0).getPtyGuid();
                    }
                } else {
                    projectState.setText(R.string.community_sign_in_select_tip);
                }
            }
        }
    }

    private void onSubmit() {
        // Blocks submission only when the project guid is null, for example when a row had no
        // ptyGuid; an empty string passes.
        if(ptyProjectGuid != null) {
            // A label that equals R.string.community_sign_in_select_tip counts as no selection, as
            // does an empty label.
            if (cityState != null && !TextUtils.isEmpty(cityState.getText()) && !getString(R.string.community_sign_in_select_tip).equals(cityState.getText().toString())) {
                if (projectState != null && !TextUtils.isEmpty(projectState.getText()) && !getString(R.string.community_sign_in_select_tip).equals(projectState.getText().toString())) {
                    // The choice is saved before launching, so it is restored next time even if
                    // the host activity is gone.
                    saveSignInfo();
                    Activity activity = getHostActivity();
                    if (activity != null) {
                        MeSecondLevelActivity.launchWithPtyGuid(activity, this.ptyProjectGuid, (short) 9);
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.change_item_please));
                }
            } else {
                ToastUtil.showToast(getString(R.string.change_region_please));
            }
        }
    }

    private void saveSignInfo(){
        HashMap<String,Object> signInfo = new HashMap<>();
        // getText() returns a CharSequence, which is stored as it is and serialised by fastjson.
        signInfo.put("city",cityState.getText());
        signInfo.put("project",projectState.getText());
        signInfo.put("ptyGuid",ptyGuid);
        signInfo.put("ptyProjectGuid",this.ptyProjectGuid);
        SharedPrefs.getInstance().putString("KEY_SERVICE_SIGN_INFO", JSON.toJSONString(signInfo));
    }

    /**
     * The dialog returns a position in cities, which is used as an index into companies as well
     * because the two lists are built in parallel.
     */
    private void showCityPicker(final ArrayList<String> cities, final TextView textView, String selected) {
        if (cities != null && cities.size() > 0) {
            ListDialog.create(getContext(), getString(R.string.community_sign_in_select_city), cities,selected, new ListDialog.ItemClickListener() {
                @Override
                public void onClick(int index) {
                    switch (textView.getId()){
                        case R.id.community_sign_in_city_state:
                            if (companies != null && companies.size() > index) {
                                ptyGuid = companies.get(index).getPtyGuid();
                                // Reloading projects for the new city resets the project label and
                                // ptyProjectGuid to that city's first project.
                                loadProjects(companies.get(index).getPtyGuid());
                            }
                            break;
                    }
                    // Runs for any text view, whether or not the id matched the case above.
                    textView.setText(cities.get(index));
                }
            }).show();
        }
    }

    private void showProjectPicker(final ArrayList<String> names, final TextView textView, String selected) {
        if (names != null && names.size() > 0) {
            ListDialog.create(getContext(), getString(R.string.community_sign_in_select_project), names,selected, new ListDialog.ItemClickListener() {
                @Override
                public void onClick(int index) {
                    switch (textView.getId()){
                        case R.id.community_sign_in_project_state:
                            if (projects != null && projects.size() > index) {
                                ptyProjectGuid = projects.get(index).getPtyGuid();
                                // The label gets the same name again from names.get(index) below,
                                // because projects and projectNames are parallel.
                                projectState.setText(projects.get(index).getPtyName());
                            }
                            break;
                    }
                    textView.setText(names.get(index));
                }
            }).show();
        }
    }

    private void requestCameraPermission() {
        final Activity activity = getActivity();
        // The callback runs on the main thread, so it can show a toast or start an activity
        // directly.
        PermissionCompat.with(activity)
                .requestEachCombined(Manifest.permission.CAMERA)
                .subscribeOn(PermissionSchedulers.io())
                .observeOn(PermissionSchedulers.mainThread())
                .requestPermissions(new PermissionCallback() {
                    @Override
                    public void onNext(Object object) {
                        handlePermission((Permission) object);
                    }

                    public void handlePermission(Permission access) {
                        if (!access.granted) {
                            // A denied camera permission shows a short toast that asks the user to
                            // turn the permission on in settings.
                            Toast.makeText(activity, "请在设置中开启相机权限", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getHostActivity(), CaptureActivity.class);
                            // Request code 1001 must equal the one checked in onActivityResult.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, 1001);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("QrUtil", "198 resultCode:" + resultCode);
        // A cancelled scan or any other request code is ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // The scanner returns the decoded text in the "result" extra.
            String result = extras.getString("result");
            //拿到result的值，根据具体业务去做相应处理
            QrCodeHandler handler = new QrCodeHandler(getHostActivity());
            handler.handleQrCode(result);
        }
    }

    /**
     * EventBus delivers each posted EventBusObject to this method on the main thread while the
     * fragment is registered. Only the sign-in state key closes the host activity.
     */
    public void onEventMainThread(EventBusObject event) {
        if ("EVENT_STATE_SIGN_IN_STATE".equals(event.getKey())) {
            Activity activity = getHostActivity();
            if(activity != null){
                activity.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }
}
