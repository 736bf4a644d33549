// Stand-in for React Native's ReactApplication (the engine is native and not part of this project).
package com.facebook.react;

/**
 * An Application that hands its ReactNativeHost to the React screens.
 */
public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
