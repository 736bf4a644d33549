// Stand-in for React Native's ReactActivity. The engine runs JavaScript natively and the bundle is
// not part of this project, so this screen only builds the native side and shows a plain screen.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts one React component. Its delegate builds the native modules of the app's packages, with a
 * ReactApplicationContext of this activity, and shows the launch props.
 */
public abstract class ReactActivity extends Activity {

    private ReactActivityDelegate delegate;

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        delegate.onCreate();
    }

    /**
     * Starts the component again with the launch props the delegate gives now.
     */
    protected final void loadApp(String appKey) {
        delegate.loadApp(appKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }
}
