/*
 * Stretches each channel by 1.15 about mid grey, then tints: grey 0.5 becomes (0.45, 0.51, 0.56).
 */
package com.example.library_video.filter;

import com.example.library_video.filter.base.BaseFilter;

/**
 * 天空之城: clear sky, more contrast and a cyan cast.
 */
public class PresetFilterFive extends BaseFilter {

    public PresetFilterFive() {
        super(colorShader(""
                + "    c = ((c - 0.5) * 1.15 + 0.5) * vec3(0.9, 1.02, 1.12);\n"));
    }
}
