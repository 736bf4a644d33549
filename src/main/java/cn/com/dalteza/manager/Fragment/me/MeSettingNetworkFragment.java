/*
 * Lets the user choose one of three network modes for one of two settings, picked by the short
 * "source" argument: 1 for image loading, 2 for push messages. onActivityCreated reads the
 * argument, and initViews wires a radio group whose listener keeps networkState at 1, 2 or 3 to
 * match the checked button. checkNetworkState then preselects a button from SharedPrefs. The
 * confirm text on the right of the title bar saves networkState under the matching key and
 * finishes, while the left text finishes without saving. Every onStop posts an EventBusObject
 * naming the setting, so MeSettingFragment rereads whatever is stored.
 */
package cn.com.dalteza.manager.Fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;
import de.greenrobot.event.EventBus;

public class MeSettingNetworkFragment extends BaseFragment {
    private TitleCommonLayout titleLayout;
    private TextView titleLeftTxt;
    private TextView titleRightTxt;
    private TextView titleTextView;
    private RadioGroup networkRadioGroup;
    private RadioButton wifi3GButton;
    private RadioButton wifiButton;
    private RadioButton notNetButton;
    private TextView tipTextView;
    /**
     * -1 until onActivityCreated fills it. Any value other than 1 or 2 makes setupTip,
     * saveNetworkState and postStateEvent do nothing.
     */
    private int sourceType = -1;
    /**
     * Holds the code that confirm will store, 1, 2 or 3, kept in step with the radio buttons. It
     * starts as the stored value, which can be -1 when nothing has been saved yet.
     */
    private int networkState = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_me_setting_network_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        // The arguments Bundle must be present. A missing "source" key makes getShort return 0,
        // which matches no case, so no tip, preselection, save or event happens.
        sourceType = getArguments().getShort("source");
        initViews();
    }

    private void initViews() {
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        titleLeftTxt = titleLayout.getTitle_bar_left_txt();
        titleRightTxt = titleLayout.getTitle_bar_right_txt();
        titleTextView = titleLayout.getTitle_bar_title_txt();
        titleTextView.setText(R.string.community_me_setting_title);
        titleRightTxt.setVisibility(View.VISIBLE);
        titleRightTxt.setText(getString(R.string.community_login_reset_confirm));
        titleRightTxt.setCompoundDrawables(null, null, null, null);
        titleLeftTxt.setOnClickListener(clickListener);
        titleRightTxt.setOnClickListener(clickListener);

        networkRadioGroup = (RadioGroup) getView().findViewById(R.id.community_me_setting_radioGroup);
        wifi3GButton = (RadioButton) getView().findViewById(R.id.community_me_setting_wifi_3G);
        wifiButton = (RadioButton) getView().findViewById(R.id.community_me_setting_wifi);
        notNetButton = (RadioButton) getView().findViewById(R.id.community_me_setting_not_net);
        tipTextView = (TextView) getView().findViewById(R.id.community_me_setting_title_txt);
        // The listener is attached before setupTip, so the setChecked calls in checkNetworkState
        // also pass through it and overwrite networkState with the checked button's code.
        networkRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.i("rrrr", "checkedId:" + checkedId);
                if (wifi3GButton != null && checkedId == wifi3GButton.getId()) {
                    networkState = 1;
                } else if (wifiButton != null && checkedId == wifiButton.getId()) {
                    networkState = 2;
                } else if (notNetButton != null && checkedId == notNetButton.getId()) {
                    networkState = 3;
                }
            }
        });
        setupTip();
    }

    private void setupTip() {
        switch (sourceType) {
            case 1:
                checkNetworkState(R.string.community_load_image_tip, "KEY_SETTING_LOAD_IMAGE_NETWORK_STATE");
                break;
            case 2:
                checkNetworkState(R.string.community_login_push_message_tip, "KEY_SETTING_PUSH_MESSAGE_NETWORK_STATE");
                break;
        }

    }

    /**
     * Worked case: with no stored value (-1), source 1 checks the Wi-Fi button and the listener
     * sets networkState to 2, while source 2 checks the Wi-Fi and 3G button and sets it to 1. A
     * stored value outside 1 to 3 checks nothing here and stays in networkState until the user
     * picks a button.
     */
    private void checkNetworkState(int tip, String key) {
        tipTextView.setText(tip);
        networkState = SharedPrefs.getInstance().getInt(key, -1);
        if (networkState == -1) {
            if (sourceType == 1) {
                wifiButton.setChecked(true);
            } else if (sourceType == 2) {
                wifi3GButton.setChecked(true);
            }
        } else {
            switch (networkState) {
                case 1:
                    wifi3GButton.setChecked(true);
                    break;
                case 2:
                    wifiButton.setChecked(true);
                    break;
                case 3:
                    notNetButton.setChecked(true);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posts the event on every stop, whether or not confirm saved anything. Leaving through
        // the back text therefore refreshes the settings screen with the unchanged stored value.
        postStateEvent();
    }

    /**
     * Called only from the confirm text, just before the activity finishes. It writes whatever
     * networkState holds at that moment.
     */
    private void saveNetworkState() {
        Log.i(pageName, "172 state_network:" + networkState);
        switch (sourceType) {
            case 1:
                SharedPrefs.getInstance().putInt("KEY_SETTING_LOAD_IMAGE_NETWORK_STATE", networkState);
                break;
            case 2:
                SharedPrefs.getInstance().putInt("KEY_SETTING_PUSH_MESSAGE_NETWORK_STATE", networkState);
                break;
        }
    }

    private void postStateEvent() {
        switch (sourceType) {
            case 1:
                EventBus.getDefault().post(new EventBusObject("EVENT_STATE_LOAD_IMAGE"));
                break;
            case 2:
                EventBus.getDefault().post(new EventBusObject("EVENT_STATE_PUSH_MESSAGE"));
                break;
        }
    }

    /**
     * Both title-bar texts close the host activity. Only the right-hand one saves first.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_left_txt:
                    getHostActivity().finish();
                    break;
                case R.id.title_bar_right_txt:
                    saveNetworkState();
                    getHostActivity().finish();
                    break;
            }
        }
    };

    /**
     * <h1>普通事件处理方法</h1>
     */
    public void onEvent(EventBusObject eventBusObject) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters what onActivityCreated registered, so EventBus drops its reference to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
