/*
 * Single-choice list dialog. create inflates the list layout, fills it through ListItemAdapter
 * and, on a tap, reports the position to ItemClickListener, marks that row as selected and
 * dismisses. A row is highlighted when its position equals the static selectedIndex or its text
 * equals the default value, so highlighting combines a position and a string.
 */
package cn.com.dalteza.manager.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalteza.manager.R;

import java.util.ArrayList;

public class ListDialog extends ContentDialog {
    /**
     * Static, so it is shared by every ListDialog; create resets it to -1 so a tap in an earlier
     * dialog does not highlight a row in a new one.
     */
    private static int selectedIndex = -1;

    public ListDialog(Context context, View contentView) {
        super(context, contentView);
    }

    /**
     * 创建单选列表对话框
     *
     * @param context
     * @param title
     * @param lists
     * @param defValue 默认选中的项
     * @param listener
     * @return
     */
    public static ListDialog create(final Context context, String title, ArrayList<String> lists, String defValue, final ItemClickListener listener) {
        View view = View.inflate(context, R.layout.dialog_normal_list, null);

        final ListDialog dialog = new ListDialog(context, view);
        selectedIndex = -1;
        TextView meun_title = view.findViewById(R.id.meun_title);
        ListView meun_listview = view.findViewById(R.id.meun_listview);

        if (title != null) {
            meun_title.setText(title);
        }

        // lists must not be null, because the adapter calls size and get on it.
        final ListItemAdapter adapter = new ListItemAdapter(context, lists, defValue);
        meun_listview.setAdapter(adapter);

        meun_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before the highlight changes and before dismiss. Clearing the
                // default string leaves only the tapped row highlighted: with default "B" at
                // position 1, a tap on position 2 leaves only row 2 green.
                if (listener != null) {
                    listener.onClick(position);
                }
                if (adapter != null) {
                    selectedIndex = position;
                    adapter.setSelectedItem("");
                    adapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });

        meun_listview.setAdapter(adapter);
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface ItemClickListener {

        void onClick(int which);

    }

    static class ViewHolder {
        public TextView text;
        public View splitLine;
    }

    private static class ListItemAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> items = new ArrayList<String>();
        private String selectedItem;

        /**
         * A null defValue becomes empty so the equals in getView never sees null; an empty value
         * then matches only empty items.
         */
        public ListItemAdapter(Context context, ArrayList<String> items, String defValue) {
            this.items = items;
            this.context = context;
            if (defValue == null) {
                defValue = "";
            }
            this.selectedItem = defValue;
        }

        public void setSelectedItem(String selectedItem) {
            this.selectedItem = selectedItem;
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Row views are reused: the holder is stored as the tag on first inflate and read back
            // afterwards, so every property set below must be set in both cases.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_item, null);
                holder = new ViewHolder();
                holder.text = convertView.findViewById(R.id.text);
                holder.splitLine = convertView.findViewById(R.id.split_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first row's split line is hidden but keeps its space (INVISIBLE, not GONE).
            if (position == 0) {
                holder.splitLine.setVisibility(View.INVISIBLE);
            } else {
                holder.splitLine.setVisibility(View.VISIBLE);
            }
            if (selectedIndex == position || selectedItem.equals(items.get(position))) {
                holder.text.setTextColor(context.getResources().getColor(R.color.app_green));
                holder.text.getPaint().setFakeBoldText(true);
            } else {
                holder.text.setTextColor(Color.BLACK);
                holder.text.getPaint().setFakeBoldText(false);
            }
            holder.text.setText(items.get(position));
            return convertView;
        }

    }

}
