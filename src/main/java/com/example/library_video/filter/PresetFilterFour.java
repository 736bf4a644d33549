/*
 * Scales red and green down, blue up, then darkens by 0.92; white becomes about (0.74, 0.83, 1.0).
 */
package com.example.library_video.filter;

import com.example.library_video.filter.base.BaseFilter;

/**
 * 月半小夜曲: a dim, cool night blue.
 */
public class PresetFilterFour extends BaseFilter {

    public PresetFilterFour() {
        super(colorShader(""
                + "    c = vec3(c.r * 0.8, c.g * 0.9, c.b * 1.1 + 0.08) * 0.92;\n"));
    }
}
