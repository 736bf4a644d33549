// Stand-in for Dsiner's PermissionCompat support settings: takes the support level the app sets,
// which nothing here depends on.
package com.d.lib.permissioncompat.support;

public class PermissionSupport {

    public static void setLevel(int level) {
    }
}
