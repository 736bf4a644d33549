// Stand-in for React Native's ReactNativeHost: holds what the app declares for its React screens.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * The app's description of its React host: the packages whose native modules each React screen
 * builds, and the bundle settings (kept for the app's overrides; no JavaScript runs here).
 */
public abstract class ReactNativeHost {

    /**
     * Drops the application, which React Native's host keeps for getApplication().
     */
    protected ReactNativeHost(Application application) {
    }

    protected abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSBundleFile() {
        return null;
    }
}
