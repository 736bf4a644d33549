// Stand-in for Dsiner's common library MvpBasePresenter: the base of a screen's presenter. Nothing
// here reads its context or view, so it holds neither.
package com.d.lib.common.component.mvp;

import android.content.Context;

public class MvpBasePresenter {

    public MvpBasePresenter(Context context) {
    }
}
