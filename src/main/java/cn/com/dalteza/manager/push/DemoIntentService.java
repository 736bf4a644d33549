/*
 * Receives callbacks from the push SDK and turns them into app actions. A pass-through payload
 * first posts a state-change event, then handlePayload splits it as type|content and picks a
 * screen by the numeric type: 80 opens a web page, 84 and 85 open MeFirstActivity, codes in
 * isGrabTaskCode go to UserServiceActivity, and any other number opens MainActivity. A new client
 * id goes to PushUtil as a Message with what = 1, which registers it with the server on the main
 * thread. The remaining callbacks only log or do nothing.
 */
package cn.com.dalteza.manager.push;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.client.MeFirstActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.client.WebActivity;
import cn.com.dalteza.manager.model.entity.EventBusObject;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

    private static final String TAG = "DemoIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // Each message raises the unread count (MainActivity) or reloads the open messages page.
        EventBus.getDefault().post(new EventBusObject("EVENT_STATE_MESSAGE_PUSH_CHANGE"));
        handlePayload(context, payload);
    }

    private void handlePayload(Context context, byte[] payload) {
        if (context == null || payload == null) {
            return;
        }
        // Decodes with the platform default charset, so the sender's encoding must match it for
        // non-ASCII text.
        String body = new String(payload);
        Log.e(TAG, "receiver payload : " + body);
        if (TextUtils.isEmpty(body)) {
            return;
        }
        // split drops trailing empty strings, so a body made only of separators such as "||"
        // yields an empty array and is ignored here.
        String[] data = body.split("\\|");
        if (data == null || data.length <= 0) {
            return;
        }
        // 消息格式: 类型|内容
        int index = body.indexOf("|");
        HashMap<String, Object> params = new HashMap<>();
        String content = "";
        String type = "";
        // With no separator, type stays empty and nothing below runs; a body of just "80"
        // therefore only causes the event posted earlier.
        if (index != -1) {
            content = body.substring(index + 1, body.length());
            type = body.substring(0, index);
        }
        if (!TextUtils.isEmpty(type)) {
            // type must be a decimal integer in int range; any other message is ignored.
            int pushType;
            try {
                pushType = Integer.valueOf(type);
            } catch (NumberFormatException e) {
                return;
            }
            switch (pushType) {
                case 80:
                    //跳转到Web
                    if (data != null && data.length > 1 && !TextUtils.isEmpty(data[1])) {
                        WebActivity.startWeb(context, data[1]);
                    }
                    break;
                case 84:
                case 85:
                    MeFirstActivity.launchByType(context, (short) 12);
                    break;
                default:
                    //判断是否是抢单消息
                    // 将任务数据推送给中间页面
                    boolean isGrabTask = isGrabTaskCode(pushType);
                    if (isGrabTask) {
                        params.clear();
                        // pushid is the raw type text, so "021" is passed as "021" even though it
                        // matched code 21; pushmsg carries the whole body including the type.
                        params.put("pushid", type);
                        params.put("pushmsg", body);
                        UserServiceActivity.startWithParams(context, "GRAB_R_TASK", params);
                    } else {
                        // Any integer type not handled above, including 0 and negatives, lands
                        // here.
                        MainActivity.launch(context);
                    }
                    break;
            }
        }
    }

    private boolean isGrabTaskCode(int pushType) {
        // Unsorted list of 22 codes scanned linearly on each call; order does not matter, and
        // adding a code here routes it to the grab-task page instead of MainActivity.
        int[] typeRange = {1, 2, 3, 5, 9, 10, 21, 41, 42, 43, 44, 45, 51, 61, 62, 71, 72, 74, 75, 25, 26, 76};
        for (int code : typeRange) {
            if (code == pushType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        // what = 1 is the client-id case in PushUtil.PushHandler; the id is not kept in this
        // service.
        sendToPushHandler(clientid, 1);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        // The action value decides which subclass cmdMessage is, so each cast below relies on its
        // matching action; any other action is only logged.
        int action = cmdMessage.getAction();

        // 10009: 设置标签结果, 10006: 第三方回执
        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = getString(R.string.failed_to_set_label);
        // code must be a decimal integer string or Integer.valueOf throws; unknown numbers keep
        // the generic failure text, and 20005 maps to that same text.
        switch (Integer.valueOf(code)) {
            case 0:
                text = getString(R.string.success_to_set_label);
                break;

            case 20001:
                text = getString(R.string.failed_to_set_label_overflow);
                break;

            case 20002:
                text = getString(R.string.failed_to_set_label_frequently);
                break;

            case 20003:
                text = getString(R.string.failed_to_set_label_repeat);
                break;

            case 20004:
                text = getString(R.string.failed_to_set_label_init);
                break;

            case 20005:
                text = getString(R.string.failed_to_set_label);
                break;

            case 20006:
                text = getString(R.string.failed_to_set_label_null);
                break;

            case 20008:
                text = getString(R.string.failed_to_set_label_no_login);
                break;

            case 20009:
                text = getString(R.string.failed_to_set_label_backname);
                break;

            case 20010:
                text = getString(R.string.failed_to_set_label_tag_overflow);
                break;

            default:
                break;
        }

        // The chosen text is only logged, never shown to the user.
        Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();

        // Feedback receipts are only logged; nothing acts on the result.
        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid
                + "\nresult = " + result + "\ncid = " + feedbackCmdMsg.getClientId() + "\ntimestamp = " + timestamp);
    }

    private void sendToPushHandler(String value, int what) {
        // Message.obtain takes a pooled Message; once dispatched, the handler's queue owns it, so
        // it must not be touched again here.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = value;
        PushUtil.dispatchMessage(msg);
    }
}
