/*
 * Holds the filter catalogue as three parallel arrays of eight entries (types, display names, icon
 * drawables), where one index picks the same filter in all three. It also holds the static
 * selection state that FilterSwitcher reads and moves. createFilter turns a type into a new filter
 * instance on each call.
 */
package com.example.library_video.filter.helper;

import com.example.library_video.R;
import com.example.library_video.filter.DefaultFilter;
import com.example.library_video.filter.PresetFilterFive;
import com.example.library_video.filter.PresetFilterFour;
import com.example.library_video.filter.PresetFilterOne;
import com.example.library_video.filter.PresetFilterSeven;
import com.example.library_video.filter.PresetFilterSix;
import com.example.library_video.filter.PresetFilterThree;
import com.example.library_video.filter.PresetFilterTwo;
import com.example.library_video.filter.base.BaseFilter;

public class FilterFactory {
    /**
     * Index into all three arrays of the filter in use. FilterSwitcher wraps it within
     * 0..filterTypes.length-1 when a slide ends.
     */
    public static int currentIndex = 0;
    /**
     * When true, the next finished slide in FilterSwitcher rebuilds its three filters around
     * currentIndex instead of stepping the index, and sets this back to false.
     */
    public static boolean switching = false;

    /**
     * This order is the swipe order. FilterSwitcher treats index 0 and the last index as
     * neighbours, so a right swipe from NONE brings in FILTER_7.
     */
    public static FilterType[] filterTypes = new FilterType[]{
            FilterType.NONE,

            /**
             * 美丽人生
             */
            FilterType.FILTER_1,
            /**
             * 怦然心动
             */
            FilterType.FILTER_2,
            /**
             * 秋天的童话
             */
            FilterType.FILTER_3,
            /**
             * 月半小夜曲
             */
            FilterType.FILTER_4,
            /**
             * 天空之城
             */
            FilterType.FILTER_5,
            /**
             * 浓情巧克力
             */
            FilterType.FILTER_6,
            /**
             * 黑白森林
             */
            FilterType.FILTER_7,
    };

    /**
     * Must keep the same length and order as filterTypes; entry 0 labels NONE.
     */
    public static String[] filterNames = new String[]{
            "无滤镜",

            "美丽人生",

            "怦然心动",

            "秋天的童话",

            "月半小夜曲",

            "天空之城",

            "浓情巧克力",

            "黑白森林",
    };

    /**
     * Icon for the filterTypes entry at the same index.
     */
    public static int[] filterIcons = new int[]{
            R.drawable.icon_filter_none_gray,

            R.drawable.filter_img_1,

            R.drawable.filter_img_2,

            R.drawable.filter_img_3,

            R.drawable.filter_img_4,

            R.drawable.filter_img_5,

            R.drawable.filter_img_6,

            R.drawable.filter_img_7,
    };

    /**
     * 根据类型创建滤镜，类型为空时返回null
     */
    public static BaseFilter createFilter(FilterType type) {
        if (type == null) {
            return null;
        }
        BaseFilter filter;
        // NONE, and any type without its own case, falls to default and gets a DefaultFilter, so
        // only a null type yields null.
        switch (type) {
            case FILTER_1:
                filter = new PresetFilterOne();
                break;
            case FILTER_2:
                filter = new PresetFilterTwo();
                break;
            case FILTER_3:
                filter = new PresetFilterThree();
                break;
            case FILTER_4:
                filter = new PresetFilterFour();
                break;
            case FILTER_5:
                filter = new PresetFilterFive();
                break;
            case FILTER_6:
                filter = new PresetFilterSix();
                break;
            case FILTER_7:
                filter = new PresetFilterSeven();
                break;
            default:
                filter = new DefaultFilter();
                break;
        }
        return filter;
    }

    public static FilterType getCurrentType() {
        // There is no range check: an index outside 0..filterTypes.length-1 makes this throw
        // ArrayIndexOutOfBoundsException.
        return filterTypes[currentIndex];
    }

    public static void setCurrentIndex(int currentIndex) {
        // Stores the value unchecked. FilterSwitcher rebuilds its filters from a new value only
        // when switching is set and a slide completes.
        FilterFactory.currentIndex = currentIndex;
    }
}
