/*
 * Selects the server environment at startup and writes its URLs and app id into UrlConfig's static
 * fields. initEnv marks AppEnvironment as not ready, then reads the environment name from manifest
 * meta-data through getEnvType. It applies exactly one of four presets.
 */
package cn.com.dalteza.manager;

import android.content.Context;
import android.util.Log;

import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.util.AppInfo;

public class EnvSetup {
    /**
     * 在Application.onCreate()最开始调用
     * Call at the very beginning of Application.onCreate()
     */
    static void preInit(Context context) {
    }

    /**
     * 环境变量设置
     * Environment variable setting
     */
    static void initEnv(Context application) {
        // Marked not ready before the presets change UrlConfig. Nothing in this class sets it back
        // to true.
        AppEnvironment.getInstance().setReady(false);
        int envType = getEnvType(application);
        if (envType == 0) {
            applyDevEnv();
        } else if (1 == envType) {
            applyTestEnv();
        } else if (2 == envType) {
            applyPreEnv();
        } else {
            applyFinalEnv();
        }
    }

    /**
     * 获取环境类型
     * Get environment type
     */
    public static int getEnvType(Context application) {
        // Maps the ENV_NAME_VALUE meta-data: "Dev" gives 0, "Test" 1, "Pre" 2, and any other
        // value, including a missing one, gives 3, which initEnv treats as the final environment.
        // The literal sits on the left of equals, so a null name cannot throw here.
        String envName = AppInfo.getMetaData(application.getApplicationContext(), "ENV_NAME_VALUE");
        if ("Dev".equals(envName))
            return 0;
        if ("Test".equals(envName))
            return 1;
        if ("Pre".equals(envName))
            return 2;
        else
            return 3;
    }

    /**
     * Unlike the other presets, this one leaves policyUrl and termsUrl untouched, so they keep
     * whatever value UrlConfig already had.
     */
    private static void applyDevEnv() {
        UrlConfig.apiBaseUrl = "http://192.168.197.27:7666/apiInf";
        UrlConfig.testBaseUrl = "http://test.mobile.member.example";
        UrlConfig.appId = "YOUR_TEST_APP_ID";
        Log.d("xxxx", "setEnvDev_Config.BASE_URL:" + UrlConfig.apiBaseUrl);
    }

    private static void applyTestEnv() {
        // 测试环境
        UrlConfig.apiBaseUrl = "https://api.test.property.example/apiInf";
        UrlConfig.testBaseUrl = "http://test.mobile.member.example";
        UrlConfig.appId = "YOUR_TEST_APP_ID";
        UrlConfig.policyUrl = "http://h5.test.property.example/#/wisdomPolicy";
        UrlConfig.termsUrl = "http://h5.test.property.example/#/wisdomTerms";
        Log.d("xxxx", "setEnvPre_Config.BASE_URL:" + UrlConfig.apiBaseUrl);
    }

    private static void applyPreEnv() {
        // 预发布环境
        UrlConfig.apiBaseUrl = "http://api.pre.property.example/apiInf";
        UrlConfig.testBaseUrl = "http://test.mobile.member.example";
        UrlConfig.appId = "YOUR_TEST_APP_ID";
        UrlConfig.policyUrl = "http://h5.property.example/#/wisdomPolicy";
        UrlConfig.termsUrl = "http://h5.property.example/#/wisdomTerms";
        Log.d("xxxx", "setEnvPre_Config.BASE_URL:" + UrlConfig.apiBaseUrl);
    }

    private static void applyFinalEnv() {
        // 正式环境
        UrlConfig.apiBaseUrl = "https://api.property.example/apiInf";
        UrlConfig.testBaseUrl = "http://internet.group.example";
        UrlConfig.appId = "YOUR_APP_ID";
        UrlConfig.policyUrl = "http://h5.property.example/#/wisdomPolicy";
        UrlConfig.termsUrl = "http://h5.property.example/#/wisdomTerms";
        Log.d("xxxx", "setEnvFinal_Config.BASE_URL:" + UrlConfig.apiBaseUrl);
    }
}
