/*
 * Shows the current sign record, passed in as a SignEntityWrapper argument, and lets the user sign
 * out of it. fillSignInfo copies the property, the time, the first post's department and every
 * post's name and GUID into the views and fields. The sign button sends these with "1" to signIn;
 * on success it clears the sign location, posts a sign-out event and closes. A gate QR code for
 * the property is fetched at start and, after the first valid fetch, again every two minutes by a
 * Timer that onDestroy cancels.
 */
package cn.com.dalteza.manager.Fragment.word;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.client.MeSecondLevelActivity;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;
import cn.com.dalteza.manager.model.entity.community.EntranceGuardQrCodeEntityWrapper;
import cn.com.dalteza.manager.model.entity.square.SignEntityWrapper;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;
import com.dtr.zxing.activity.QrCodeEncoder;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MeSignOutFragment extends BaseFragment {
    private TitleCommonLayout titleLayout;
    private TextView titleLeftText;
    private TextView titleRightText;
    private TextView titleText;

    private TextView projectStateText;
    private TextView departmentStateText;
    private TextView postStateText;
    private TextView timeStateText;
    private TextView signButton;

    private TextView tipText;//签出后提示文字
    private ViewGroup qrLayout;

    private ImageView qrImage;
    /**
     * Stays null when the argument is missing or of another type; fillSignInfo then writes
     * nothing, and submitSignOut stops at the empty propertyGuid.
     */
    private SignEntityWrapper signEntity;


    private String propertyGuid = "";
    private String departmentGuid = "";
    private String postNames = "";
    /**
     * Filled by fillSignInfo in the same order as the post names shown.
     */
    ArrayList<String> postGuids = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_me_sign_out_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // The instanceof check leaves signEntity null for a value of another type instead of
        // failing on a cast.
        Serializable signArgument = bundle.getSerializable("SignEntityWrapper");
        if (signArgument instanceof SignEntityWrapper) {
            signEntity = (SignEntityWrapper) signArgument;
        }
        initViews();

    }


    private void initViews() {
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        titleLeftText = titleLayout.getTitle_bar_left_txt();
        titleRightText = titleLayout.getTitle_bar_right_txt();
        titleText = titleLayout.getTitle_bar_title_txt();

        titleText.setText("");
        titleLeftText.setOnClickListener(clickListener);
        titleRightText.setText(R.string.turn_sign);
        titleRightText.setVisibility(View.VISIBLE);
        // Clears the right title text's drawables so that it shows only the turn_sign string.
        titleRightText.setCompoundDrawables(null, null, null, null);
        titleRightText.setOnClickListener(clickListener);


        tipText = (TextView) getView().findViewById(R.id.community_me_sign_tip);
        projectStateText = (TextView) getView().findViewById(R.id.community_me_sign_project_state);
        departmentStateText = (TextView) getView().findViewById(R.id.community_me_sign_department_state);
        postStateText = (TextView) getView().findViewById(R.id.community_me_sign_post_state);
        timeStateText = (TextView) getView().findViewById(R.id.community_me_sign_time_state);
        qrImage = (ImageView) getView().findViewById(R.id.community_me_qr_img);
        signButton = (TextView) getView().findViewById(R.id.community_me_sign_btn);
        qrLayout = (ViewGroup) getView().findViewById(R.id.community_me_sign_post_convert_layout);
        signButton.setOnClickListener(clickListener);
        // fillSignInfo has to run first because it sets the propertyGuid that loadQrCode sends.
        fillSignInfo();
        loadQrCode();
    }


    /**
     * The department comes from the first post only; names are joined with commas, so the posts
     * "Guard" and "Desk" show as "Guard,Desk". An empty post list leaves the department, the posts
     * and departmentGuid unset.
     */
    private void fillSignInfo() {
        if (null != signEntity) {
            titleText.setText(signEntity.getPtyName());
            timeStateText.setText(signEntity.getSignTime());
            projectStateText.setText(signEntity.getPtyName());

            propertyGuid = signEntity.getPtyGuid();
            List<SignEntityWrapper.SignPostsBean> signPostList = signEntity.getSignPosts();
            if (signPostList != null && signPostList.size() > 0) {
                departmentStateText.setText(signPostList.get(0).getDepName());
                departmentGuid = signPostList.get(0).getDepGuid();
                postGuids.clear();
                int count = 0;
                StringBuffer postNames = new StringBuffer();
                for (SignEntityWrapper.SignPostsBean signPost : signPostList) {
                    // The counter only marks the first name, so that no comma is put in front of
                    // it.
                    if (count == 0) {
                        postNames.append(signPost.getPostName());
                        count++;
                    } else {
                        postNames.append(",").append(signPost.getPostName());
                    }
                    postGuids.add(signPost.getPostGuid());
                }
                if (!TextUtils.isEmpty(postNames)) {
                    postStateText.setText(postNames.toString());
                }
            }

        }
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_bar_left_txt:
                    getHostActivity().finish();
                    break;
                case R.id.title_bar_right_txt:
                    // Opens MeSecondLevelActivity for this property, passing the short value 9 as
                    // given.
                    MeSecondLevelActivity.launchWithPtyGuid(getContext(), propertyGuid, (short) 9);
                    break;

                case R.id.community_me_sign_btn:
                    submitSignOut();
                    break;
            }

        }
    };


    /**
     * The same ordered checks as on sign-in, except that an empty postGuids list is not refused
     * here.
     */
    private void submitSignOut() {
        if (TextUtils.isEmpty(propertyGuid)) {
            Log.i(pageName, "ptyGuid:" + propertyGuid);
        } else if (TextUtils.isEmpty(departmentGuid)) {
            Log.i(pageName, "depGuid:" + departmentGuid);
            ToastUtil.showToast(getString(R.string.change_depart_please));
        } else if (postGuids == null) {
            Log.i(pageName, "postGuidsList:" + postGuids);
        } else {
            if (null != getHostActivity())
                AnimationDialog.getInstance(getHostActivity()).show();
            AppEnvironment.getInstance().getApiRequests().signIn("1", propertyGuid, departmentGuid, postGuids, new ResultCallback<EntityWrapper>() {
                @Override
                public void onSuccess(EntityWrapper wrapper) {
                    Activity activity = getHostActivity();
                    if (null != activity) {
                        AnimationDialog.getInstance(activity).dismissAfterDelay();
                    }
                    // Clears the location that a successful sign-in recorded through
                    // setSignLocation.
                    App.getInstance().setSignLocation("");
                    EventBus.getDefault().post(new EventBusObject("EVENT_STATE_SIGN_OUT_STATE"));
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


    @Override
    public void onResume() {
        super.onResume();

    }


    public void onEventMainThread(EventBusObject eventBusObject) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelQrRefresh();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Created lazily by scheduleQrRefresh and cancelled and nulled by cancelQrRefresh.
     */
    private Timer mSignOutRefreshQrTimer = null;
    /**
     * 2 * 60 * 1000 = 120000 ms, used both as the first delay and as the period.
     */
    private int mRefreshQrFixedMs = 2 * 60 * 1000;

    /**
     * A fetch counts as valid only when the code is "000000" and data is present; only then is the
     * image drawn and the refresh scheduled, so an invalid or failed first fetch means no periodic
     * refresh. On both paths qrLayout is hidden.
     */
    private void loadQrCode() {
        AppEnvironment.getInstance().getApiRequests().getGuardCode(propertyGuid, new ResultCallback<EntranceGuardQrCodeEntityWrapper>() {
            @Override
            public void onSuccess(EntranceGuardQrCodeEntityWrapper qrCodeWrapper) {
                if (TextUtils.equals("000000", qrCodeWrapper.getCode()) && qrCodeWrapper.getData() != null) {
                    String strQR = qrCodeWrapper.getData().getContent();
                    Log.i("onRefreshQr", "244 time:" + System.currentTimeMillis() + "strQR:" + strQR);
                    if (null != qrLayout) {
                        qrLayout.setVisibility(View.GONE);
                    }

                    if (null != qrImage && !TextUtils.isEmpty(strQR)) {
                        qrImage.setImageBitmap(QrCodeEncoder.createQrCode(strQR));
                    }

                    // The current field is passed in; if a timer already exists, a further task is
                    // added to it rather than a new timer made.
                    scheduleQrRefresh(mSignOutRefreshQrTimer);

                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (null != qrLayout) {
                    qrLayout.setVisibility(View.GONE);
                }
                ToastUtil.showToast(errorMsg);
            }
        }, this);
    }

    /**
     * 俩分钟刷新二维码
     */
    private void scheduleQrRefresh(Timer timer) {
        // The new timer is stored in the field so that cancelQrRefresh can stop it from onDestroy.
        if (null == timer) {
            timer = new Timer();
            mSignOutRefreshQrTimer = timer;
        }
        // java.util.Timer runs this task on its own background thread, first after 120000 ms and
        // then 120000 ms after each previous run, until it is cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshQrCode();
            }
        }, mRefreshQrFixedMs, mRefreshQrFixedMs);

    }

    /**
     * Timer.cancel drops every scheduled task; nulling the field makes a later schedule create a
     * fresh timer.
     */
    private void cancelQrRefresh() {
        if (null != mSignOutRefreshQrTimer) {
            mSignOutRefreshQrTimer.cancel();
            mSignOutRefreshQrTimer = null;
        }
    }

    /**
     * Makes the same request as loadQrCode but shows qrLayout on a valid response where loadQrCode
     * hides it, and does not reschedule, because the timer task repeats on its own.
     */
    public void refreshQrCode() {
        AppEnvironment.getInstance().getApiRequests().getGuardCode(propertyGuid, new ResultCallback<EntranceGuardQrCodeEntityWrapper>() {
            @Override
            public void onSuccess(EntranceGuardQrCodeEntityWrapper qrCodeWrapper) {
                if (TextUtils.equals("000000", qrCodeWrapper.getCode()) && qrCodeWrapper.getData() != null) {
                    String strQR = qrCodeWrapper.getData().getContent();
                    Log.i("onRefreshQr", "332 time:" + System.currentTimeMillis() + "strQR:" + strQR);
                    if (null != qrLayout) {
                        qrLayout.setVisibility(View.VISIBLE);
                    }
                    if (null != qrImage && !TextUtils.isEmpty(strQR)) {
                        qrImage.setImageBitmap(QrCodeEncoder.createQrCode(strQR));
                    }

                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (null != qrLayout) {
                    qrLayout.setVisibility(View.GONE);
                }
                ToastUtil.showToast(errorMsg);
            }
        }, this);
    }
}
