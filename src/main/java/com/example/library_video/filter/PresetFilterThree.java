/*
 * Raises red, lifts green slightly, cuts blue by 28%; grey 0.5 becomes (0.61, 0.52, 0.36).
 */
package com.example.library_video.filter;

import com.example.library_video.filter.base.BaseFilter;

/**
 * 秋天的童话: autumn amber, reds and yellows up, blue down.
 */
public class PresetFilterThree extends BaseFilter {

    public PresetFilterThree() {
        super(colorShader(""
                + "    c = vec3(c.r * 1.12 + 0.05, c.g * 0.98 + 0.03, c.b * 0.72);\n"));
    }
}
