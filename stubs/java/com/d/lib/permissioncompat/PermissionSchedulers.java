// Stand-in for Dsiner's PermissionCompat schedulers: the thread a request is checked on and the
// thread its result is delivered on.
package com.d.lib.permissioncompat;

import cn.com.dalteza.manager.thread.ThreadDispatcher;

public class PermissionSchedulers {

    /** ThreadDispatcher's modes: 3 the main thread, 2 the shared pool. */
    private static final PermissionSchedulers MAIN = new PermissionSchedulers(3);
    private static final PermissionSchedulers IO = new PermissionSchedulers(2);

    private final int mode;

    private PermissionSchedulers(int mode) {
        this.mode = mode;
    }

    public static PermissionSchedulers mainThread() {
        return MAIN;
    }

    public static PermissionSchedulers io() {
        return IO;
    }

    void execute(Runnable task) {
        ThreadDispatcher.execute(mode, task);
    }
}
