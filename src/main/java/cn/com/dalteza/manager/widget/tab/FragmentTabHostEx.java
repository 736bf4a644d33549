package cn.com.dalteza.manager.widget.tab;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 主页底部标签宿主。Tab switching and the fragment per tab are the support library's
 * FragmentTabHost; the layout declares this class as android:id/tabhost.
 */
public class FragmentTabHostEx extends FragmentTabHost {

    public FragmentTabHostEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
