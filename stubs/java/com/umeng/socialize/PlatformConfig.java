// Stand-in for Umeng share's PlatformConfig: takes the WeChat app id and secret, which only the
// WeChat SDK would use.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
