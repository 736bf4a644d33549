/*
 * Builds a settings screen that shows two stored network preferences, the cache size and the app
 * version, and routes taps on each row. initViews runs from onActivityCreated once the view
 * exists; it binds the rows and fills them from SharedPrefs, CacheManager and AppInfo. The image
 * and push rows read the integer keys KEY_SETTING_LOAD_IMAGE_NETWORK_STATE and
 * KEY_SETTING_PUSH_MESSAGE_NETWORK_STATE, which MeSettingNetworkFragment writes. When that screen
 * stops it posts an EventBusObject, and onEventMainThread receives it here, rereads the key and
 * refreshes the label. The fragment stays registered with the default EventBus from
 * onActivityCreated until onDestroy.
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
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.client.MeSecondLevelActivity;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.util.AppInfo;
import cn.com.dalteza.manager.util.common.CacheManager;
import cn.com.dalteza.manager.util.common.UpgradeManager;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;
import de.greenrobot.event.EventBus;

public class MeSettingFragment extends BaseFragment {

    private TitleCommonLayout titleLayout;
    private TextView titleLeftTxt;
    private TextView titleTxt;
    private TextView clearCacheTxt;
    private TextView versionNumberTxt;
    private ViewGroup clearCacheLayout;
    private ViewGroup checkUpdateLayout;
    private ViewGroup loadImageLayout;
    private ViewGroup pushMessageLayout;
    private TextView loadImageState;
    private TextView pushMessageState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_me_setting_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration comes before initViews and is undone in onDestroy, so setting-change events
        // reach this fragment for its whole life after the activity is created.
        EventBus.getDefault().register(this);
        initViews();
    }

    /**
     * Needs getView() to be non-null, so it may only run after onCreateView has returned. The one
     * shared clickListener serves the back text and all four rows and tells them apart by view id.
     */
    private void initViews() {
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        titleLeftTxt = titleLayout.getTitle_bar_left_txt();
        titleTxt = titleLayout.getTitle_bar_title_txt();
        titleTxt.setText(R.string.community_me_setting_title);
        titleLeftTxt.setOnClickListener(clickListener);

        loadImageLayout = (ViewGroup) getView().findViewById(R.id.community_me_setting_load_image_layout);
        loadImageState = (TextView) getView().findViewById(R.id.community_me_setting_load_image_state);
        pushMessageLayout = (ViewGroup) getView().findViewById(R.id.community_me_setting_push_message_layout);
        pushMessageState = (TextView) getView().findViewById(R.id.community_me_setting_push_message_state);
        clearCacheLayout = (ViewGroup) getView().findViewById(R.id.community_me_setting_clear_cache_layout);
        clearCacheTxt = (TextView) getView().findViewById(R.id.community_me_setting_clear_cache_txt);
        checkUpdateLayout = (ViewGroup) getView().findViewById(R.id.community_me_setting_check_update_layout);
        versionNumberTxt = (TextView) getView().findViewById(R.id.community_me_setting_version_number);
        loadImageLayout.setOnClickListener(clickListener);
        pushMessageLayout.setOnClickListener(clickListener);
        clearCacheLayout.setOnClickListener(clickListener);
        checkUpdateLayout.setOnClickListener(clickListener);
        loadSettingStates();
        showCacheSize();
        showVersion();
    }

    /**
     * Each stored value defaults to -1 when its key is absent and is narrowed to a byte, so only
     * its low eight bits pick the label case.
     */
    private void loadSettingStates() {
        //--初始化网络设置状态
        int state_load_image = (byte) SharedPrefs.getInstance().getInt("KEY_SETTING_LOAD_IMAGE_NETWORK_STATE", -1);
        setStateText(state_load_image, loadImageState);
        int state_push_message = (byte) SharedPrefs.getInstance().getInt("KEY_SETTING_PUSH_MESSAGE_NETWORK_STATE", -1);
        setStateText(state_push_message, pushMessageState);
    }

    /**
     * 1 maps to the use_wifi_3G string, 2 to use_wifi and 3 to not_load_image. Any other value,
     * including the -1 default, leaves whatever text the view already has.
     */
    private void setStateText(int state, TextView state_view) {
        switch (state) {
            case 1:
                state_view.setText(R.string.community_login_load_image_use_wifi_3G);
                break;
            case 2:
                state_view.setText(R.string.community_login_load_image_use_wifi);
                break;
            case 3:
                state_view.setText(R.string.community_login_not_load_image);
                break;
        }
    }

    private void showVersion() {
        //--显示app现在的版本
        String versionName = AppInfo.getVersionName();
        // TextUtils.isEmpty covers both null and "", and either case keeps the layout's own text
        // in the version label.
        if (!TextUtils.isEmpty(versionName)) {
            versionNumberTxt.setText(versionName);
        }
    }

    private void showCacheSize() {
        // Any exception while computing the size is printed and swallowed, and the label keeps its
        // previous text. An empty size string is shown as the cleaned text instead of a blank.
        try {
            String cacheSize = CacheManager.getTotalCacheSize(getHostActivity());
            if (!TextUtils.isEmpty(cacheSize)) {
                clearCacheTxt.setText(cacheSize);
            } else {
                clearCacheTxt.setText(R.string.cleaned);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Created together with the fragment instance, so it already exists when initViews attaches it
     * to the views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.community_me_setting_load_image_layout:
                    // Opens the second-level screen with code 6 for the image row and code 7 for
                    // the push row. What each code shows is decided inside MeSecondLevelActivity.
                    MeSecondLevelActivity.launch(getContext(), (short) 6);
                    break;
                case R.id.community_me_setting_push_message_layout:
                    MeSecondLevelActivity.launch(getContext(), (short) 7);
                    break;
                case R.id.community_me_setting_clear_cache_layout:
                    // The clear runs on the shared thread pool, off the UI thread. The label
                    // changes only after clearAllCache returns, and it is posted to the main
                    // handler because views may only be touched on the main thread.
                    AppEnvironment.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            CacheManager.getInstance();
                            CacheManager.clearAllCache(getHostActivity());
                            AppEnvironment.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    clearCacheTxt.setText(R.string.cleaned);
                                }
                            });
                        }
                    });
                    break;
                case R.id.community_me_setting_check_update_layout:
                    // Runs the same update check as the version row in MeSystemInfoFragment.
                    UpgradeManager.getInstance().checkUpdate(getHostActivity());
                    break;
                case R.id.title_bar_left_txt:
                    // The back text closes the whole host activity, not just this fragment.
                    getHostActivity().finish();
                    break;
            }
        }
    };

    /**
     * <h1>主线程中接收设置变更事件并刷新显示</h1>
     */
    public void onEventMainThread(EventBusObject eventBusObject) {
        // The event carries only a key, so the stored value is read again from SharedPrefs. Keys
        // other than the two setting events are ignored.
        if ("EVENT_STATE_LOAD_IMAGE".equals(eventBusObject.getKey())) {
            int state_load_image = SharedPrefs.getInstance().getInt("KEY_SETTING_LOAD_IMAGE_NETWORK_STATE", -1);
            updateStateText(state_load_image, loadImageState);
        } else if ("EVENT_STATE_PUSH_MESSAGE".equals(eventBusObject.getKey())) {
            int state_push_message = SharedPrefs.getInstance().getInt("KEY_SETTING_PUSH_MESSAGE_NETWORK_STATE", -1);
            updateStateText(state_push_message, pushMessageState);
        }
    }

    private void updateStateText(int state, TextView state_view) {
        // Guards against a field that is still unset, so an event never dereferences a missing
        // label.
        if (state_view != null) {
            switch (state) {
                case 1:
                    state_view.setText(R.string.community_login_load_image_use_wifi_3G);
                    break;
                case 2:
                    state_view.setText(R.string.community_login_load_image_use_wifi);
                    break;
                case 3:
                    state_view.setText(R.string.community_login_not_load_image);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onActivityCreated. Without it EventBus would keep a reference
        // to this fragment and keep calling onEventMainThread after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
