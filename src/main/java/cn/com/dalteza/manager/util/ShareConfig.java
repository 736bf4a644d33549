package cn.com.dalteza.manager.util;

import android.content.Context;

import com.umeng.socialize.PlatformConfig;

/**
 * 分享配置
 */

public class ShareConfig {

    /**
     * 微信
     */
    public static void initWeChat(Context context) {
        String wxAppId = AppInfo.getMetaData(context, "WX_SHARE_APPID");
        // With no meta-data at all, or without this key, wxAppId is null.
        LogUtil.logError("cy wxAppId", ":" + wxAppId );
        PlatformConfig.setWeixin(wxAppId, "YOUR_WX_APP_SECRET");
    }
}
