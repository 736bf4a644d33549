/*
 * Backs a RecyclerView of filter choices, each row showing an icon, a description and a highlight
 * when selected. The highlight is decided at bind time by comparing the item's filter type with
 * FilterFactory.getCurrentType(), not by the item's own flag. A tap adjusts the items' selected
 * flags, then passes its position, the previously tapped position and the item to the listener.
 */
package com.example.library_video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.library_video.R;
import com.example.library_video.filter.helper.FilterFactory;
import com.example.library_video.filter.helper.FilterType;
import com.example.library_video.util.AppUtils;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {

    private final String TAG            = "FilterAdpater" ;

    private OnFilterSelectedListener    listener;
    private List<FilterItem>            filters;
    private Context                     context;
    /**
     * Position of the most recently bound row whose filter type matches the current one; 0 until
     * such a row binds.
     */
    private int                         selectedIndex;
    /**
     * Position of the last tapped row; -1 until the first tap, which the range check in the click
     * handler skips.
     */
    private int                         previousIndex = -1;

    public FilterAdapter(Context context, List<FilterItem> filters, OnFilterSelectedListener listener) {
        super();
        // With a null list or context the fields stay null, so getItemCount reports 0 and binding
        // returns early.
        if (filters == null || context == null) {
            return;
        }

        this.context    = context;
        this.filters    = filters;
        this.listener   = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layout = View.inflate(viewGroup.getContext(), R.layout.filter_item, null);
        return new FilterViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (filters == null) {
            return;
        }

        FilterViewHolder viewHolder = (FilterViewHolder) holder;
        final FilterItem item       = filters.get(position);

        if (item.getIconRes() != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), item.getIconRes());
            viewHolder.image.setImageBitmap(bitmap);
        }else {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), item.getIconRes());
            viewHolder.image.setImageBitmap(bitmap);
        }

        AppUtils.setText(viewHolder.text, item.getDescription());


        // Every item needs a non-null filter type, since equals is called on it. The flag is
        // overwritten on each bind, so a flag set by a tap only shows if the current type matches.
        if (item.getFilterType().equals(FilterFactory.getCurrentType())){
            selectedIndex   = position;
            item.setSelected(true);
        }else {
            item.setSelected(false);
        }

        if (item.isSelected()) {
            viewHolder.chooseIcon.setVisibility(View.VISIBLE);
            viewHolder.chooseBackground.setVisibility(View.VISIBLE);
        } else {
            viewHolder.chooseIcon.setVisibility(View.GONE);
            viewHolder.chooseBackground.setVisibility(View.GONE);
        }

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i(TAG, "滤镜" + position);

                // Clears the flag on the previously tapped item when that index still lies inside
                // the list.
                if (previousIndex<filters.size()&&previousIndex>=0){
                    filters.get(previousIndex).setSelected(false);
                }
                item.setSelected(true);

                // Row 0 is reported to the listener but never keeps its selected flag.
                if (position == 0){//第一项不保持选中
                    item.setSelected(false);
                }

                // The listener sees the old previousIndex, which is replaced by this position only
                // after the call returns; listener must be non-null here.
                listener.onItemSelected(position, previousIndex, filters.get(position));
                previousIndex = position;

                Log.i(TAG, "59 onBindViewHolder:" +position + " MagicFilterFactory.curIndex:" + FilterFactory.currentIndex);

            }
        });
    }

    /**
     * Reflects the latest bind, so it is only as current as the rows bound so far.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView   image;
        private TextView    text;
        private ImageView   chooseIcon;
        private ImageView   chooseBackground;


        private ViewGroup   layout;
        /**
         * Each child view is looked up once per holder, and binding reuses them.
         */
        public FilterViewHolder(View layoutView) {
            super(layoutView);
            layout = (ViewGroup) AppUtils.findView(layoutView, R.id.filter_layout);
            image = (ImageView) AppUtils.findView(layoutView, R.id.filter_img);
            text = (TextView) AppUtils.findView(layoutView, R.id.filter_text);

            chooseIcon = (ImageView) AppUtils.findView(layoutView, R.id.filter_img_choose);
            chooseBackground = (ImageView) AppUtils.findView(layoutView, R.id.filter_img_choose_background);

        }
    }

    public interface OnFilterSelectedListener {
        /**
         * object is the tapped FilterItem.
         */
        public void onItemSelected(int selectIndex, int preIndex, Object object);
    }

    /**
     * Plain data for one row; selected starts false and is rewritten on every bind.
     */
    public static class FilterItem {

        private String title;
        private String description;
        private int iconRes;
        private FilterType filterType;
        private boolean selected = false;


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public FilterType getFilterType() {
            return filterType;
        }

        public void setFilterType(FilterType filterType) {
            this.filterType = filterType;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
