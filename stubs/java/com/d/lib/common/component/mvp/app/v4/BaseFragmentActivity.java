// Stand-in for Dsiner's common library BaseFragmentActivity: a support FragmentActivity that sets
// its layout and then lets the subclass set itself up.
package com.d.lib.common.component.mvp.app.v4;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.d.lib.common.component.mvp.MvpBasePresenter;
import com.d.lib.common.component.mvp.MvpView;

public abstract class BaseFragmentActivity<P extends MvpBasePresenter> extends FragmentActivity
        implements MvpView {

    protected abstract int getLayoutRes();

    public abstract P getPresenter();

    protected abstract MvpView getMvpView();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        init();
    }
}
