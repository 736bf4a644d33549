/*
 * Returns a device identifier kept in Preferences. If a value is stored, it is returned as is. If
 * not, the telephony IMEI or device id is used when the API level is below Q and READ_PHONE_STATE
 * is granted. Otherwise, or when that gives an empty result, a random UUID is used. The chosen
 * value is saved, so later calls return the same string.
 */
package cn.com.dalteza.manager.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.com.dalteza.manager.data.preference.Preferences;

import com.d.lib.permissioncompat.PermissionCompat;

import java.util.UUID;

public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String deviceId = Preferences.getInstance(context).getImei();
        if (TextUtils.isEmpty(deviceId)) {

            // From Android Q on, or without the permission, the telephony route is skipped and a
            // UUID is generated instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionCompat.hasSelfPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                // getImei exists from API 26 (O); older levels use getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        deviceId = tm.getImei();
                    } else {
                        deviceId = "";
                    }
                } else {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        deviceId = tm.getDeviceId();
                    } else {
                        deviceId = "";
                    }
                }
            } else {
                deviceId = generateUuid();
            }

            // A null or empty telephony result also falls back to a UUID.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = generateUuid();
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "";
            }

            // Generated UUIDs are stored as well, so the id stays stable until the stored
            // preference is cleared.
            Preferences.getInstance(context).setImei(deviceId);

        }

        return deviceId;
    }


    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
