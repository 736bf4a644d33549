/*
 * Handles scanned QR text: non-empty content is passed to MeSecondLevelActivity.launchWithPtyGuid,
 * with the constructor's Activity as the context.
 */
package cn.com.dalteza.manager.util.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dalteza.manager.client.MeSecondLevelActivity;

/**
 * 二维码(QR)工具，处理扫码得到的二维码内容
 */
public class QrCodeHandler {
    private Context context;
    private Activity activity;

    public QrCodeHandler(Activity activity) {
        context = activity;
        this.activity = activity;
    }

    // 解析二维码
    public void handleQrCode(String barCodeinfo) {
        // Passes no activity, so the scanning screen stays open.
        processQrCode(barCodeinfo, null);
    }

    public void processQrCode(String barCodeinfo, Activity activity) {
        // 处理解析结果
        Log.d("QrUtil", "mCode:" + barCodeinfo);
        if (!TextUtils.isEmpty(barCodeinfo)) {
            MeSecondLevelActivity.launchWithPtyGuid(context, barCodeinfo, (short) 9);
            // The activity passed in is the one finished, not the stored one.
            if (null != activity) {
                activity.finish();
            }
        }
    }
}
