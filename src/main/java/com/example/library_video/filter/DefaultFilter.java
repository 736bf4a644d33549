package com.example.library_video.filter;

import com.example.library_video.filter.base.BaseFilter;

/**
 * NONE: the picture as it is.
 */
public class DefaultFilter extends BaseFilter {
}
