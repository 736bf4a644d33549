/*
 * Two empty shadows that declare only the types they cover; with no shadow methods, every TabHost
 * and TabSpec call runs the framework's own code.
 */
package cn.com.dalteza.manager;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own and never adds their
 * indicator views to the TabWidget. These empty shadows take its place (robolectric.properties),
 * so the framework's TabHost and TabSpec run as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * The nested shadow covers TabSpec in the same way, so specs build their indicator views
     * through the framework.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
