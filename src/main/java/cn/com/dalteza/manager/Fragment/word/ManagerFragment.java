/*
 * Builds the home page of the manager app, with a row of quick actions (camera, sign-in QR code,
 * address book) above a two-column grid of service tiles. The ServiceInfo list is built from a
 * fixed MenuItem list, bound to the grid through ServiceAdapter, and later updated with
 * pending-report counts from the network to draw red badges. Tile ids (10001 to 10006) and the
 * quick-action view ids are all dispatched by one shared click listener. Sign-in state comes from
 * a network call that also stores it in App. EventBus messages trigger reloads of sign state and
 * badges.
 */
package cn.com.dalteza.manager.Fragment.word;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.client.MeFirstActivity;
import cn.com.dalteza.manager.client.MeSecondLevelActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.util.common.QrCodeHandler;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.DimenUtil;
import cn.com.dalteza.manager.util.AppInfo;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.view.statusbar.StatusBarUtils;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.CheckCsRoleEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.CheckRoleEntityWrapper;
import cn.com.dalteza.manager.model.entity.service.ServiceInfo;
import cn.com.dalteza.manager.model.entity.square.PendingReportEntityWrapper;
import cn.com.dalteza.manager.model.entity.square.SignEntityWrapper;

import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ManagerFragment extends BaseFragment {

    private LinearLayout cameraLayout;
    private TextView cameraText,qrCodeText,addressBookText;
    private ScrollView serviceLayout;
    private GridView serviceGridView;
    private ServiceAdapter serviceAdapter;
    private ArrayList<ServiceInfo> serviceInfos;
    /**
     * Reused across rebuilds: fillMenuItems clears it before refilling, so a second initServices
     * call does not duplicate tiles.
     */
    ArrayList<MenuItem> menuItems = new ArrayList<>();
    /**
     * Set in bindServiceGrid to half the screen width. getView and updateShadow scale tile, badge
     * and shadow sizes from it, so it stays 0 until a grid has been bound.
     */
    private int columnWidth = 0;

    /**
     * 这个页面的点击事件集合
     */
    View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Grid tiles reach this switch with the view id that getView gives them, which is
            // idBase 10000 plus the 1-based menu index. Reordering fillMenuItems therefore changes
            // which case a tile triggers.
            switch (v.getId()){
                //物业管家服务
                case 10001:
                    // Each branch checks DeviceUtil.isFastClick first, so a rapid repeated tap
                    // does not start the target screen or request twice.
                    if (!DeviceUtil.isFastClick()) {

                        AppEnvironment.getInstance().getApiRequests().getCheckRole(new ResultCallback<CheckRoleEntityWrapper>() {
                            @Override
                            public void onSuccess(CheckRoleEntityWrapper wrapper) {

                                if (wrapper != null) {
                                    // The role fetched from the server picks the target: role 1
                                    // opens the check variant of the property manager screen, and
                                    // any other role opens the plain one.
                                    if (wrapper.getRole() == 1) {
                                        UserServiceActivity.startWithType(getHostActivity(), "PROPERTY_MANAGER_CHECK");

                                    } else {
                                        UserServiceActivity.startWithType(getHostActivity(), "PROPERTY_MANAGER");
                                    }
                                }else {
                                    ToastUtil.showToast(R.string.data_error);
                                }
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                ToastUtil.showToast(msg);
                            }
                        }, this);
                    }
                    break;


                //客户服务
                case 10002:
                    if (!DeviceUtil.isFastClick()) {
                        UserServiceActivity.startWithType(getHostActivity(), "CUSTOMER_SERVICE");
                    }
                    break;

                //物业管家日常任务服务
                case 10003:
                    if (!DeviceUtil.isFastClick()) {
                        UserServiceActivity.startWithType(getHostActivity(), "TASK_MANAGER");
                    }
                    break;

                //设备管理服务
                case 10004:
                    Log.i("cmcm","292 text");
                    if (!DeviceUtil.isFastClick()) {
                        Log.i("cmcm","295 text");
                        UserServiceActivity.startWithType(getHostActivity(), "EQUIPMENT_MANAGER");
                    }
                    break;

                //培训课室管理
                case 10005:
                    Log.i("cmcm","299 text");
                    if (!DeviceUtil.isFastClick()) {
                        Log.i("cmcm","303 text");
                        UserServiceActivity.startWithType(getHostActivity(), "TRAIN_MANAGER");
                    }
                    break;

                //服务运营
                case 10006:
                    if (!DeviceUtil.isFastClick()) {
                        AppEnvironment.getInstance().getApiRequests().getCsRole(new ResultCallback<CheckCsRoleEntityWrapper>() {
                            @Override
                            public void onSuccess(CheckCsRoleEntityWrapper wrapper) {
                                if (wrapper != null) {
                                    // The service operation screen gets the role type from the
                                    // server in a params map under the key "type", not as a fixed
                                    // type string.
                                    HashMap<String, Object> params = new HashMap();
                                    params.put("type", wrapper.getType());
                                    UserServiceActivity.startWithParams(getHostActivity(), "SERVICE_OPERATION", params);
                                } else {
                                    ToastUtil.showToast(R.string.data_error);
                                }
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                ToastUtil.showToast(msg);
                            }
                        }, this);
                    }
                    break;

                case R.id.community_manager_camera:
                    if (!DeviceUtil.isFastClick()) {
                        openPhotoPicker();
                    }
                    break;


                case R.id.community_manager_address_book:
                    if (!DeviceUtil.isFastClick()) {
                        MeFirstActivity.launchByType(getContext(), (short) 13);
                    }
                    break;


                case R.id.community_manager_qr_code:
                    if (!DeviceUtil.isFastClick()) {

                        // The decision below reads isSignedIn and signEntity, the fields that
                        // loadSignState's success callback sets. When signed in, the stored entity
                        // is passed along to the launched screen.
                        loadSignState();
                        if (isSignedIn) {
                            MeFirstActivity.launchWithSign(getContext(), (short) 10, signEntity);
                        } else {
                            MeFirstActivity.launchByType(getContext(), (short) 8);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 点击“相机”图标之后的集合
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * True only after a successful sign-info response with sign type 0 and a non-empty ptyGuid.
     */
    private boolean isSignedIn = false;
    private SignEntityWrapper signEntity = null;
    private boolean tabSelected = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen by the ENV_NAME_VALUE meta-data of the application: the value
        // "Test" selects the test layout, and anything else, including a missing value, selects
        // the normal one.
        return inflater.inflate("Test".equals(AppInfo.getMetaData(getActivity().getApplicationContext(), "ENV_NAME_VALUE"))
                ? R.layout.fragment_home_test : R.layout.fragment_home, null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here pairs with the unregister call in onDestroy, so onEvent receives events
        // only between these two lifecycle points.
        EventBus.getDefault().register(this);
        // Order matters here. Views must exist before the grid is bound, and serviceInfos must be
        // built before refreshServiceGrids and applyPendingReports read it. showLoading comes
        // before loadSignState because that request's callbacks hide the dialog.
        initViews();
        showLoading();
        initServices();
        refreshServiceGrids();
        loadPendingReports();
        loadSignState();
    }

    private void initViews() {
        View cameraLayoutTitle = null;
        // The status-bar padding is applied only when the title view is found. The lookups below
        // assume getView() is non-null.
        if (null != getView()) {
            cameraLayoutTitle = getView().findViewById(R.id.community_manager_camera_layout_title);
        }
        if (null != cameraLayoutTitle) {
            StatusBarUtils.applyStatusBarPadding(cameraLayoutTitle, true);
        }
        cameraLayout = (LinearLayout) getView().findViewById(R.id.community_manager_camera_layout);
        cameraText = (TextView) getView().findViewById(R.id.community_manager_camera);
        qrCodeText = (TextView) getView().findViewById(R.id.community_manager_qr_code);
        addressBookText = (TextView) getView().findViewById(R.id.community_manager_address_book);
        serviceLayout = (ScrollView) getView().findViewById(R.id.community_manager_service_layout);
        serviceGridView = (GridView) getView().findViewById(R.id.community_manager_service_gridview);

        // Only the three quick-action texts get the listener here. Grid tiles get it per cell in
        // getView.
        cameraText.setOnClickListener(clickListener);
        qrCodeText.setOnClickListener(clickListener);
        addressBookText.setOnClickListener(clickListener);

    }


    private void initServices() {
        serviceInfos = new ArrayList<>();

        fillMenuItems();

        // Builds one service group with type 1. The idBase of 10000 makes the six tiles' ids run
        // from 10001 to 10006, matching the switch cases in clickListener.
        addServiceType(getString(R.string.community_realty_service), (byte) 1, menuItems, 10000);
    }

    private void fillMenuItems() {
        if (menuItems != null) {
            menuItems.clear();
            menuItems.add(new MenuItem(R.drawable.pic_index_wuye, "WYGJ", "物业管家"));
            menuItems.add(new MenuItem(R.drawable.pic_index_kefu, "KFGJ", "客服管家"));
            menuItems.add(new MenuItem(R.drawable.pic_index_gongdan, "GDGJ", "工单管家"));
            menuItems.add(new MenuItem(R.drawable.pic_index_shebei, "SBGJ", "设备管家"));
            menuItems.add(new MenuItem(R.drawable.pic_index_peixun, "PXKS", "培训课室"));
            menuItems.add(new MenuItem(R.drawable.pic_index_shuju, "FWYY", "服务运营"));

        }
    }


    /**
     * Wraps the menu items into one ServiceInfo with a display name and type, and appends it to
     * serviceInfos. Callers must have created serviceInfos first.
     */
    private void addServiceType(String name, byte type, ArrayList<MenuItem> menuItems, int idBase) {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setTypeName(name);
        serviceInfo.setType(type);

        ArrayList<ServiceInfo.ServiceItemInfo> serviceItemInfos = new ArrayList<>();

        buildServiceItems(menuItems, idBase, serviceItemInfos);

        serviceInfo.setServiceItemInfo(serviceItemInfos);

        serviceInfos.add(serviceInfo);

    }

    private void buildServiceItems(ArrayList<MenuItem> menuItems, int idBase, ArrayList<ServiceInfo.ServiceItemInfo> serviceItemInfos) {
        for (int m = 0; m < menuItems.size(); m++) {
            ServiceInfo.ServiceItemInfo serviceItemInfo = new ServiceInfo.ServiceItemInfo();

            serviceItemInfo.setServiceImageId(menuItems.get(m).getImageId());
            // The id is 1-based on top of idBase, so with idBase 10000 the third item gets 10003.
            serviceItemInfo.setServiceId(idBase + m + 1);
            serviceItemInfo.setServiceName(menuItems.get(m).getName());
            // sysCode is what applyPendingReports matches against server report codes to place
            // badge counts.
            serviceItemInfo.setSysCode(menuItems.get(m).getSysCode());

            serviceItemInfos.add(serviceItemInfo);
        }
    }

    private void refreshServiceGrids() {
        for (int i = 0; i < serviceInfos.size(); i++) {
            // Every ServiceInfo is bound to the same GridView. Each bind replaces the adapter, and
            // only the last one is made visible, so the last group is what the grid shows.
            if (i == serviceInfos.size() - 1) {
                bindServiceGrid(serviceInfos.get(i), true);
            } else {
                bindServiceGrid(serviceInfos.get(i), false);
            }
        }
    }

    private void bindServiceGrid(ServiceInfo serviceInfo, boolean visibility) {
        // Returns early when the fragment has no context or the group is null, leaving the grid
        // and serviceAdapter unchanged.
        if (getContext() == null || serviceInfo == null) {
            return;
        }
        serviceAdapter = new ServiceAdapter(serviceInfo.getServiceItemInfo());
        serviceGridView.setAdapter(serviceAdapter);
        ArrayList<ServiceInfo.ServiceItemInfo> serviceItemInfos = serviceInfo.getServiceItemInfo();

        if (serviceItemInfos != null) {
            // The grid has a fixed two columns, and its height is set explicitly so that it can
            // sit inside the ScrollView.
            serviceGridView.setNumColumns(2);
            columnWidth = DeviceUtil.getScreenWidth() / 2;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) serviceGridView.getLayoutParams();
            // Rows are the item count divided by two, rounded up: 6 items give 3 rows and 5 items
            // give 3 rows.
            int lineNumber = serviceItemInfos.size() % 2 != 0 ? (serviceItemInfos.size() / 2 + 1) : (serviceItemInfos.size() / 2);
            // Each row is an icon of 124/150 of the column width, plus a fixed 60dp. For example,
            // at 1080 pixels wide the column is 540, so 3 rows give (int)(1620 × 0.8267) = 1339 px
            // plus 60dp.
            params.height = (int) (lineNumber * columnWidth * (124f / 150)) + DimenUtil.dpToPx(60);
            serviceGridView.setLayoutParams(params);
        }
        if (visibility) {
            serviceGridView.setVisibility(View.VISIBLE);
        } else {
            serviceGridView.setVisibility(View.GONE);
        }
    }

    private void openPhotoPicker() {
        String action = "add";

        if ("add".equals(action)) {
            // Opens a multi-select picker with a camera option and at most 20 images. The request
            // code 10 routes the result to the matching case in onActivityResult.
            PhotoPickerIntent intent = new PhotoPickerIntent(getHostActivity());
            intent.setSelectModel(com.lidong.photopicker.SelectModel.MULTI);
            intent.setShowCarema(true);
            intent.setMaxTotal(20);
            startActivityForResult(intent, 10);
        } else {
            if (selectedImages.contains("add")) {
                selectedImages.remove("add");
            }
            PhotoPreviewIntent intent = new PhotoPreviewIntent(getHostActivity());
            intent.setCurrentItem(0);
            intent.setPhotoPaths(selectedImages);
            intent.setShowDelete(false);
            startActivityForResult(intent, 20);
        }
    }

    /**
     * 请求网络
     * 加载签到状态
     */
    private void loadSignState() {
        // Fetches the current sign-in record, updates the QR text, isSignedIn and signEntity, and
        // copies them into App. Both callbacks hide the loading dialog opened in
        // onActivityCreated.
        AppEnvironment.getInstance().getApiRequests().getSignInfo(new ResultCallback<SignEntityWrapper>() {
            @Override
            public void onSuccess(SignEntityWrapper signEntityWrapper) {

                // Only a non-null response whose code is "000000" changes any state. Other
                // responses leave the previous sign state and text untouched.
                if ((signEntityWrapper != null) && "000000".equals(signEntityWrapper.getCode())) {
                    signEntity = signEntityWrapper;
                    if ((qrCodeText != null)) {
                        qrCodeText.setText(R.string.sign_in);
                    }
                    isSignedIn = false;
                    String ptyGuid = signEntityWrapper.getPtyGuid();
                    // Signed in means sign type 0 with a non-empty ptyGuid. In that case the
                    // ptyGuid is saved as the sign location. Otherwise the location is reset to an
                    // empty string.
                    if ((signEntityWrapper.getSignType() == 0) && !TextUtils.isEmpty(ptyGuid)) {
                        if ((qrCodeText != null)) {
                            qrCodeText.setText(R.string.sign_out_or_entrance_guard);
                        }
                        isSignedIn = true;
                        App.getInstance().setSignLocation(ptyGuid);
                    } else {
                        isSignedIn = false;
                        App.getInstance().setSignLocation("");
                    }

                    App.getInstance().setSignEntity(signEntity);
                    // App stores the sign state as the string "1" for signed in and "0" for not
                    // signed in.
                    App.getInstance().setSignState(isSignedIn ? "1" : "0");
                }
                Log.i(pageName,"232 state:"+(signEntityWrapper != null ? signEntityWrapper.getSignName() : null) +" isSignIn:"+isSignedIn);
                hideLoading();
            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtil.showToast(message);
                hideLoading();
            }
        }, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarDark(false);
    }

    /**
     * showLoading and hideLoading both do nothing when no host activity is attached, so a late
     * callback after detach does not touch the dialog.
     */
    private void showLoading() {
        if (getHostActivity() != null) {
            AnimationDialog.getInstance(getHostActivity()).show();
        }
    }

    private void hideLoading() {
        if (getHostActivity() != null) {
            AnimationDialog.getInstance(getHostActivity()).dismissAfterDelay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering from EventBus here stops onEvent calls after the fragment is destroyed.
        clearState();
        EventBus.getDefault().unregister(this);
    }

    private void clearState() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("QrUtil", "198 resultCode:" + resultCode);
        // Request code 1001 carries a scanned QR result in the "result" extra, which is handed to
        // QrCodeHandler. Every other code is handled only when the result is RESULT_OK.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String qrMsg = bundle.getString("result");
                new QrCodeHandler(getHostActivity()).handleQrCode(qrMsg);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 10 is the multi-photo picker started by openPhotoPicker, which returns its
                // paths under "select_result".
                case 10:
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    Log.d(pageName, "list: " + list.size());
                    setSelectedImages(list);
                    ToastUtil.showToast(R.string.community_save_image_tip);
                    break;

                // Code 20 is the preview screen, which returns the remaining paths under
                // "preview_result".
                case 20:
                    ArrayList<String> listExtra = data.getStringArrayListExtra("preview_result");
                    Log.d(pageName, "ListExtra: " + listExtra.size());
                    setSelectedImages(listExtra);
                    break;
            }
        }
    }

    /**
     * 顺序不能变,用于保存要展示的图片集合
     */
    public void setSelectedImages(ArrayList<String> images) {
        // Replaces the whole selection with the given list, then keeps the "add" placeholder as
        // the last entry. For example, [a, add, b] becomes [a, b, add].
        if ((selectedImages != null) && (selectedImages.size() > 0)) {
            selectedImages.clear();
        }

        // remove(Object) drops only the first "add", and it changes the caller's list itself.
        if (images.contains("add")) {
            images.remove("add");
        }

        images.add("add");

        selectedImages.addAll(images);
    }

    /**
     * EventBus calls this by its onEvent name for each posted EventBusObject. The key decides the
     * action, and the red-dot check is a separate if, so it is evaluated whatever branch ran
     * above.
     */
    public void onEvent(EventBusObject event) {
        if ("EVENT_STATE_HOME_TAB_ITEM_CHANGE".equals(event.getKey())) { // tab changed
            setStatusBarDark(tabSelected);
        } else if ("EVENT_STATE_SIGN_IN_STATE".equals(event.getKey())) { // signed in
            // The sign-in and sign-out events both refresh the sign state and set a fixed label.
            // The label set here can later be replaced by loadSignState's success callback, which
            // sets qrCodeText again.
            showSignText(getString(R.string.yet_sign_in));
        } else if ("EVENT_STATE_SIGN_OUT_STATE".equals(event.getKey())) {
            showSignText(getString(R.string.yet_sign_out));
        } else if ("EVENT_STATE_SIGN_CONVERT_STATE".equals(event.getKey())) {
            if (event.getObject() instanceof String) {
                String ptyGuid = (String) event.getObject();
                // A sign-convert event carrying a String ptyGuid opens the second-level screen for
                // that location. Any other payload type is ignored.
                MeSecondLevelActivity.launchWithPtyGuid(getHostActivity(), ptyGuid, (short) 9);
            }
        }

        if ("EVENT_STATE_RED_DOT_STATE".equals(event.getKey())) { // update pending report
            loadPendingReports();
        }
    }

    private void showSignText(String text) {
        loadSignState();
        if ((qrCodeText != null) && (text != null)) {
            qrCodeText.setText(text);
        }
    }

    /**
     * Fetches pending-report counts and passes a non-null result to applyPendingReports. A failure
     * only shows the message as a toast.
     */
    public void loadPendingReports() {
        AppEnvironment.getInstance().getApiRequests().getPendingReport(new ResultCallback<PendingReportEntityWrapper>() {
            @Override
            public void onSuccess(PendingReportEntityWrapper pendingReportEntityWrapper) {
                if (pendingReportEntityWrapper != null) {
                    applyPendingReports(pendingReportEntityWrapper);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.showToast(msg);
            }
        }, this);
    }

    private void applyPendingReports(PendingReportEntityWrapper pendingReportEntityWrapper) {
        // Only the first service group is updated. Its item list is the same object the adapter
        // holds when that group was the last one bound, so notifyDataSetChanged shows the new
        // counts.
        if ((serviceInfos != null) && serviceInfos.size() > 0) {
            for (int i = 0; i < serviceInfos.get(0).getServiceItemInfo().size(); i++) {
                ServiceInfo.ServiceItemInfo serviceItemInfo = serviceInfos.get(0).getServiceItemInfo().get(i);
                // Both counters reset for each tile, so sums never carry over from one tile to the
                // next.
                int countWYGJ = 0;
                int countKFGJ = 0;
                for (int j = 0; j < pendingReportEntityWrapper.getDatas().size(); j++) {
                    PendingReportEntityWrapper.PendingReportEntity entity = pendingReportEntityWrapper.getDatas().get(j);
                    // Some tiles add up several report codes. KFGJ sums KFGJ and YWBL, so counts
                    // of 3 and 2 give 5. WYGJ sums WYGJ and WYHC. setPendingReport runs only on a
                    // match, so a tile with no matching entry keeps its earlier value.
                    if ("KFGJ".equals(serviceItemInfo.getSysCode())) {
                        if ("KFGJ".equals(entity.getSysCode()) || "YWBL".equals(entity.getSysCode())) {
                            countKFGJ = countKFGJ + entity.getCount();
                            serviceItemInfo.setPendingReport(countKFGJ);
                        }
                    } else if ("WYGJ".equals(serviceItemInfo.getSysCode())) {
                        if ("WYGJ".equals(entity.getSysCode()) || "WYHC".equals(entity.getSysCode())) {
                            countWYGJ = countWYGJ + entity.getCount();
                            serviceItemInfo.setPendingReport(countWYGJ);
                        }
                    } else if (serviceItemInfo.getSysCode().equals(entity.getSysCode())) {
                        serviceItemInfo.setPendingReport(entity.getCount());
                    }
                }
                Log.i("cccc", "-------------------------------");
            }

            if (serviceAdapter != null) {
                serviceAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 为每个功能设置底面的阴影
     */
    private void updateShadow(ArrayList<ServiceInfo.ServiceItemInfo> serviceItemInfos, ImageView lastServiceIcon, int position) {
        // position is 1-based, because getView passes position + 1. A shadow is shown only on the
        // cells of the last row, sized at 8% of the column width.
        if (serviceItemInfos == null || lastServiceIcon == null || serviceItemInfos.size() == 0) {
            return;
        }

        // With 1-based positions, odd numbers are the left column. For six items, cell 5 gets the
        // left shadow.
        if (position % 2 != 0) {//is left
            if (position == serviceItemInfos.size() - 1) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lastServiceIcon.getLayoutParams();
                params.height = (int) (columnWidth * (8f / 100));
                lastServiceIcon.setLayoutParams(params);
                lastServiceIcon.setBackgroundResource(R.drawable.pic_index_shadow_left);
                lastServiceIcon.setVisibility(View.VISIBLE);
            } else {
                lastServiceIcon.setVisibility(View.GONE);
            }
        } else {//is right
            // Right-column cells are even. For six items, cell 6, equal to the size, gets the
            // right shadow. Every other cell has its shadow view hidden, which also clears shadows
            // on recycled views.
            if (position == serviceItemInfos.size()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lastServiceIcon.getLayoutParams();
                params.height = (int) (columnWidth * (8f / 100));
                lastServiceIcon.setLayoutParams(params);
                lastServiceIcon.setBackgroundResource(R.drawable.pic_index_shadow_right);
                lastServiceIcon.setVisibility(View.VISIBLE);
            } else {
                lastServiceIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 功能item的类
     */
    class ServiceViewHolder {
        public LinearLayout layout;
        public ImageView icon;
        public ImageView lastIcon;
        public TextView title;
        public TextView redDot;
    }

    /**
     * 功能模块的适配器
     */
    class ServiceAdapter extends BaseAdapter {
        ArrayList<ServiceInfo.ServiceItemInfo> items = new ArrayList();

        public ServiceAdapter(ArrayList<ServiceInfo.ServiceItemInfo> items) {
            // Holds the same list object the ServiceInfo holds, not a copy, so changes made by
            // applyPendingReports show after notifyDataSetChanged.
            this.items = items;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceViewHolder serviceViewHolder;
            // The usual holder pattern: a new cell inflates item_gv_image and caches its child
            // views in the tag, and a recycled cell reads them back from the tag.
            if (convertView == null) {
                serviceViewHolder = new ServiceViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_gv_image, null);
                serviceViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.gridview_layout);
                serviceViewHolder.icon = (ImageView) convertView.findViewById(R.id.gridview_img);
                serviceViewHolder.lastIcon = (ImageView) convertView.findViewById(R.id.gridview_img_last);
                serviceViewHolder.title = (TextView) convertView.findViewById(R.id.gridview_txt);
                serviceViewHolder.redDot = (TextView) convertView.findViewById(R.id.item_red_dot);
                convertView.setTag(serviceViewHolder);
            } else {
                serviceViewHolder = (ServiceViewHolder) convertView.getTag();
                // A recycled cell first shows a placeholder icon. The item's real image is set a
                // few lines below.
                serviceViewHolder.icon.setImageResource(R.drawable.icon_my_head_empty);
            }

            // The icon height uses the same 124/150 ratio as the row height in bindServiceGrid, so
            // 540 px columns give 446 px icons.
            int height = (int) (columnWidth * (124f / 150));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) serviceViewHolder.icon.getLayoutParams();
            params.height = height;
            serviceViewHolder.icon.setLayoutParams(params);
            serviceViewHolder.icon.setImageResource(items.get(position).getServiceImageId());
            serviceViewHolder.title.setText(items.get(position).getServiceName());
            // A count of 0 hides the badge. Any other count shows it, placed relative to the cell.
            if (items.get(position).getPendingReport() == 0) {
                serviceViewHolder.redDot.setVisibility(View.GONE);
                serviceViewHolder.redDot.setText("0");
            } else {
                RelativeLayout.LayoutParams paramText = (RelativeLayout.LayoutParams) serviceViewHolder.redDot.getLayoutParams();
                int marginLeft = 0;
                // Position here is 0-based, so odd positions are the right column. At a column
                // width of 540, the left margin is 302 on the right and 324 on the left. The top
                // margin is 20% of the icon height, so 89 for a 446 px icon.
                if (position % 2 != 0) {//is right
                    marginLeft = (int) (columnWidth * (56.0 / 100));
                } else {
                    marginLeft = (int) (columnWidth * (60.0 / 100));
                }

                int marginTop = (int) (height * (20.0 / 100));
                paramText.setMargins(marginLeft, marginTop, 0, 0);
                serviceViewHolder.redDot.setLayoutParams(paramText);
                serviceViewHolder.redDot.setVisibility(View.VISIBLE);
                int pendReport = items.get(position).getPendingReport();
                // Counts above 999 show the more_99 string resource instead of the number.
                if (pendReport > 999) {
                    serviceViewHolder.redDot.setText(R.string.more_99);
                } else {
                    serviceViewHolder.redDot.setText(String.valueOf(pendReport));
                }
            }
            // The cell's view id becomes the service id (10001 to 10006), which is how
            // clickListener tells the tiles apart.
            serviceViewHolder.layout.setId(items.get(position).getServiceId());
            serviceViewHolder.layout.setOnClickListener(clickListener);

            updateShadow(items, serviceViewHolder.lastIcon, position + 1);
            return convertView;
        }
    }

    /**
     * 菜单选项的类
     */
    class MenuItem {
        public String sysCode;
        public int imageId;
        public String name;

        /**
         * The constructor takes the image first and the sysCode second. The text becomes the tile
         * title shown by getView.
         */
        public MenuItem(int imageId, String sysCode, String text) {
            this.sysCode = sysCode;
            this.imageId = imageId;
            name = text;
        }

        public int getImageId() {
            return imageId;
        }

        public String getSysCode() {
            return sysCode;
        }

        public String getName() {
            return name;
        }
    }
}
