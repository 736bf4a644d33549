/*
 * Shows a single list built from three local database queries, each giving one section: a header
 * row whose id is the marker string in defaultId, then one row per result record. loadCompanies
 * runs the queries on the app executor, appending to the shared companies list, then hands back to
 * the UI thread, where refreshAdapter binds that list to the ListView. The adapter draws header
 * and data rows from one layout, switching on the marker id. A tap on a data row opens
 * UserServiceActivity with that row's column map. The fragment listens on EventBus from
 * onActivityCreated until onDestroy, and calls setStatusBarDark(true) on one home-tab change.
 */
package cn.com.dalteza.manager.Fragment.company;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.dao.CmDao;
import cn.com.dalteza.manager.model.entity.CompanyBean;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.util.JsonUtil;
import cn.com.dalteza.manager.view.statusbar.StatusBarUtils;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CompanyFragment extends BaseFragment {
    private TitleCommonLayout titleLayout;
    private TextView leftText, titleText, rightText;
    /**
     * Header and data rows in display order. The adapter is given this same list, and each load
     * clears and refills it in place.
     */
    private ArrayList<CompanyBean> companies = new ArrayList<>();
    private ListView listView;
    /**
     * Marker id that sets a header row apart from data rows; the adapter compares each row's id,
     * turned into a string, against it.
     */
    private String defaultId = "defaultId";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_company_list_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        initViews();
    }

    /**
     * Runs from onActivityCreated, after onCreateView has given the fragment its view, since
     * getView() is used to find every child here.
     */
    private void initViews() {
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        leftText = titleLayout.getTitle_bar_left_txt();
        titleText = titleLayout.getTitle_bar_title_txt();
        rightText = titleLayout.getTitle_bar_right_txt();
        listView = (ListView) getView().findViewById(R.id.community_company_listview);
        titleText.setText(R.string.community_company_title);
        leftText.setVisibility(View.INVISIBLE);
        applyPaddingWhenLaidOut(titleLayout);
        loadCompanies();
    }

    private void loadCompanies() {
        // Emptied before the queries append, so a repeat load does not double every section.
        companies.clear();
        // Held here, so the queries and the hand-back still have it after the fragment is detached.
        final Activity activity = getHostActivity();
        App.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The sections load one after another on the same worker thread, so they land in
                // the list in this order: group 1, then 2, then 3.
                loadSection("select ptyTGuid,ptyTName FROM PM_PropertyType", 1, activity.getString(R.string.community_property_manager));
                loadSection("select mcAutoId,mcCateName FROM R_Maintain_Cate where mcParentId = 0", 2, activity.getString(R.string.community_order_manager));
                loadSection("select mtGuid,mtName FROM Q_Customer_MsgType where mtLevel = 1 ORDER BY mtOrder", 3, activity.getString(R.string.community_customer_service));
                // The adapter is set only after all three sections are in, and back on the UI
                // thread, because the ListView must be touched there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                    }
                });
            }
        });
    }

    /**
     * Runs one query and appends its section to companies. A null parse result adds nothing, not
     * even the header; a non-null empty result adds the header alone. For example, two records
     * give three rows: the header carrying groupId and title, then the two data rows.
     */
    private void loadSection(String sql, int groupId, String title) {
        ArrayList<HashMap<String, Object>> result = JsonUtil.parseMapList(CmDao.getInstance(getHostActivity()).queryJson(sql, null));
        if (result != null) {
            CompanyBean bean = new CompanyBean();
            bean.setGroupId(groupId);
            bean.setId(defaultId);
            bean.setName(title);
            companies.add(bean);
            for (HashMap<String, Object> map : result) {
                addCompanyRows(groupId, map);
            }
        }
    }

    /**
     * Builds one data row and keeps the full column map, with its groupId, as its data, which is
     * handed on when the row is clicked. Name and id are picked out by key, so column order does
     * not matter.
     */
    private void addCompanyRows(int groupId, HashMap<String, Object> map) {
        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        CompanyBean bean = new CompanyBean();
        bean.setData(map);
        bean.setGroupId(groupId);
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            Object k = entry.getKey();
            Object v = entry.getValue();
            bindRow(k, v, bean);
            Log.i("caca", "key:" + k + " val:" + v);
        }
        // Added after the loop, because putting a new key into the map while its entry iterator is
        // in use makes the next step throw ConcurrentModificationException. The bean already holds
        // this map, so its data gets the groupId too.
        map.put("groupId", groupId);
        companies.add(bean);
    }

    /**
     * Picks name and id by column name for all three queries: the name columns fill the name, the
     * id columns fill the id, and any other column is ignored. The id is kept as its raw Object
     * value, which is why the adapter compares ids through String.valueOf.
     */
    private void bindRow(Object k, Object v, CompanyBean bean) {
        if ("ptyTName".equals(k) || "mcCateName".equals(k) || "mtName".equals(k)) {
            bean.setName((String) v);
        } else if ("ptyTGuid".equals(k) || "mcAutoId".equals(k) || "mtGuid".equals(k)) {
            bean.setId(v);
        }
    }

    /**
     * Wraps companies in a new adapter on each load. Row taps are handled by each row's container
     * listener, which is set in getView.
     */
    private void refreshAdapter() {
        final CompanyAdapter adapter = new CompanyAdapter(getContext(), companies);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * The padding is applied only on KitKat and later. Posting the work runs it later on the UI
     * thread, not during initViews.
     */
    private void applyPaddingWhenLaidOut(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    applyStatusBarPadding(view);
                }
            });
        }
    }

    /**
     * Replaces only the top padding with the status bar height and keeps the other three sides, so
     * the title content sits below the status bar. Running it twice does not stack, because the
     * top value is set, not added to.
     */
    private void applyStatusBarPadding(View view) {
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getHostActivity());
        // apply padding
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int left = view.getPaddingLeft();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setLayoutParams(params);
        view.setPadding(left, statusBarHeight, right, bottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarDark(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted EventBusObject while the fragment is
     * registered. Only the home-tab-change key with type 4 acts; every other key or type is
     * ignored.
     */
    public void onEventMainThread(EventBusObject eventBusObject) {
        String k = eventBusObject.getKey();
        int type = eventBusObject.getType();
        if ("EVENT_STATE_HOME_TAB_ITEM_CHANGE".equals(k)) {
            switch (type) {
                case 4:
                    setStatusBarDark(true);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Reads the fragment's own list without copying it, so getView always shows that list as it
     * stands at the time of the call.
     */
    private class CompanyAdapter extends BaseAdapter {
        private ArrayList<CompanyBean> items = new ArrayList<>();
        private Context context;

        public CompanyAdapter(Context context, ArrayList<CompanyBean> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the fragment's own listeners never read it.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // Rows are recycled across headers and data rows, so every visibility below is set on
            // each call, not only when the row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_company, null);
                viewHolder = new ItemViewHolder();
                viewHolder.container = ((ViewGroup) convertView.findViewById(R.id.item_company_layout));
                viewHolder.titleView = ((TextView) convertView.findViewById(R.id.item_company_title));
                viewHolder.nameView = ((TextView) convertView.findViewById(R.id.item_company_name));
                viewHolder.splitLine = convertView.findViewById(R.id.split_line);
                viewHolder.occupiedView = convertView.findViewById(R.id.view_occupied);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            // The split line is hidden under a header that is not last and under the final row,
            // and shown elsewhere. With rows [header, a, b, header, c], positions 0, 3 and 4 hide
            // it, while 1 and 2 show it.
            viewHolder.splitLine.setVisibility(View.VISIBLE);

            if (position + 1 < items.size() && defaultId.equals(String.valueOf(items.get(position).getId()))) {
                viewHolder.splitLine.setVisibility(View.GONE);
            } else if (position + 1 == items.size()) {
                viewHolder.splitLine.setVisibility(View.GONE);
            }
            // A header shows its title text and hides the clickable container. A data row does the
            // reverse, so only data rows can be tapped.
            if (defaultId.equals(String.valueOf(items.get(position).getId()))) {
                viewHolder.titleView.setText(items.get(position).getName());
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.container.setVisibility(View.GONE);
            } else {
                viewHolder.nameView.setText(items.get(position).getName());
                viewHolder.titleView.setVisibility(View.GONE);
                viewHolder.container.setVisibility(View.VISIBLE);
            }
            // Captured on each bind, so a recycled view's listener always uses the row now shown.
            // The map passed on is the row's full column map, groupId included.
            final HashMap<String, Object> data = items.get(position).getData();
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserServiceActivity.startWithParamsNewTask(getHostActivity(),
                            "COMPANY_STANDARD", data);
                }
            });
            // occupiedView is shown only on the last row and hidden on all others.
            if (position == items.size() - 1) {
                viewHolder.occupiedView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.occupiedView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Child views of one row, kept in the row's tag so that recycled rows skip findViewById.
     */
    class ItemViewHolder {
        public ViewGroup container;
        public TextView titleView;
        public TextView nameView;
        public View splitLine;
        public View occupiedView;
    }
}
