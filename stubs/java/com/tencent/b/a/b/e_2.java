// Stand-in for the WeChat SDK's IWXAPI implementation, which the project's factory c_2 returns.
// Both checks ask the PackageManager whether WeChat (com.tencent.mm) is installed.
package com.tencent.b.a.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class e_2 implements a_2 {

    private final Context context;

    e_2(Context context, String appId, boolean checkSignature) {
        this.context = context;
    }

    private PackageInfo weChat() {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Whether WeChat is installed.
     */
    @Override
    public boolean a() {
        return weChat() != null;
    }

    /**
     * Whether WeChat is installed and enabled, so that it can take a request.
     */
    @Override
    public boolean b() {
        PackageInfo info = weChat();
        return info != null && info.applicationInfo != null && info.applicationInfo.enabled;
    }
}
