/*
 * Lists the filter choices: FilterFactory.createFilter builds a DefaultFilter for NONE and one
 * preset filter class for each FILTER_n.
 */
package com.example.library_video.filter.helper;

public enum FilterType {
    NONE,

    /**
     * 美丽人生
     */
    FILTER_1,
    /**
     * 怦然心动
     */
    FILTER_2,
    /**
     * 秋天的童话
     */
    FILTER_3,
    /**
     * 月半小夜曲
     */
    FILTER_4,
    /**
     * 天空之城
     */
    FILTER_5,
    /**
     * 浓情巧克力
     */
    FILTER_6,
    /**
     * 黑白森林
     */
    FILTER_7,

    ;

}
