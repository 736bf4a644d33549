// Stand-in for Umeng analytics' AnalyticsConfig (an analytics service, not rebuilt): keeps the
// channel the app reports under.
package com.umeng.analytics;

public class AnalyticsConfig {

    private static String channel;

    public static void setChannel(String channel) {
        AnalyticsConfig.channel = channel;
    }
}
