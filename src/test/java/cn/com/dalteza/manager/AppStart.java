/*
 * Walks the app's start-up with printing on: launches the splash, lets 1.5 s pass, then follows
 * started activities until none is asked for, and always stops the host.
 */
package cn.com.dalteza.manager;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android does, with Robolectric as the host: App from the manifest, then
 * the launcher activity, following each activity it starts and printing each screen.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(true);
        try {
            host.launch(SplashActivity.class, null);
            host.idle(1500);
            Activity last;
            while ((last = host.follow()) != null) {
                host.idle(1500);
            }
        } finally {
            host.stop();
        }
    }
}
