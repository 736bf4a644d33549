/*
 * Public static addresses for the services, the app id and web pages the app opens.
 */
package cn.com.dalteza.manager.net;

public class UrlConfig {

    /**
     * None of these fields is final, so any code can reassign them at run time and later readers
     * see the new value.
     */
    public static String apiBaseUrl = "https://api.portal.example/inf";
    //共用接口
    public static String publicBaseUrl = "http://app_public.appservice.example";
    public static String testBaseUrl = "http://test.mobile.appservice.example";

    public static String appId = "YOUR_APP_ID";

    //隐私政策
    public static String policyUrl = "http://h5.portal.example/#/privacyPolicy";

    //服务条款
    public static String termsUrl = "http://h5.portal.example/#/terms";

    //下载App的二维码图片
    public static String appQrCodeUrl = "http://files.example/apkdownload/erweima.png";

    //用户手册
    public static String userManualUrl = "https://manual.portal.example/ExplainPage/UserMobileManual";
}
