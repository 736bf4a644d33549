/*
 * Builds the personal-centre tab. It shows the logged-in user's name, phone and avatar, a points
 * balance, an advertising slideshow, and rows that open further pages. It also offers a manual
 * base-data update and logout. onActivityCreated registers for EventBus, binds the views and loads
 * the user info and points. onResume reloads the ads every time and reloads the points only when a
 * tap set needRefreshIntegral. Network replies check getActivity() before touching views, because
 * the tab may be gone by then. EventBus events refresh the avatar or user info, or reapply the
 * status-bar style, while the fragment is registered.
 */
package cn.com.dalteza.manager.Fragment.me;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.client.BaseActivity;
import cn.com.dalteza.manager.client.LoginActivity;
import cn.com.dalteza.manager.client.MeFirstActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.client.WebActivity;
import cn.com.dalteza.manager.dao.SyncHelper;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.push.PushUtil;
import cn.com.dalteza.manager.ui.util.ImageOptions;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.util.AppInfo;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.DimenUtil;
import cn.com.dalteza.manager.view.statusbar.StatusBarUtils;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.ADEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.IntegralEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.ManagerEntityWrapper;
import cn.com.dalteza.manager.widget.SlideShowView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obdavex.dialog.CommonDialog;
import com.obdavex.dialog.DialogConfig;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 *
 */

public class MeFragment extends BaseFragment {

    private ImageView headImage;
    private TextView headText;
    private TextView nameText;
    private TextView phoneText;
    private TextView integralText;
    private ViewGroup wechatLayout;
    private ViewGroup systemInfoLayout;
    private ViewGroup feedbackLayout;
    private ViewGroup settingLayout;
    private ViewGroup messageLayout;
    private ViewGroup eventLayout;
    private ViewGroup updateDataLayout;
    private TextView exitText;
    private SlideShowView slideShowView;
    private boolean needRefreshIntegral = false;//是否需要更新积分
    private ViewGroup titleLayout;
    private LinearLayout adLayout;
    private View headLayout;
    /**
     * Holds the dialog built by showUpdateDialog so that runDataUpdate's callbacks can switch it
     * to loading and dismiss it. It stays null until the update row is first tapped.
     */
    private CommonDialog updateDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_me_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregister in onDestroy; onEvent receives the avatar, login and tab-change
        // events.
        EventBus.getDefault().register(this);
        setStatusBarDark(false);
        initViews();

        // Runs after initViews, so the header is resized using its laid-out size rather than the
        // size before layout.
        adjustHeadLayout(getView().findViewById(R.id.community_me_item_head_layout));
    }

    /**
     * Does nothing below KITKAT (API 19). On newer releases the work is posted to the view so it
     * runs after layout, when getHeight() returns the measured height instead of 0.
     */
    private void adjustHeadLayout(final View view){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            view.post(new Runnable() {
                @Override
                public void run() {
                    applyTopPadding(view);
                }
            });
        }
    }

    /**
     * The status-bar height is added on top of the view's own height. The top padding is replaced
     * with 1.5 times the status-bar height, and the original top padding is discarded. For
     * example, a 72px status bar on a 300px header gives height 372 and top padding 108.
     */
    private void applyTopPadding(View v){
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getHostActivity());
        int paddingLeft = v.getPaddingLeft();
        int paddingRight = v.getPaddingRight();
        int paddingBottom = v.getPaddingBottom();

        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = v.getHeight()+statusBarHeight;
        v.setLayoutParams(layoutParams);
        v.setPadding(paddingLeft,statusBarHeight*3/2,paddingRight,paddingBottom);
    }

    /**
     * 初始化数据
     */
    private void initViews() {
        headImage = (ImageView) this.getView().findViewById(R.id.community_me_item_head_portrait);
        headText = (TextView) this.getView().findViewById(R.id.community_me_item_head_text);
        nameText = (TextView) this.getView().findViewById(R.id.community_me_item_name);
        phoneText = (TextView) this.getView().findViewById(R.id.community_me_item_phone);
        integralText = (TextView) this.getView().findViewById(R.id.community_me_item_integral_display);
        settingLayout = (ViewGroup) this.getView().findViewById(R.id.community_me_setting_layout);
        eventLayout = (ViewGroup) this.getView().findViewById(R.id.community_me_event_layout);
        updateDataLayout = (ViewGroup) this.getView().findViewById(R.id.community_me_update_data_layout);
        messageLayout = (ViewGroup) this.getView().findViewById(R.id.community_me_message_layout);
        systemInfoLayout = (ViewGroup) this.getView().findViewById(R.id.community_me_system_info_layout);
        feedbackLayout = (ViewGroup) this.getView().findViewById(R.id.community_me_feedback_layout);
        wechatLayout = (ViewGroup) this.getView().findViewById(R.id.community_me_wechat_layout);
        exitText = (TextView) this.getView().findViewById(R.id.community_me_user_exit);
        slideShowView = (SlideShowView) this.getView().findViewById(R.id.slideShowView);
        titleLayout = (ViewGroup) this.getView().findViewById(R.id.title_layout);
        adLayout = (LinearLayout) this.getView().findViewById(R.id.ad_layout);
        headLayout = getView().findViewById(R.id.community_me_item_head_layout);
        titleLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);
        eventLayout.setOnClickListener(clickListener);
        updateDataLayout.setOnClickListener(clickListener);
        messageLayout.setOnClickListener(clickListener);
        systemInfoLayout.setOnClickListener(clickListener);
        feedbackLayout.setOnClickListener(clickListener);
        exitText.setOnClickListener(clickListener);
        integralText.setOnClickListener(clickListener);

        wechatLayout.setOnClickListener(clickListener);

        // Each call adds the status-bar height to the current top margin again, so it must run
        // only once per inflated view. Here that is guaranteed by initViews.
        adjustAdLayoutMargin();
        // The user info comes from the cached login entity with no request. Points need a network
        // call; ads are left to onResume.
        loadUserInfo();
        loadIntegral();
    }

    /**
     * 广告数据加载
     */
    private void loadAds() {
        // The slideshow gets an empty list at once. The reply then replaces it, or it keeps the
        // empty list if the reply has no ads.
        showAds(new ArrayList<ADEntityWrapper.AdBeansBean>(), getHostActivity());
        AppEnvironment.getInstance().getApiRequests().getAppAd("1", new ResultCallback<ADEntityWrapper>() {
            @Override
            public void onSuccess(ADEntityWrapper wrapper) {
                // A tab left before the reply came has nothing left to fill.
                if (getActivity() == null) {
                    return;
                }
                // A null wrapper or a null ad list is treated as "no ads" rather than as an error.
                if (wrapper != null && wrapper.getAdBeans() != null) {
                    showAds(wrapper.getAdBeans(), getHostActivity());
                } else {
                    showAds(new ArrayList<ADEntityWrapper.AdBeansBean>(), getHostActivity());
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // Only a toast is shown, with no activity check; the slideshow keeps the empty
                // list set before the request.
                ToastUtil.showToast(errorMessage);
            }
        }, this);
    }

    /**
     * 广告数据展示
     */
    public void showAds(List<ADEntityWrapper.AdBeansBean> data, Context context) {
        slideShowView.setAdData(data, context);
    }

    private void loadIntegral() {
        AppEnvironment.getInstance().getApiRequests().getMyIntegral(new ResultCallback<IntegralEntityWrapper>() {
            @Override
            public void onSuccess(IntegralEntityWrapper wrapper) {
                if (getActivity() == null) {
                    return;
                }
                // On success the text is the points value plus a unit string with a logo to its
                // left. The click listener is removed, so a loaded balance is no longer a link.
                integralText.setText(wrapper.getIntegral() + getString(R.string.community_integral));
                integralText.setOnClickListener(null);
                integralText.setCompoundDrawablePadding(DimenUtil.dpToPx(5.0F));
                integralText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.pic_integral_logo), null, null, null);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the text becomes an underlined tip, and the listener is restored.
                // Tapping it opens the payment page and sets needRefreshIntegral, so onResume
                // fetches the points again.
                integralText.setText(getResources().getText(R.string.community_integral_tip));
                integralText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                integralText.setOnClickListener(clickListener);
                integralText.setCompoundDrawables(null, null, null, null);
            }
        }, this);
    }

    private void loadUserInfo() {
        LoginEntityWrapper loginEntityWrapper = App.getInstance().getLoginEntity();
        // With no cached login entity, the name, phone and avatar keep whatever the layout shows.
        if (loginEntityWrapper != null) {
            nameText.setText(loginEntityWrapper.getEmpName());
            phoneText.setText(loginEntityWrapper.getEmpMobile());
            loadHeadImage(loginEntityWrapper.getEmpFaceImgUrl());
        }
    }

    private void loadHeadImage(String imgUrl) {
        // An empty or null URL shows the placeholder without a request. A failed download falls
        // back to the same placeholder.
        if (TextUtils.isEmpty(imgUrl)) {
            headImage.setImageResource(R.drawable.icon_my_head_empty);
        } else {
            ImageLoader.getInstance().displayImage(imgUrl, headImage, ImageOptions.getBorderedOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    headImage.setImageResource(R.drawable.icon_my_head_empty);
                }
            });
        }
    }

    private void adjustAdLayoutMargin(){
        // The cast requires adLayout's parent to be a RelativeLayout. It shifts the ads down by
        // the status-bar height so they start below the status bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin,layoutParams.topMargin+ StatusBarUtils.getStatusBarHeight(getHostActivity()),layoutParams.rightMargin,layoutParams.bottomMargin);
        adLayout.setLayoutParams(layoutParams);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_layout:
                    // Most rows open MeFirstActivity with an empty id and a different short code
                    // per row; only these codes tell the destinations apart.
                    MeFirstActivity.launchWithId(getContext(), "", (short) 1);
                    break;
                case R.id.community_me_item_integral_display:
                    // Set before leaving, so the points are reloaded when this tab resumes after
                    // the web page closes.
                    needRefreshIntegral = true;
                    // The payment page is chosen from the ENV_NAME_VALUE manifest meta-data:
                    // "Test" and "Pre" each get their own address. Any other value, including a
                    // missing one, gets the default address.
                    String env = AppInfo.getMetaData(getContext(), "ENV_NAME_VALUE");
                    String url = "";
                    if ("Test".equals(env)) {
                        url = "https://test.pay.example/payment";
                    } else if ("Pre".equals(env)) {
                        url = "https://pre.pay.example/payment";
                    } else {
                        url = "https://pay.example/payment";
                    }
                    WebActivity.startWeb(getContext(), url);
                    break;
                case R.id.community_me_setting_layout:
                    MeFirstActivity.launchWithId(getContext(), "", (short) 5);
                    break;
                case R.id.community_me_event_layout:
                    WebActivity.startWeb(getContext(), UrlConfig.apiBaseUrl + "/ad.shtml");
                    break;
                case R.id.community_me_update_data_layout:
                    showUpdateDialog();
                    break;
                case R.id.community_me_message_layout:
                    // Only the message row is guarded against fast repeat taps; the other rows can
                    // open twice if tapped quickly.
                    if (!DeviceUtil.isFastClick()) {
                        MeFirstActivity.launchWithId(getContext(), "", (short) 12);
                    }
                    break;
                case R.id.community_me_system_info_layout:
                    MeFirstActivity.launchWithId(getContext(), "", (short) 14);
                    break;
                case R.id.community_me_feedback_layout:
                    UserServiceActivity.startWithType(getHostActivity(), "FEED_BACK");
                    break;
                case R.id.community_me_wechat_layout:
                    MeFirstActivity.launchWithId(getContext(), "", (short) 16);
                    break;
                case R.id.community_me_user_exit:
                    logout();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 展示升级dialog
     */
    private void showUpdateDialog() {
        // The dialog cannot be cancelled by back or an outside touch and has only the upgrade
        // button. Once shown, it closes only through runDataUpdate's callbacks.
        String msg = getString(R.string.ok_to_updating_the_database);
        DialogConfig builder = new DialogConfig();
        builder.setTitle(getString(R.string.download_tips));
        builder.setTitleColor(R.color.black);
        builder.setMessage(msg);
        builder.setMessageColor(R.color.gray_33);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setDividerColor(R.color.gray_33);
        builder.setIcon(R.drawable.img_download);

        DialogConfig.ButtonConfig upgradeBtn = new DialogConfig.ButtonConfig();
        upgradeBtn.setText(getString(R.string.immediate_upgrade_sql));
        upgradeBtn.setTextColor(R.color.white);
        upgradeBtn.setBackgroundResource(R.drawable.background_circular_rect_blue_3);
        upgradeBtn.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is put into its loading state before the request starts. A fast
                // repeat tap is ignored, so a second update is not started while the first is
                // loading.
                if (!DeviceUtil.isFastClick()) {
                    if (updateDialog != null) {
                        updateDialog.setCanceledOnTouchOutside(false);
                        updateDialog.setLoading(true);
                    }
                    runDataUpdate();
                }
            }
        });
        builder.setPositiveButton(upgradeBtn);
        // The dialog is attached to App's current activity rather than this fragment's host
        // activity.
        updateDialog = CommonDialog.create(App.getInstance().getCurrentActivity(), builder);
        updateDialog.showDialog();
    }

    /**
     * 执行数据升级
     */
    private void runDataUpdate() {

        // This is a two-step update: the full base data is downloaded, then handed to SyncHelper.
        // The dialog stays in its loading state until SyncHelper reports onDone or the download
        // fails.
        AppEnvironment.getInstance().getApiRequests().getAllBaseInfo(new ResultCallback<ManagerEntityWrapper>() {
            @Override
            public void onSuccess(ManagerEntityWrapper wrapper) {
                SyncHelper syncHelper = new SyncHelper(getHostActivity());
                syncHelper.start(wrapper, new SyncHelper.UpdateCallback() {
                    @Override
                    public void onDone() {
                        ToastUtil.showToast(getString(R.string.data_update_success));
                        // updateDialog is always set by showUpdateDialog before this request can
                        // start, so it is non-null here.
                        updateDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                updateDialog.dismiss();
                ToastUtil.showToast(errorMessage);
            }
        }, this);
    }

    /**
     * 登出
     */
    private void logout() {
        // Push is stopped before the session is cleared. The session is cleared before any screen
        // changes, so the login screen starts with no user.
        PushUtil.getInstance().stopPush();
        UserSession.getInstance().logout();
        Activity activity = getHostActivity();
        if (activity != null) {
            // Every activity is finished only when the host extends BaseActivity. Either way the
            // login screen is started, and only when a host activity exists.
            if (activity instanceof BaseActivity) {
                BaseActivity.finishAllActivities();
            }
            LoginActivity.start(getContext());
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
        setStatusBarDark(false);
        // Ads are fetched on every resume. Points are fetched only once after a tap on the points
        // text, and the flag is reset so the next resume skips them.
        loadAds();
        if (needRefreshIntegral) {
            needRefreshIntegral = false;
            loadIntegral();
        }
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventBusObject eventBusObject) {
        // A new avatar URL comes in the event's object. A login event re-reads the cached login
        // entity. The tab-change event restyles the status bar only when its type is 3.
        if ("EVENT_STATE_SETTING_IMAGE_CHANGE".equals(eventBusObject.getKey())) {
            loadHeadImage((String) eventBusObject.getObject());
        } else if ("EVENT_STATE_USER_LOGIN".equals(eventBusObject.getKey())) {
            loadUserInfo();
        } else if ("EVENT_STATE_HOME_TAB_ITEM_CHANGE".equals(eventBusObject.getKey()) && 3 == eventBusObject.getType()) {
            setStatusBarDark(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
