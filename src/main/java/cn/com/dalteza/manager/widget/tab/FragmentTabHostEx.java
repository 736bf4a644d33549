/*
 * Switches the contents of containerId between one fragment per tab, and keeps every fragment that
 * has been shown in the FragmentManager. setup wires the host, and addTab records each tab's
 * fragment class and arguments by tag. onTabChanged runs a hide then add-or-show transaction and
 * afterwards passes the tag to any outside listener. shownFragment holds the one fragment
 * currently visible.
 */
package cn.com.dalteza.manager.widget.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * 主页底部标签宿主 (the layout declares it as android:id/tabhost), used like the support library's
 * FragmentTabHost. Each tab's fragment is added once and from then on shown or hidden, never
 * detached: the home fragments register on EventBus in onActivityCreated and leave it only in
 * onDestroy, so their views are built once.
 */
public class FragmentTabHostEx extends TabHost implements TabHost.OnTabChangeListener {

    private final HashMap<String, Class<?>> tabClasses = new HashMap<>();
    private final HashMap<String, Bundle> tabArgs = new HashMap<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private OnTabChangeListener onTabChangeListener;
    private Fragment shownFragment;

    public FragmentTabHostEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // TabHost's own setup runs first. Call this once, before any addTab.
        setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // Registers through super because the override below only stores an outside listener.
        super.setOnTabChangedListener(this);
    }

    public void addTab(TabSpec tabSpec, Class<?> cls, Bundle args) {
        // Each tab gets an empty placeholder view, and its real content is the fragment placed in
        // containerId.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        tabClasses.put(tabSpec.getTag(), cls);
        tabArgs.put(tabSpec.getTag(), args);
        // The first tab added becomes current and runs onTabChanged, so its class and arguments
        // must already be in the maps.
        addTab(tabSpec);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    @Override
    public void onTabChanged(String tabId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (shownFragment != null) {
            transaction.hide(shownFragment);
        }
        // Looks up by tag first, so a fragment added on an earlier switch is shown again with its
        // view instead of being created twice.
        shownFragment = fragmentManager.findFragmentByTag(tabId);
        if (shownFragment == null) {
            shownFragment = Fragment.instantiate(context, tabClasses.get(tabId).getName(), tabArgs.get(tabId));
            transaction.add(containerId, shownFragment, tabId);
        } else {
            transaction.show(shownFragment);
        }
        // commit is asynchronous, so the outside listener may run before the fragment is actually
        // shown.
        transaction.commit();
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }
}
