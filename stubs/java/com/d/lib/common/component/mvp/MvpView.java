// Stand-in for Dsiner's common library MvpView: the view side of a presenter.
package com.d.lib.common.component.mvp;

public interface MvpView {
}
