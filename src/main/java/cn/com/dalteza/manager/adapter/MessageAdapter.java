/*
 * Supplies list rows for sent messages, filling each recycled row with the message's title,
 * content and time. setMessages swaps the whole list and triggers a redraw. getView reuses child
 * views through a ViewHolder kept in the row's tag, and shows one extra view only on the final
 * row.
 */
package cn.com.dalteza.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.model.entity.message.MessageEntityWrapper;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<MessageEntityWrapper.SentLogsBean> messages = new ArrayList<>();

    public MessageAdapter(Context context, ArrayList<MessageEntityWrapper.SentLogsBean> messages) {
        this.messages = messages;
        this.context = context;
    }

    /**
     * A null list is ignored, which leaves the current list and display unchanged. Otherwise the
     * new list replaces the old one by reference and the view is told to redraw.
     */
    public void setMessages(List<MessageEntityWrapper.SentLogsBean> messages) {
        if (messages != null) {
            this.messages = messages;
            notifyDataSetChanged();
        }
    }

    public List<MessageEntityWrapper.SentLogsBean> getMessages() {
        return messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_message_title);
            holder.content = (TextView) convertView.findViewById(R.id.item_message_content);
            holder.time = (TextView) convertView.findViewById(R.id.item_message_time);
            holder.occupiedView = convertView.findViewById(R.id.view_occupied);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(messages.get(position).getMsgTitle());
        holder.content.setText(messages.get(position).getMsgContent());
        holder.time.setText(messages.get(position).getMsgAddTime());

        // Rows are recycled, so the view must also be hidden explicitly on every other row; with 5
        // messages, only position 4 shows it.
        if (position == messages.size() - 1) { holder.occupiedView.setVisibility(View.VISIBLE); }
        else { holder.occupiedView.setVisibility(View.GONE); }

        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public TextView content;
        public TextView time;
        public View occupiedView;
    }
}
