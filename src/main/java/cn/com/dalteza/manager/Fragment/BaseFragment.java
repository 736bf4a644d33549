/*
 * Base fragment that gives subclasses a page name for logging, a shared empty/no-network
 * placeholder, one visibility callback and small helpers. bindEmptyView looks up the placeholder
 * views and caches them in fields. setEmptyViewContent, showContentOrNoNet and hideContentViews
 * then work on those cached views, so bindEmptyView must run first. The lifecycle overrides funnel
 * resume, pause, hint, hidden and teardown events into onPageVisibilityChanged.
 */
package cn.com.dalteza.manager.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.prefs.UserInfoPrefs;
import cn.com.dalteza.manager.util.LogUtil;
import cn.com.dalteza.manager.widget.bar.StatusBarUtils;
import com.obdavex.app.util.NetworkUtils;

/**
 * Fragment基类
 */

public class BaseFragment extends Fragment {

    public String pageName = "";

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public Context getContext() {
        // Returns the host activity rather than the fragment's own context, so it is null while
        // the fragment is not attached.
        return getHostActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pageName = getClass().getName();
        //pageName是类名
        LogUtil.logInfo("rf_page", getClass().getSimpleName());
        // Whenever the name is longer than "com.example.app." (16 characters), it cuts that many
        // characters from the front without checking the prefix. "com.example.app.home.HomePage"
        // becomes "home.HomePage", and a name in any other package also loses its first 16
        // characters.
        if ("com.example.app.".length() < pageName.length()) {
            pageName = pageName.substring("com.example.app.".length(), pageName.length());
        }
        LogUtil.logInfo(pageName, getClass().getSimpleName());
    }

    /**
     * define empty page content
     */
    private TextView emptyButton;
    private TextView emptyTitle;
    private ImageView emptyImage;
    private ViewGroup noNetLayout;
    private ViewGroup contentLayout;

    /**
     * define empty page interface
     */
    public void showEmptyView(int emptyType,
                              View.OnClickListener backClickListener,
                              View.OnClickListener btnClickListener) {

        bindEmptyView(null, emptyType, backClickListener, btnClickListener);
    }

    public void bindEmptyView(View view, int emptyType,
                              View.OnClickListener backClickListener,
                              View.OnClickListener btnClickListener) {
        // A null view falls back to getView(), which is itself null before the fragment's view
        // exists or after it is destroyed.
        if (view == null)
            view = getView();

        contentLayout = view.findViewById(R.id.common_view_layout);
        noNetLayout = view.findViewById(R.id.common_view_layout_no_net);
        emptyImage = view.findViewById(R.id.common_view_img);
        emptyTitle = view.findViewById(R.id.common_view_content);
        emptyButton = view.findViewById(R.id.common_view_btn);

        // Only type 4 (empty messages) and type 11 (no network) fill the placeholder. Any other
        // type, or a layout without common_view_layout, binds the fields but changes nothing on
        // screen.
        if (contentLayout != null) {
            switch (emptyType) {
                case 4:
                    //消息为空
                    setEmptyViewContent(R.drawable.pic_empty_message,
                            R.string.community_tips_empty_message,
                            -1,
                            backClickListener,
                            btnClickListener);
                    break;

                case 11:
                    //没有网络
                    setEmptyViewContent(R.drawable.pic_empty_wifi,
                            R.string.community_tips_empty_wifi,
                            -1,
                            backClickListener,
                            btnClickListener);
                    break;
            }
        }
    }

    private void setEmptyViewContent(int imgResId,
                                     int titleResId,
                                     int btnResId,
                                     View.OnClickListener backClickListener,
                                     View.OnClickListener btnClickListener) {

        String title = "";
        String btnTxt = "";

        // Resource ids of zero or below count as absent. Both callers pass -1 for the button, so
        // it ends up hidden with empty text.
        if (titleResId > 0) {
            title = getResources().getString(titleResId);
        }
        if (btnResId > 0) {
            btnTxt = getResources().getString(btnResId);
        }

        emptyImage.setImageResource(imgResId);
        emptyTitle.setText(title);

        if (TextUtils.isEmpty(btnTxt)) {
            emptyButton.setText("");
            emptyButton.setVisibility(View.GONE);
        } else {
            emptyButton.setText(btnTxt);
            emptyButton.setVisibility(View.VISIBLE);
        }

        // The back listener goes on both containers, so a tap on either one triggers it, while the
        // button gets its own listener.
        noNetLayout.setOnClickListener(backClickListener);
        contentLayout.setOnClickListener(backClickListener);
        emptyButton.setOnClickListener(btnClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        onPageVisibilityChanged(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports visible only when the root view exists and is VISIBLE, so a resumed fragment
        // whose view is hidden stays silent.
        View view = getView();
        // trigger visible if current Fragment is visible
        if (view != null && view.getVisibility() == View.VISIBLE) {
            onPageVisibilityChanged(true);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hint and hidden changes are forwarded only while resumed. Before that, onResume does the
        // reporting, so a page not yet on screen never gets a visible event.
        if (isResumed()) {
            onPageVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (isResumed()) {
            onPageVisibilityChanged(!hidden);
        }
    }

    @Override
    public void onDetach() {
        // Pause, detach and destroy each report false, so a subclass may receive several false
        // calls in a row and should treat repeats as harmless.
        onPageVisibilityChanged(false);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        onPageVisibilityChanged(false);
        super.onDestroy();
    }

    /**
     * Empty by default; it is public and non-final so a subclass can override it.
     */
    public void onPageVisibilityChanged(boolean visible) {

    }

    /**
     * 该方法对4.4以下版本无效.
     */
    public void setStatusBarDark(boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isDark) {
                StatusBarUtils.setStatusBarDarkIcons(getHostActivity(), true);
            } else {
                StatusBarUtils.setStatusBarDarkIcons(getHostActivity(), false);
            }
        }
    }

    public String getAccessToken() {
        // Returns null when the session is not logged in, otherwise whatever is stored under
        // key_accessToken.
        return UserSession.getInstance().isLoggedIn()
                ? UserInfoPrefs.getInstance().getString("key_accessToken") : null;
    }

    public void showContentOrNoNet() {
        // Hides both layouts first so that exactly one becomes visible: content when Wi-Fi or
        // mobile data is connected, otherwise the no-network layout. This requires bindEmptyView
        // to have cached the views.
        hideContentViews();

        if (NetworkUtils.isWifiConnected(getContext()) || NetworkUtils.isMobileConnected(getContext())) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideContentViews() {
        // Uses INVISIBLE rather than GONE, so both layouts keep their space in the layout.
        contentLayout.setVisibility(View.INVISIBLE);
        noNetLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * 获取处理过的文本，如果edittext为null，返回空字符串
     */

    public String getTrimmedText(EditText edittext) {
        String text;

        if (edittext == null) {
            text = "";
        } else {
            text = edittext.getText().toString().trim();
        }
        return text;
    }

}
