/*
 * Searches an employee directory over the network and lets the user dial a result. Three pickers
 * narrow the search in a chain: the company list loads when the view is created, picking a company
 * loads its projects, and picking a project loads its departments. Each higher pick that changes
 * resets the lower ones. The search button sends the keyword and the picked guids for the first
 * page, sets a fresh adapter over the shared employees list and installs the pull listener. That
 * listener's load-more gesture fetches further pages of pageSize rows until a short page arrives,
 * and tapping a row opens the dialer with that employee's mobile number.
 */
package cn.com.dalteza.manager.Fragment.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.adapter.AddressBookAdapter;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.model.entity.basis.AddressBookEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.CompanyEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.DepartmentEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.ProjectEntityWrapper;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.LogUtil;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.widget.PullableListView.PullToRefreshLayout;
import cn.com.dalteza.manager.widget.PullableListView.PullableListView;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;
import cn.com.dalteza.manager.widget.dialog.ListDialog;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import java.util.ArrayList;
import java.util.List;

public class AddressBookFragment extends BaseFragment {
    private TextView searchPlaceText, searchItemText, searchDepartmentText,searchButton;
    private EditText searchInput;
    private PullableListView resultList;
    private PullToRefreshLayout refreshLayout;
    private TitleCommonLayout titleLayout;
    private TextView leftText, titleText, rightText;
    private LinearLayout searchResultContainer;
    private RelativeLayout headView;
    private AddressBookAdapter adapter;
    /**
     * Guids of the current picks, sent with every search. Each is null until first picked, and a
     * higher pick that changes its label sets the lower ones to empty.
     */
    private String companyGuid, departmentGuid, projectGuid;
    /**
     * startRow is the offset of the last page that arrived. loadedCount is the size of the last page
     * returned and decides whether more rows exist.
     */
    private int pageSize = 20, startRow = 0, loadedCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The company request starts here. Until it returns, the company picker opens nothing,
        // because showPicker skips an empty names list.
        View view = inflater.inflate(R.layout.fragment_addressbook, null);
        bindViews(view);
        loadCompanies();
        return view;
    }

    private void bindViews(View view) {
        searchPlaceText = (TextView) view.findViewById(R.id.addressbook_searchplace);
        searchItemText = (TextView) view.findViewById(R.id.addressbook_searchitem);
        searchDepartmentText = (TextView) view.findViewById(R.id.addressbook_searchdepartment);
        searchInput = (EditText) view.findViewById(R.id.addressbook_searchinput);
        searchButton = (TextView) view.findViewById(R.id.addressbook_search_btn);
        resultList = (PullableListView) view.findViewById(R.id.addressbook_searchresult);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setListView(resultList);
        refreshLayout.setPullMode(15);
        titleLayout = (TitleCommonLayout) view.findViewById(R.id.title_layout);
        leftText = titleLayout.getTitle_bar_left_txt();
        titleText = titleLayout.getTitle_bar_title_txt();
        rightText = titleLayout.getTitle_bar_right_txt();
        titleText.setText(R.string.community_address_book_list);
        titleText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.INVISIBLE);
        // One listener serves the back arrow, the three pickers and the search button, and
        // switches on the view id.
        leftText.setOnClickListener(clickListener);
        searchPlaceText.setOnClickListener(clickListener);
        searchItemText.setOnClickListener(clickListener);
        searchDepartmentText.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        resultList.setOnItemClickListener(itemClickListener);

        searchResultContainer = (LinearLayout) view.findViewById(R.id.search_result_list);
        headView = (RelativeLayout) view.findViewById(R.id.head_view);
    }

    /**
     * Called on each search, not when the view is created, so the listener exists only once a
     * search has set the keyword and filters. The refresh gesture sends no request; it only ends
     * the pull.
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Both gestures turn showLoading off, and nothing sets it back to true. After any
                // pull, the loading dialog stays hidden for later searches too.
                showLoading = false;
                refreshLayout.finishRefresh(10);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                showLoading = false;
                LogUtil.logError("real_pageSize", "" + loadedCount);
                // A page shorter than pageSize ends paging. With pageSize 20, a last page of 20
                // rows asks for the next offset, while a last page of 7 rows shows the no-more
                // toast. A count of 0 is not treated as the end, so another page is requested.
                if (loadedCount < pageSize && loadedCount != 0) {
                    Toast.makeText(getContext(), getString(R.string.community_address_book_no_more), Toast.LENGTH_SHORT).show();
                    refreshLayout.finishRefresh(11);
                } else {
                    // Asks for the next page: offsets 0, 20, 40 and so on. startRow moves on only
                    // when that page arrives, so a failed page is asked for again.
                    loadEmployees(startRow + pageSize);
                }

            }
        });
    }


    private boolean showLoading = true;

    /**
     * Fetches one page at offset start, using the current filters and keyword. Offset 0 replaces
     * the list and any other offset appends to it, so a search followed by two load-mores shows
     * rows 0 to 59 in order when every page is full.
     */
    private void loadEmployees(final int start) {
        LogUtil.logError("mPtyGuid:", companyGuid + "ff");
        LogUtil.logError("mProGuid:", projectGuid + "ff");
        LogUtil.logError("mDepGuid:", departmentGuid + "ff");
        LogUtil.logError("queryVal:", searchKeyword + "ff");
        LogUtil.logError("request的startRow:", start + "");
        // getHostActivity is null once the fragment is detached, so the dialog is shown only while
        // there is a host.
        if (getHostActivity() != null && showLoading) {
            AnimationDialog.getInstance(getHostActivity()).show();
        }
        AppEnvironment.getInstance().getApiRequests().getAddressBook(
                companyGuid, projectGuid, departmentGuid, searchKeyword, pageSize, start,
                new ResultCallback<AddressBookEntityWrapper>() {
                    @Override
                    public void onSuccess(AddressBookEntityWrapper wrapper) {
                        // Only a successful page updates loadedCount and startRow, and onLoadMore
                        // reads both for its end check and the next offset.
                        List<AddressBookEntityWrapper.EmpInfosBean> list = wrapper.getEmpInfos();
                        loadedCount = list.size();
                        startRow = start;
                        LogUtil.logError("request的每次加载list.size",loadedCount+"");
                        // Offset 0 means a new search, so earlier results are dropped before the
                        // page is added.
                        if (start == 0) {
                            employees.clear();
                        }
                        employees.addAll(list);
                        // adapter must already be set when a result arrives. The search button
                        // calls updateList right after sending the first request.
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh(10);
                        if (getHostActivity() != null && showLoading) {
                            AnimationDialog.getInstance(getHostActivity()).dismissAfterDelay();
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        if (getHostActivity() != null && showLoading) {
                            AnimationDialog.getInstance(getHostActivity()).dismissAfterDelay();
                        }
                        refreshLayout.finishRefresh(11);
                        ToastUtil.showToast(msg);
                    }

                }, this);
    }

    /**
     * Uses position as an index into employees. ACTION_DIAL opens the dialer with the number
     * filled in and places no call itself.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /**打开拨号**/
            String phoneNumber = employees.get(position).getEmpMobile();
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + phoneNumber));
            startActivity(callIntent);
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The back arrow finishes the host activity.
                case R.id.title_bar_left_txt:
                    closeScreen();
                    break;
                case R.id.addressbook_searchplace:
                    showPicker(getString(R.string.register_change_cities), companyNames, searchPlaceText, searchPlaceText.getText().toString());
                    break;
                // The project picker needs a company picked first, since projects fills only after
                // loadProjects succeeds. If it is still empty, a toast is shown instead of the
                // picker.
                case R.id.addressbook_searchitem:
                    if (projects == null || projects.size() <= 0) {
                        ToastUtil.showToast(R.string.register_change_cities_first);
                        break;
                    }
                    showPicker(getString(R.string.register_change_items), projectNames, searchItemText, searchItemText.getText().toString());
                    break;
                case R.id.addressbook_searchdepartment:
                    if (departments == null || departments.size() <= 0) {
                        ToastUtil.showToast(R.string.register_change_items_first);
                        break;
                    }
                    showPicker(getString(R.string.community_sign_in_department_tip), departmentNames, searchDepartmentText, searchDepartmentText.getText().toString());
                    break;
                // The keyword is taken as typed, empty included, and kept for later pages. Paging
                // restarts at offset 0, a new adapter is set over employees, and the pull listener
                // is installed.
                case R.id.addressbook_search_btn:
                    if (searchInput.getText().toString() != null) {
                        searchKeyword = searchInput.getText().toString();
                        loadEmployees(0);
                        startRow = 0;
                        updateList();
                        setupRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when the fragment is detached, because there is then no host activity to
     * finish.
     */
    private void closeScreen() {
        Activity activity = getHostActivity();
        if (activity != null) activity.finish();
    }

    /**
     * Rows of every page loaded for the current search, in order. The adapter is given this same
     * list, so clear and addAll followed by notifyDataSetChanged update the view in place.
     */
    ArrayList<AddressBookEntityWrapper.EmpInfosBean> employees = new ArrayList<>();
    /**
     * Set only by the search button. Pages fetched by load-more therefore keep the keyword of the
     * search that began them, even if the input has been edited since.
     */
    private String searchKeyword = "";


    /**
     * Called on each search; every adapter it creates wraps the one employees list.
     */
    public void updateList() {
        adapter = new AddressBookAdapter(getContext(), this.employees);
        resultList.setAdapter(adapter);
    }

    /**
     * Each names list holds display text in the same order as its bean list below, so one picker
     * position indexes both.
     */
    private ArrayList<String> companyNames = new ArrayList<>(), departmentNames = new ArrayList<>(), projectNames = new ArrayList<>();
    private ArrayList<CompanyEntityWrapper.CompanysBean> companies = new ArrayList<>();
    private ArrayList<ProjectEntityWrapper.ProjectsBean> projects = new ArrayList<>();
    private ArrayList<DepartmentEntityWrapper.DepartmentsBean> departments = new ArrayList<>();

    /**
     * Runs once, when the view is created. A reply with code 000000 replaces the companies and
     * their names and empties the project and department lists, which depend on the company. Any
     * other code changes nothing. A failure shows the message and empties the lower lists.
     */
    private void loadCompanies() {
        AppEnvironment.getInstance().getApiRequests().getCompanyList(new ResultCallback<CompanyEntityWrapper>() {
            @Override
            public void onSuccess(CompanyEntityWrapper wrapper) {
                if (wrapper != null && "000000".equals(wrapper.getCode())) {
                    companies.clear();
                    companies.addAll(wrapper.getCompanys());
                    companyNames.clear();
                    for (CompanyEntityWrapper.CompanysBean bean :
                            wrapper.getCompanys()) {
                        companyNames.add(bean.getPtyName());
                    }
                    projectNames.clear();
                    projects.clear();
                    departmentNames.clear();
                    departments.clear();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.showToast(msg);
                projectNames.clear();
                projects.clear();
                departmentNames.clear();
                departments.clear();
            }
        }, DeviceUtil.context);
    }

    /**
     * Skipped for a null or empty guid. A success with code 000000 replaces the departments and
     * their names. A failure only shows the message and leaves the lists as they were.
     */
    private void loadDepartments(String projectGuid) {
        if (!TextUtils.isEmpty(projectGuid)) {
            AppEnvironment.getInstance().getApiRequests().getDepartmentList(projectGuid, new ResultCallback<DepartmentEntityWrapper>() {
                @Override
                public void onSuccess(DepartmentEntityWrapper wrapper) {
                    if (wrapper != null && "000000".equals(wrapper.getCode())) {
                        departments.clear();
                        departments.addAll(wrapper.getDepartments());
                        departmentNames.clear();
                        for (DepartmentEntityWrapper.DepartmentsBean bean :
                                wrapper.getDepartments()) {
                            departmentNames.add(bean.getDepName());
                        }
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    ToastUtil.showToast(msg);
                }
            }, DeviceUtil.context);
        }
    }

    /**
     * Only null is skipped here; an empty guid is still sent. A success replaces the projects and
     * also empties the departments, which belonged to the old project. A failure keeps the
     * projects but empties the departments.
     */
    private void loadProjects(String ptyGuid) {
        if (ptyGuid == null) return;
        AppEnvironment.getInstance().getApiRequests().getProjectListByParentGuid(ptyGuid, new ResultCallback<ProjectEntityWrapper>() {
            @Override
            public void onSuccess(ProjectEntityWrapper wrapper) {
                if (wrapper != null && "000000".equals(wrapper.getCode())) {
                    projects.clear();
                    projects.addAll(wrapper.getProjects());
                    projectNames.clear();
                    for (ProjectEntityWrapper.ProjectsBean bean :
                            wrapper.getProjects()) {
                        projectNames.add(bean.getPtyName());
                    }
                    departmentNames.clear();
                    departments.clear();
                }
            }

            @Override
            public void onFailure(String code, String msg) {

                ToastUtil.showToast(msg);
                departmentNames.clear();
                departments.clear();
            }
        }, DeviceUtil.context);
    }

    /**
     * Opens a list dialog over names, with selected marking the current label, and on a pick
     * updates the guid that matches target. Nothing opens if names or DeviceUtil.context is null,
     * or if names is empty.
     */
    private void showPicker(String title, final ArrayList<String> names, final TextView target, String selected) {
        if (null == names || null == DeviceUtil.context) return;
        if (names.size() <= 0) return;
        ListDialog.create(getContext(), title, names, selected, new ListDialog.ItemClickListener() {
            @Override
            public void onClick(int position) {
                // The pick is dispatched by the target view's id, so target must be one of the
                // three picker labels.
                switch (target.getId()) {
                    case R.id.addressbook_searchplace:
                        // A tap that isFastClick counts as too fast returns early, leaving the
                        // guid and the label unchanged.
                        if (!DeviceUtil.isFastClick()) {
                            if (companies != null && companies.size() > position) {
                                companyGuid = companies.get(position).getPtyGuid();
                                // Projects are requested on every company pick, even when the same
                                // company is picked again.
                                loadProjects(companyGuid);
                                // The label still holds the previous pick here, because setText
                                // runs at the end. Only a different company resets the project and
                                // department labels and clears both guids; picking the same
                                // company keeps them.
                                if (!(searchPlaceText.getText().toString()).equals(companies.get(position).getPtyName())){
                                    searchItemText.setText(R.string.community_sign_in_select_project);//当公司改变，项目也随着改变，所以要恢复到原始状态
                                    departmentGuid = "";
                                }
                                if (!(searchPlaceText.getText().toString()).equals(companies.get(position).getPtyName())) {
                                    searchDepartmentText.setText(R.string.community_sign_in_department_tip);//当公司改变，部门也随着改变，所以要恢复到原始状态
                                    projectGuid = "";
                                }
                            }
                        } else {
                            return;
                        }
                        break;
                    case R.id.addressbook_searchitem:
                        if (!DeviceUtil.isFastClick()) {
                            if (projects != null && projects.size() > position) {
                                projectGuid = projects.get(position).getPtyGuid();
                                // The new project's departments are loaded. A changed project also
                                // resets the department label and guid, as the company branch does
                                // above.
                                loadDepartments(projectGuid);
                                if (!searchItemText.getText().toString().equals(projects.get(position).getPtyName())) {
                                    searchDepartmentText.setText(R.string.community_sign_in_department_tip);
                                    departmentGuid = "";
                                }

                            }
                        } else {
                            return;
                        }
                        break;
                    case R.id.addressbook_searchdepartment:
                        if (!DeviceUtil.isFastClick()) {
                            if (departments != null && departments.size() > position) {
                                // A department pick only records its guid and starts no request.
                                departmentGuid = departments.get(position).getDepGuid();
                            }
                        } else {
                            return;
                        }
                        break;
                }
                // The label is updated last, after the comparisons above have used its old text.
                target.setText(names.get(position));
            }
        }).show();
    }
}
