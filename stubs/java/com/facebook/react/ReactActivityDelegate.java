// Stand-in for React Native's ReactActivityDelegate: builds the screen's native modules and keeps
// its launch props (no JavaScript engine runs here).
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private ReactApplicationContext reactContext;
    private Bundle launchProps;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    /**
     * The initial props of the component; none unless a subclass gives them.
     */
    protected Bundle getLaunchOptions() {
        return null;
    }

    void onCreate() {
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        reactContext = new ReactApplicationContext(activity);
        reactContext.setCurrentActivity(activity);
        for (ReactPackage reactPackage : host.getPackages()) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
        }
        launchProps = getLaunchOptions();
        TextView view = new TextView(activity);
        view.setText(mainComponentName);
        activity.setContentView(view);
    }

    void onDestroy() {
        if (reactContext != null) {
            reactContext.setCurrentActivity(null);
        }
    }
}
