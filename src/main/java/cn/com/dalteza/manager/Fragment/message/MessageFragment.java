/*
 * Shows a paged list of sent messages in a pull-to-refresh list and opens a message's content in a
 * dialog when it is tapped. loadData fetches the first page and replaces the adapter's list.
 * loadMore fetches the page at the current offset and appends it. Both advance offset by pageSize
 * only on success. The showLoading flag decides whether a loading dialog appears and is shared by
 * the refresh, load-more, retry and event paths. EventBus events reload the list on a tab change.
 * A new-message event reloads the list when the fragment is resumed; otherwise it bumps a counter
 * on App and posts a count-change event.
 */
package cn.com.dalteza.manager.Fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.adapter.MessageAdapter;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.message.MessageEntityWrapper;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.widget.PullableListView.PullToRefreshLayout;
import cn.com.dalteza.manager.widget.PullableListView.PullableListView;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;
import cn.com.dalteza.manager.widget.dialog.InfoDialog;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class MessageFragment extends BaseFragment {


    private TitleCommonLayout titleLayout;
    private TextView titleText;
    private TextView leftText;
    private TextView rightText;

    private boolean showLoading = true;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private MessageAdapter adapter;
    /**
     * Offset of the next page to request. loadData resets it to 0 and each success adds pageSize,
     * so with pageSize 20 the first load asks for offset 0, the first load-more for 20, then 40.
     */
    private int offset = 0;
    private int pageSize = 20;
    private boolean userLoggedIn = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_message_list_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the event handlers below only fire
        // between those two calls.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        leftText = titleLayout.getTitle_bar_left_txt();
        titleText = titleLayout.getTitle_bar_title_txt();
        rightText = titleLayout.getTitle_bar_right_txt();
        titleText.setText(R.string.community_message_title);

        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getHostActivity().finish();
            }
        });
        refreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.refresh_view);
        listView = (PullableListView) refreshLayout.findViewById(R.id.content_view);
        refreshLayout.setListView(listView);
        // loadData starts before initList creates the adapter, and its callbacks use adapter, so
        // this order depends on the response arriving after initViews returns.
        loadData();
        initRefresh();
        //init list view
        initList();

        showEmptyView(4, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the empty view reuses loadData but is skipped whenever
                // DeviceUtil.isFastClick reports true.
                if (!DeviceUtil.isFastClick()) {
                    loadData();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-to-refresh hides the loading dialog. The flag stays false for later
                // load-more and retry calls until a tab-change event of type 2 sets it back to
                // true.
                showLoading = false;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                MessageFragment.this.loadMore();
            }
        });

    }


    private void initList() {
        adapter = new MessageAdapter(getContext(), new ArrayList<MessageEntityWrapper.SentLogsBean>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The item comes from the adapter's own list, so the position matches what was
                // rendered.
                MessageEntityWrapper.SentLogsBean item = (MessageEntityWrapper.SentLogsBean) adapter.getItem(position);
                // getContext is null once the fragment is detached, so a late tap shows nothing
                // instead of building a dialog without a context.
                if (item != null && getContext() != null) {
                    InfoDialog.create(getContext(), item.getMsgContent()).show();
                }
            }
        });
    }


    public void loadData() {

        if (getHostActivity() != null && showLoading) {
            AnimationDialog.getInstance(getHostActivity()).show();
        }
        // Reset before the request, so a refresh always restarts at the first page; the success
        // branch then moves it one page past what was loaded.
        offset = 0;
        AppEnvironment.getInstance().getApiRequests().getMessageList(String.valueOf(pageSize), String.valueOf(offset), "", new ResultCallback<MessageEntityWrapper>() {
            @Override
            public void onSuccess(MessageEntityWrapper result) {
                //关闭对话框
                if (getHostActivity() != null && showLoading) {
                    AnimationDialog.getInstance(getHostActivity()).dismissAfterDelay();
                }
                offset += pageSize;
                // Replaces the whole list with the first page, dropping any pages appended by
                // loadMore.
                adapter.setMessages(result.getSentLogs());
                refreshLayout.finishRefresh(10);
                // An empty first page falls back to the base class's empty or no-network view;
                // otherwise that overlay is hidden so the list shows.
                if (adapter.getCount() == 0) {
                    showContentOrNoNet();
                } else {
                    hideContentViews();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.showToast(msg);
                if (getHostActivity() != null && showLoading) {
                    AnimationDialog.getInstance(getHostActivity()).dismissAfterDelay();
                }
                refreshLayout.finishRefresh(11);
                // Any failure of the first-page load shows the same fallback view, even when older
                // rows are still in the adapter.
                showContentOrNoNet();
            }
        }, this);
    }

    /**
     * Fetches the next page at the current offset without resetting it. On failure offset is left
     * unchanged, so the next pull asks for the same page again.
     */
    private void loadMore() {
        if (getHostActivity() != null && showLoading) {
            AnimationDialog.getInstance(getHostActivity()).show();
        }
        AppEnvironment.getInstance().getApiRequests().getMessageList(String.valueOf(pageSize), String.valueOf(offset), "", new ResultCallback<MessageEntityWrapper>() {
            @Override
            public void onSuccess(MessageEntityWrapper result) {
                //loadsuccess
                if (getHostActivity() != null && showLoading) {
                    AnimationDialog.getInstance(getHostActivity()).dismissAfterDelay();
                }
                offset += pageSize;
                if (adapter.getMessages() != null) {
                    // Appends to the list the adapter hands back, then notifies the adapter so the
                    // new rows render after the existing ones.
                    adapter.getMessages().addAll(result.getSentLogs());
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.finishRefresh(10);

            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.showToast(msg);
                if (getHostActivity() != null && showLoading) {
                    AnimationDialog.getInstance(getHostActivity()).dismissAfterDelay();
                }
                refreshLayout.finishRefresh(11);
                //loadfail
            }
        }, this);
    }

    /**
     * True only between onResume and the next onPause. onStart also clears it, so an event that
     * arrives while the fragment is started but not in front takes the counting branch.
     */
    private boolean isResumed = false;

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        setStatusBarDark(true);

    }

    private void reload() {
        loadData();


    }

    @Override
    public void onStart() {
        super.onStart();
        isResumed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusObject event) {
        if ("EVENT_STATE_HOME_TAB_ITEM_CHANGE".equals(event.getKey())) {
            if (2 == event.getType()) {
                setStatusBarDark(true);
                showLoading = true;
                loadData();
            }
        }
        if ("EVENT_STATE_MESSAGE_ADD_CHANGE".equals(event.getKey())) {
            // A resumed fragment reloads straight away without a dialog; otherwise the new message
            // is counted for another screen to show.
            if (isResumed) {
                showLoading = false;
                reload();
            } else {
                // Increments the shared counter on App before posting, so a listener to the
                // count-change event reads the updated value.
                int count = App.getInstance().getSignType() + 1;
                App.getInstance().setSignType(count);
                EventBus.getDefault().post(new EventBusObject("EVENT_STATE_MESSAGE_COUNT_CHANGE"));
            }
        }
    }

    /**
     * Delivered on the posting thread by greenrobot EventBus. The tab-change key with type 2 is
     * left to onEventMainThread, so it loads the list once.
     */
    public void onEvent(EventBusObject event) {
        //登录成功
        if ("EVENT_STATE_USER_LOGIN".equals(event.getKey())) {
            userLoggedIn = true;
        }

        //当前用户退出成功
        if ("EVENT_STATE_USER_EXIT".equals(event.getKey())) {
            onUserExit();
        }

    }

    private void onUserExit() {
    }
}
