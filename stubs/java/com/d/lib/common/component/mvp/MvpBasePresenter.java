// Stand-in for Dsiner's common library MvpBasePresenter: a presenter with its context and the view
// it is attached to.
package com.d.lib.common.component.mvp;

import android.content.Context;

public class MvpBasePresenter {

    protected Context mContext;
    private MvpView view;

    public MvpBasePresenter(Context context) {
        mContext = context;
    }

    public void attachView(MvpView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }
}
