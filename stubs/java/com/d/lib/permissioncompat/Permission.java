// Stand-in for Dsiner's PermissionCompat result: whether all the permissions asked for are
// granted.
package com.d.lib.permissioncompat;

public class Permission {

    public final boolean granted;

    public Permission(boolean granted) {
        this.granted = granted;
    }
}
