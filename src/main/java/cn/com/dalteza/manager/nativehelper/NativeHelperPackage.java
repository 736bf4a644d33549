/*
 * React Native package that registers one native module and no view managers with the host.
 */
package cn.com.dalteza.manager.nativehelper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 把通用功能 Module（JS 名 "NativeHelper"）交给 React Native 宿主；本包不提供原生视图。
 */
public class NativeHelperPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module bound to the given React context is built on every call.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new NativeHelperModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty immutable list, so this package adds no views.
        return Collections.emptyList();
    }
}
