// Stand-in for React Native's ReactActivityDelegate: builds the screen's native modules and shows
// its launch props (no JavaScript engine runs here).
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private ReactApplicationContext reactContext;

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
            // Built at once on this thread; React Native builds modules as its instance manager
            // creates the context in the background.
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
        }
        loadApp(mainComponentName);
    }

    /**
     * Starts the component with the launch props as they are now (again after a new intent): the
     * plain screen shows the component's name and each prop.
     */
    protected void loadApp(String appKey) {
        Bundle launchProps = getLaunchOptions();
        StringBuilder text = new StringBuilder(appKey);
        if (launchProps != null) {
            for (String key : new TreeSet<>(launchProps.keySet())) {
                text.append('\n').append(key).append(": ").append(launchProps.get(key));
            }
        }
        TextView view = new TextView(activity);
        view.setText(text);
        activity.setContentView(view);
    }

    void onDestroy() {
        if (reactContext != null) {
            // Only forgets the activity; React Native also reports host destruction to its
            // instance manager.
            reactContext.setCurrentActivity(null);
        }
    }
}
