/*
 * Builds an information screen whose rows open other screens: two QR code pages, notification
 * settings, web pages for the manual, the terms and the policy, and an update check. The version
 * row also shows the current version. initViews runs from onActivityCreated once the view exists,
 * finds each row and attaches the one shared clickListener, which dispatches by view id. Unlike
 * the two settings fragments, this one registers with no event bus and keeps no state beyond its
 * view references.
 */
package cn.com.dalteza.manager.Fragment.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.client.MeSecondLevelActivity;
import cn.com.dalteza.manager.client.NotificationSettingActivity;
import cn.com.dalteza.manager.client.WebActivity;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.util.AppInfo;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.common.UpgradeManager;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

public class MeSystemInfoFragment extends BaseFragment {
    private TitleCommonLayout titleLayout;
    private TextView titleLeftTxt;
    private TextView titleTxt;
    private ViewGroup qrLayout;
    private ViewGroup communityQrLayout;
    private ViewGroup userManualLayout;
    private ViewGroup notificationSettingLayout;
    /**
     * Typed as plain View because these rows are only given a click listener.
     */
    private View userAgreementLayout, userAgreementPermissionLayout;
    private ViewGroup versionsLayout;
    private TextView versionsTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates with a null parent, so no container layout parameters are applied to the root
        // view.
        return inflater.inflate(R.layout.card_community_me_system_info_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Needs getView() to be non-null, so it may only run after onCreateView. Every row and the
     * back text share the same clickListener.
     */
    private void initViews() {
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        titleLeftTxt = titleLayout.getTitle_bar_left_txt();
        titleTxt = titleLayout.getTitle_bar_title_txt();
        qrLayout = (ViewGroup) getView().findViewById(R.id.community_me_qr_layout);
        communityQrLayout = (ViewGroup) getView().findViewById(R.id.community_me_community_qr_layout);
        userManualLayout = (ViewGroup) getView().findViewById(R.id.community_me_user_manual_layout);
        versionsLayout = (ViewGroup) getView().findViewById(R.id.community_me_versions_layout);
        versionsTxt = (TextView) getView().findViewById(R.id.community_me_versions);
        notificationSettingLayout = (ViewGroup) getView().findViewById(R.id.community_me_notification_setting_layout);
        notificationSettingLayout.setOnClickListener(clickListener);

        userAgreementLayout = getView().findViewById(R.id.community_me_user_agreement_layout);
        userAgreementLayout.setOnClickListener(clickListener);
        userAgreementPermissionLayout = getView().findViewById(R.id.community_me_user_agreement_permission_layout);
        userAgreementPermissionLayout.setOnClickListener(clickListener);
        titleTxt.setText(R.string.community_me_system_info_title);
        titleLeftTxt.setOnClickListener(clickListener);
        userManualLayout.setOnClickListener(clickListener);
        qrLayout.setOnClickListener(clickListener);
        communityQrLayout.setOnClickListener(clickListener);
        versionsLayout.setOnClickListener(clickListener);

        showVersion();
    }

    private void showVersion() {
        //--显示app现在的版本
        String versionName = AppInfo.getVersionName();
        if (!TextUtils.isEmpty(versionName)) {
            // Under any package name other than cn.com.dalteza.manager, the app name is appended
            // straight after the version with no separator. An empty version name leaves the
            // layout text.
            if (!"cn.com.dalteza.manager".equals(getContext().getPackageName())) {
                versionsTxt.setText(versionName + AppInfo.getAppName());
            } else {
                versionsTxt.setText(versionName);
            }

        }
    }

    /**
     * Each case is keyed on a view id that initViews attached this listener to. Taps on any other
     * view do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.community_me_qr_layout://我的二维码
                    // The launch is skipped when DeviceUtil reports the tap as too soon after the
                    // last one, so a double tap opens one screen. Only the two QR rows have this
                    // guard.
                    if (!DeviceUtil.isFastClick()) {
                        // Passes an empty ptyGuid with code 11 here and code 15 for the community
                        // QR row below. What each code shows is decided inside
                        // MeSecondLevelActivity.
                        MeSecondLevelActivity.launchWithPtyGuid(getContext(), "", (short) 11);
                    }
                    break;
                case R.id.community_me_notification_setting_layout:
                    NotificationSettingActivity.start(getActivity());
                    break;

                case R.id.community_me_community_qr_layout://社区二维码
                    if (!DeviceUtil.isFastClick()) {
                        MeSecondLevelActivity.launchWithPtyGuid(getContext(), "", (short) 15);
                    }
                    break;
                case R.id.community_me_user_manual_layout://用户手册
                    // The three document rows differ only in which UrlConfig field is opened in
                    // WebActivity.
                    WebActivity.startWeb(getContext(), UrlConfig.userManualUrl);
                    break;
                case R.id.community_me_user_agreement_layout://用户协议
                    WebActivity.startWeb(getHostActivity(), UrlConfig.termsUrl);
                    break;
                case R.id.community_me_user_agreement_permission_layout://用户许可协议
                    WebActivity.startWeb(getHostActivity(), UrlConfig.policyUrl);
                    break;
                case R.id.community_me_versions_layout:
                    // Runs the same update check as the check-update row of MeSettingFragment.
                    UpgradeManager.getInstance().checkUpdate(getHostActivity());
                    break;
                case R.id.title_bar_left_txt:
                    getHostActivity().finish();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Only delegates to the superclass, because this fragment registers nothing that would
        // need releasing.
        super.onDestroy();
    }
}
