// Stand-in for the Getui push SDK's PushService (its connection to the push server). No push
// server can be had here, so the service only exists for the app's manifest entry.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
