// Stand-in for Dsiner's PermissionCompat support settings: keeps the support level the app sets.
package com.d.lib.permissioncompat.support;

public class PermissionSupport {

    private static int level;

    public static void setLevel(int level) {
        PermissionSupport.level = level;
    }
}
