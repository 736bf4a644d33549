// Stand-in for Dsiner's PermissionCompat callback: receives the result of a permission request.
package com.d.lib.permissioncompat.callback;

public interface PermissionCallback<T> {

    void onNext(T result);
}
