// Stand-in for Umeng analytics' AnalyticsConfig (an analytics service, not rebuilt): takes the
// channel the app reports under; nothing is reported here.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void setChannel(String channel) {
    }
}
