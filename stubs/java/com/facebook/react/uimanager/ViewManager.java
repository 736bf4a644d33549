// Stand-in for React Native's ViewManager (native views that the engine would drive).
package com.facebook.react.uimanager;

/**
 * Non-generic and empty, unlike React Native's ViewManager.
 */
public abstract class ViewManager {
}
