/*
 * Shows the user's WeChat binding on a settings page and lets them toggle push, unbind, copy the
 * service number and open WeChat, or take the WeChat avatar as their head image. Each resume
 * fetches the binding from the server, and updateBindState picks which layout and push label to
 * show. The push label's text then doubles as the toggle's current state when it is clicked.
 * Setting the head image takes two steps: the confirm dialog downloads the avatar bytes and
 * saveImage writes them to external storage, recording savedImageFile, then the next onPause
 * uploads that file on a background thread. A successful upload updates the stored login info and
 * posts an image-change event.
 */
package cn.com.dalteza.manager.Fragment.me;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.util.BitmapUtil;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.EmpLogoEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;
import cn.com.dalteza.manager.model.entity.personaldata.WxnfoEntityWrapper;
import cn.com.dalteza.manager.widget.dialog.EventTipsDialog;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MeWeChatInfoFragment extends BaseFragment {
    private TitleCommonLayout titleLayout;
    private TextView titleBarLeftText, titleBarTitleText, wechatTipText;
    private RelativeLayout noBindWechatLayout;
    private RelativeLayout bindWechatLayout;
    private TextView nickNameText;// 微信昵称
    private ImageView headImage;// 微信头像
    private TextView settingHeadView; // 设置头像为管家
    private TextView openPushButton; // 推送开关
    private TextView untieBindView;// 解除绑定
    private TextView copyToWechatView;// 复制到微信
    private File savedImageFile;
    private EventTipsDialog confirmDialog;
    private String headImageUrl;
    /**
     * Fixed once, from the current milliseconds plus .jpeg, when the fragment instance is built,
     * so every upload from this instance goes under the same name.
     */
    String imageFileName = System.currentTimeMillis() + ".jpeg";
    // state: 0：未绑定 1：绑定并推送 -1：绑定但不推送
    public static final String closedClickOpenText = AppEnvironment.getInstance().getAppContext()
            .getString(R.string.closed_click_open);
    /**
     * These labels are read from the app context when the class loads, so AppEnvironment must
     * already hold a context by then; the push button shows one of them, and the click handler
     * compares the button text against both to know which way to toggle.
     */
    public static final String openClickClosedText = AppEnvironment.getInstance().getAppContext()
            .getString(R.string.open_click_closed);
    /**
     * Text that copyAndOpenWeChat puts on the clipboard before launching WeChat.
     */
    public static final String cbreServiceNumber = AppEnvironment.getInstance().getAppContext()
            .getString(R.string.cbre_service_number);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_me_wechat_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has returned, because initViews reads them
        // through getView().
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from WeChat or another page refreshes the binding
        // and push state.
        loadWeChatInfo();
    }

    private void loadWeChatInfo(){
        AppEnvironment.getInstance().getApiRequests().getWxUserInfo(new ResultCallback<WxnfoEntityWrapper>() {
            @Override
            public void onSuccess(WxnfoEntityWrapper bean) {
                // A page left before the reply came has nothing left to fill.
                if (getActivity() == null) {
                    return;
                }
                if (bean.getWxUserInfo() != null){
                    Integer wxSubState = bean.getWxUserInfo().getWuiSubscribe();// 是否关注微信公众号
                    Integer notifyState = bean.getWxUserInfo().getWuiState();// 微信推送状态
                    // A missing push state counts as -1, bound but not pushing.
                    if (notifyState == null){
                        notifyState = -1;
                    }
                    // Both branches pass notifyState, so the subscription flag does not change
                    // what is shown.
                    if (Integer.valueOf(1).equals(wxSubState) && 1 == notifyState){
                        // 1：绑定并推送
                        updateBindState(notifyState);
                    }else {
                        updateBindState(notifyState);
                    }
                    nickNameText.setText(bean.getWxUserInfo().getWuiNickName());
                    Glide.with(getActivity()).load(bean.getWxUserInfo().getWuiHeadimgurl()).into(headImage);

                    // Kept for showSetHeadDialog, which downloads this URL when the user makes it
                    // their head image.
                    headImageUrl = bean.getWxUserInfo().getWuiHeadimgurl();
                }else {
                    // 0：未绑定
                    updateBindState(0);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // The toast comes before the activity check, so it shows even after the page is
                // gone; a live page then falls back to the unbound layout.
                ToastUtil.showToast(message);
                if (getActivity() == null) {
                    return;
                }
                updateBindState(0);
            }
        }, this);
    }

    /**
     * 更新状态
     * @param bind 特别说明：如下三种取值
     *             绑定并推送  1
     *             绑定但不推送 -1
     *             未绑定 0
     */
    private void updateBindState(int bind){
        // Values other than 0, 1 and -1 match no case and leave every view as it was.
        switch (bind){
            case 0:
                // 未绑定
                copyToWechatView.setVisibility(View.VISIBLE);
                // Only the unbound case touches copyToWechatView; the bound cases leave its
                // visibility unchanged.
                copyToWechatView.setText(getString(R.string.bind_weixin));
                noBindWechatLayout.setVisibility(View.VISIBLE);
                bindWechatLayout.setVisibility(View.GONE);
                break;
            case 1:
                // 绑定并推送
                noBindWechatLayout.setVisibility(View.GONE);
                bindWechatLayout.setVisibility(View.VISIBLE);
                openPushButton.setVisibility(View.VISIBLE);
                // The label set here is what the push toggle later reads to decide its next
                // request.
                openPushButton.setText(openClickClosedText);
                break;
            case -1:
                // 绑定但不推送
                noBindWechatLayout.setVisibility(View.GONE);
                bindWechatLayout.setVisibility(View.VISIBLE);
                openPushButton.setVisibility(View.VISIBLE);
                openPushButton.setText(closedClickOpenText);
                break;
        }
    }

    private void initViews() {
        // getView() is available here only because this runs from onActivityCreated, after the
        // layout has been inflated.
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        titleBarLeftText = titleLayout.getTitle_bar_left_txt();
        titleBarTitleText = titleLayout.getTitle_bar_title_txt();
        wechatTipText = (TextView) getView().findViewById(R.id.wechat_tip);
        noBindWechatLayout = (RelativeLayout) getView().findViewById(R.id.no_bind_wechat);
        bindWechatLayout = (RelativeLayout) getView().findViewById(R.id.bind_wechat);
        nickNameText = (TextView) getView().findViewById(R.id.community_me_nick_name);
        headImage = (ImageView) getView().findViewById(R.id.community_me_head_img);
        settingHeadView = (TextView) getView().findViewById(R.id.community_setting_head);
        openPushButton = (TextView) getView().findViewById(R.id.open_push_button);
        copyToWechatView = (TextView) getView().findViewById(R.id.copyToWechat);
        untieBindView = (TextView) getView().findViewById(R.id.untie_bind);

        titleBarTitleText.setText(R.string.community_me_wechat);
        // One shared listener handles every click and tells the views apart by id in its switch.
        titleBarLeftText.setOnClickListener(clickListener);
        wechatTipText.setOnClickListener(clickListener);
        nickNameText.setOnClickListener(clickListener);
        openPushButton.setOnClickListener(clickListener);
        copyToWechatView.setOnClickListener(clickListener);
        settingHeadView.setOnClickListener(clickListener);
        untieBindView.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.wechat_tip:
                    if(DeviceUtil.isFastClick()){
                        return;
                    }

                    break;
                case R.id.community_setting_head:
                    if (!DeviceUtil.isFastClick()) {
                        showSetHeadDialog();
                    }
                    break;
                case R.id.copyToWechat:
                    if (!DeviceUtil.isFastClick()) {
                        copyAndOpenWeChat();
                    }
                    break;
                case R.id.untie_bind:
                    // This case has no fast-click check; the confirm dialog stands between the tap
                    // and the unbind request.
                    showUnbindDialog();
                    break;
                case R.id.open_push_button:
                    if (!DeviceUtil.isFastClick()) {
                        // The label names the current state, so it maps to the opposite request:
                        // showing closedClickOpenText sends 1 (turn on), showing
                        // openClickClosedText sends -1 (turn off), and any other text leaves 0.
                        int openOrClose = 0;
                        if (TextUtils.equals(closedClickOpenText, openPushButton.getText().toString())) {
                            openOrClose = 1;
                        }
                        if (TextUtils.equals(openClickClosedText, openPushButton.getText().toString())) {
                            openOrClose = -1;
                        }
                        updatePushSetting(openOrClose);
                    }
                    break;
                case R.id.title_bar_left_txt:
                    // Closes the whole host activity rather than only this fragment.
                    getHostActivity().finish();
                    break;

            }
        }
    };

    /**
     * 设置头像为管家
     */
    private void showSetHeadDialog(){
        // confirmDialog is shared with showUnbindDialog; the click handler dismisses whichever
        // dialog the field holds, which is the last one created.
        confirmDialog = EventTipsDialog.create(getHostActivity(), null,
                getString(R.string.sure_to_set_the_head_housekeeper),
                getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // Glide fetches the avatar and encodes it to a byte array asynchronously;
                        // the file is written only when the bytes arrive, and the upload waits for
                        // the next onPause.
                        Glide.with(getContext()).load(headImageUrl)
                                .asBitmap()
                                .toBytes()
                                .into(new SimpleTarget<byte[]>() {
                                    @Override
                                    public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                                        saveHeadBytes(resource, glideAnimation);
                                    }

                                    public void saveHeadBytes(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation){
                                        // Always written under the fixed name headimage, so each
                                        // new choice overwrites the previous file.
                                        saveImage("headimage", bytes);
                                    }
                                });
                    }
        });
        confirmDialog.show();
    }

    /**
     * 显示解绑微信的弹窗
     */
    private void showUnbindDialog(){
        confirmDialog = EventTipsDialog.create(getHostActivity(), null,
                getString(R.string.sure_to_unbind_weixin),
                getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        unbindWeChat();
                    }
                });
        confirmDialog.show();
    }

    /**
     * 解绑微信
     */
    private void unbindWeChat(){
        // The server code 000000 marks success and closes the page; any other code, or a failed
        // request, shows the unbind-failed toast, while a null body shows nothing.
        AppEnvironment.getInstance().getApiRequests().closeWxBinding(new ResultCallback<EntityWrapper>() {
            @Override
            public void onSuccess(EntityWrapper entityWrapper) {
                if (entityWrapper != null){
                    if (TextUtils.equals("000000", entityWrapper.getCode())){
                        ToastUtil.showToast(R.string.unbind_success);
                        getHostActivity().finish();
                    }else {
                        ToastUtil.showToast(R.string.unbind_failed);
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtil.showToast(R.string.unbind_failed);
            }
        }, this);
    }

    /**
     * 将微信公众号复制到剪切板，并打开微信
     */
    private void copyAndOpenWeChat(){
        ClipboardManager clipboard = (ClipboardManager) getHostActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The number goes on the clipboard before the launch, so it is there even when WeChat
        // turns out to be missing.
        clipboard.setText(cbreServiceNumber);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The explicit package and launcher activity target WeChat alone; if it is not installed,
        // startActivity throws ActivityNotFoundException, which is caught below.
        ComponentName componentName = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.LauncherUI");
        try
        {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK starts WeChat in its own task instead of on top of this app's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(R.string.no_weixin);
        }
    }

    private void updatePushSetting(final int notifyState){
        // Only a 000000 reply changes the label: after a successful request of 1 the text becomes
        // openClickClosedText, so the next tap sends -1. A request of 0 changes no label, and any
        // other code leaves the label as it was without a message.
        AppEnvironment.getInstance().getApiRequests().setWxBindingState(notifyState, new ResultCallback<EntityWrapper>() {
            @Override
            public void onSuccess(EntityWrapper bean) {
                if (TextUtils.equals("000000", bean.getCode())){
                    if (notifyState == 1){
                        openPushButton.setText(openClickClosedText);
                    }
                    if (notifyState == -1){
                        openPushButton.setText(closedClickOpenText);
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtil.showToast(message);
            }
        }, this);
    }

    /**
     * 保存图片
     */
    public void saveImage(String name, byte[] bytes) {
        //判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            FileOutputStream fos = null;
            try {
                String fileName;
                //设置文件保存路径这里放在跟目录下
                String path = Environment.getExternalStorageDirectory().getCanonicalPath() + "/MyImg";// 保存路径
                File destDir = new File(path);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                fileName = path + "/" + name;// 文件路径

                // FileOutputStream truncates an existing file, so the new bytes fully replace the
                // old image.
                fos = new FileOutputStream(fileName);
                fos.write(bytes);
                // Setting savedImageFile is what arms uploadPendingImage for the next pause; an
                // IOException before this line leaves it unset, so nothing new is uploaded.
                savedImageFile = new File(fileName);
                if (savedImageFile != null){
                    ToastUtil.showToast(R.string.setting_success);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file handle even when the write throws.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            ToastUtil.showToast(R.string.setting_success);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uploads are deferred to onPause, so a head image chosen here is sent when the user
        // leaves or backgrounds the page.
        uploadPendingImage();
    }

    /**
     * One worker thread runs the pause uploads one after another, in the order they were
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private void uploadPendingImage(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // savedImageFile is cleared once its upload is sent, so a later pause sends
                // nothing until a new head image is saved.
                if (savedImageFile != null && imageFileName != null){
                    uploadImage(imageFileName, savedImageFile);
                    savedImageFile = null;
                }
            }
        });
    }

    private void uploadImage(String name, final File file) {
        // Unlike the other requests in this class, this callback is bound to the host activity
        // rather than to this fragment.
        AppEnvironment.getInstance().getApiRequests().editEmpLogo(name, file,
                new ResultCallback<EmpLogoEntityWrapper>() {
                    @Override
                    public void onSuccess(EmpLogoEntityWrapper bean) {
                        if (bean != null){
                            // On success, the local file is overwritten with the bitmap
                            // BitmapUtil.decodeScaled makes from it at 400 by 400, and then the
                            // new URL is stored.
                            BitmapUtil.saveBitmap(BitmapUtil.decodeScaled(file, 400, 400), file);
                            saveFaceImgUrl(bean);
                        }else {
                            ToastUtil.showToast(R.string.header_setting_failed);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        ToastUtil.showToast(message);
                    }
                }, getHostActivity());
    }

    private void saveFaceImgUrl(EmpLogoEntityWrapper bean){
        LoginEntityWrapper loginEntityWrapper = App.getInstance().getLoginEntity();
        String faceImage = bean.getEmpFaceImgUrl();
        // Nothing is stored or announced without a login entity and a non-empty URL; otherwise the
        // URL is set on the login entity, persisted through UserSession, and sent to subscribers
        // in an EVENT_STATE_SETTING_IMAGE_CHANGE event.
        if (loginEntityWrapper != null && !TextUtils.isEmpty(faceImage)){
            loginEntityWrapper.setEmpFaceImgUrl(faceImage);
            UserSession.getInstance().setLoginInfo(loginEntityWrapper);
            EventBus.getDefault().post(new EventBusObject("EVENT_STATE_SETTING_IMAGE_CHANGE", faceImage));
        }
    }
}
