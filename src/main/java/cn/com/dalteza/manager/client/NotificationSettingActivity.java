/*
 * Shows and changes whether push notifications are on, using two rows whose check icons mark "off"
 * and "on". On create both icons are hidden while the current state is fetched from the server,
 * and the reply makes exactly one of them visible. Tapping the row that is not checked opens a
 * confirmation dialog; confirming sends the new state, and only a successful reply moves the check
 * mark and, when enabling, starts push again. Every network callback first checks isFinishing so
 * nothing touches the views of a closing screen.
 */
package cn.com.dalteza.manager.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;
import cn.com.dalteza.manager.module.me.model.PushStateRespModel;
import cn.com.dalteza.manager.push.PushUtil;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.widget.dialog.EventTipsDialog;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import com.d.lib.common.component.statusbarcompat.StatusBarCompat;

public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener{
    private TitleCommonLayout titleLayout;
    private ImageView pushOffIcon;
    private ImageView pushOnIcon;
    private EventTipsDialog dialog;
    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity, such as an application or
     * service context, because Android refuses to start an activity from such a context without
     * it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationSettingActivity.class);
        if(!(context instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llyt_check_0:
                // Only the row whose icon is hidden reacts, so tapping the current choice does
                // nothing; before the first fetch returns both icons are hidden, so either row
                // opens the dialog.
                if(pushOffIcon.getVisibility() != View.VISIBLE){
                    showConfirmDialog(false);
                }
                break;
            case R.id.llyt_check_1:
                if(pushOnIcon.getVisibility() != View.VISIBLE){
                    showConfirmDialog(true);
                }
                break;
        }
    }

    private void showConfirmDialog(final boolean enable){
        // The dialog is kept in a field so the confirm listener can dismiss it before sending; the
        // cancel button has no listener and just closes the dialog.
        dialog = EventTipsDialog.createWithLeftButton(this, "提示", enable? "接收推送?":"关闭推送?", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updatePushState(enable);
            }
        }, "取消", null);
        dialog.setCancelable(true);
        // Back closes the dialog, but touching outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        initViews();
        setupInitialState();
    }
    private void initViews(){
        titleLayout = (TitleCommonLayout) findViewById(R.id.title_layout);
        pushOffIcon = (ImageView) findViewById(R.id.iv_check_0);
        pushOnIcon = (ImageView) findViewById(R.id.iv_check_1);
        titleLayout.getTitle_bar_title_txt().setText("推送管理");
        titleLayout.getTitle_bar_left_txt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.llyt_check_0).setOnClickListener(this);
        findViewById(R.id.llyt_check_1).setOnClickListener(this);
    }
    private void setupInitialState(){
        StatusBarCompat.translucentStatusBarPadding(titleLayout);
        // Both marks start hidden so no state is shown as selected until the server answers.
        pushOffIcon.setVisibility(View.INVISIBLE);
        pushOnIcon.setVisibility(View.INVISIBLE);
        fetchPushState();
    }
    private void updateCheckIcons(boolean pushOpen){
        // Keeps exactly one icon visible; the two calls always set opposite states.
        pushOffIcon.setVisibility(pushOpen?View.INVISIBLE:View.VISIBLE);
        pushOnIcon.setVisibility(pushOpen?View.VISIBLE:View.INVISIBLE);
    }
    // 读取当前推送状态并更新选中图标
    private void fetchPushState(){
        AppEnvironment.getInstance().getApiRequests().getEmpPushState(new ResultCallback<PushStateRespModel>() {
            @Override
            public void onSuccess(PushStateRespModel response) {
                Log.d("dsiner", "ccc--> onResponse ");
                if (!isFinishing()) {
                    // Only openState 1 counts as on; any other value shows the "off" row as
                    // checked.
                    updateCheckIcons(response.openState==1);
                }
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.d("dsiner", "ccc--> onErrorResponse ");
                if(!isFinishing()){
                    ToastUtil.showToast(errorMessage);
                }
            }
        },"");
    }
    // 提交推送开关状态："1" 开启，"-1" 关闭
    private void updatePushState(final boolean isOpen){
        // true becomes "1" and false becomes "-1"; the icons change only after the server accepts
        // the value, so a failed request leaves the old mark and shows a toast instead.
        final String state = isOpen?"1":"-1";
        AppEnvironment.getInstance().getApiRequests().pushOpenOrClose(state, new ResultCallback<EntityWrapper>() {
            @Override
            public void onSuccess(EntityWrapper response) {
                Log.d("dsiner", "ccc--> onResponse ");
                if (!isFinishing()) {
                    updateCheckIcons(isOpen);
                    // Push is initialized and resumed only when turning it on; turning it off
                    // makes no PushUtil call here.
                    if(isOpen){
                        PushUtil.getInstance().initialize();
                        PushUtil.getInstance().resumePush();
                    }
                }
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.d("dsiner", "ccc--> onErrorResponse ");
                if(!isFinishing()){
                    ToastUtil.showToast(errorMessage);
                }
            }
        }, "");
    }


}
