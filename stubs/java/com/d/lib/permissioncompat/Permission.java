// Stand-in for Dsiner's PermissionCompat result: the permissions asked for and whether all are
// granted.
package com.d.lib.permissioncompat;

public class Permission {

    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
