/*
 * Builds the ordered common request fields that HttpManager merges into each outgoing request:
 * employee id when present, fixed channel and system fields, device model, app version code, OS
 * release, subscriber id and device id. All work happens in the constructor, so each new instance
 * reads current values. When no application context is available yet, the map stays empty.
 */
package cn.com.dalteza.manager.net;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.util.DeviceIdUtil;

import com.d.lib.permissioncompat.PermissionCompat;

import java.util.LinkedHashMap;

public class CommonParams {

    /**
     * Insertion order is kept, so fields are serialised in the order they are put below.
     */
    private LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private Context context;

    public CommonParams() {
        context = AppEnvironment.getInstance().getAppContext();
        Log.i("cccc", "51 context:" + context);
        // Without an application context the constructor stops here, getParams returns an empty
        // map, and requests carry no common fields.
        if (context == null) {
            return;
        }
        params.clear();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String empGuid = App.getInstance().getEmpGuid();
        // empGuid is left out entirely, not sent empty, when App has none.
        if (!TextUtils.isEmpty(empGuid)) {
            params.put("empGuid", empGuid);
        }

        params.put("channelCode", "20");
        // keep and sign are sent as empty strings.
        params.put("keep", "");
        params.put("model", Build.MODEL);
        // This is -1 when the package lookup throws.
        params.put("clientVersion", String.valueOf(getVersionCode()));
        params.put("systemVersion", Build.VERSION.RELEASE);
        params.put("systemType", "android");
        // imsi is never null; getSubscriberIdSafe falls back to the empty string.
        params.put("imsi", getSubscriberIdSafe(telephonyManager));
        params.put("imei", DeviceIdUtil.getDeviceId(App.getInstance()));
        params.put("sign", "");
    }

    public LinkedHashMap<String, String> getParams() {
        return params;
    }

    private static String getSubscriberIdSafe(TelephonyManager telephonyManager) {
        String subscriberIdSafe = "";
        // Returns an empty string, never null, when the permission or TelephonyManager is missing,
        // the system refuses the ID (privileged apps only, from Android 10) or the ID is empty.
        if (telephonyManager != null && PermissionCompat.hasSelfPermissions(App.getInstance(), Manifest.permission.READ_PHONE_STATE)) {
            // A SecurityException here is printed and swallowed, leaving the empty value.
            try {
                subscriberIdSafe = telephonyManager.getSubscriberId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            // Turns a null ID into the empty string.
            if (TextUtils.isEmpty(subscriberIdSafe)) {
                subscriberIdSafe = "";
            }
        }
        return subscriberIdSafe;
    }

    private int getVersionCode() {
        int versionCode = -1;
        try {
            String pkName = context.getPackageName();
            // Version code of this app's own package, read again on each construction.
            versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            Log.i("cccc", "75 vv:" + versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
