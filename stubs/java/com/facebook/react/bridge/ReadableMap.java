// Stand-in for React Native's ReadableMap: a JavaScript object passed to a native method.
package com.facebook.react.bridge;

/**
 * Has only getArray of React Native's ReadableMap getters.
 */
public interface ReadableMap {

    ReadableArray getArray(String name);
}
