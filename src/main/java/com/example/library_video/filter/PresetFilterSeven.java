/*
 * Grey from luma, stretched by 1.3 about 0.5: luma 0.2 becomes 0.11, 0.9 clamps to 1.
 */
package com.example.library_video.filter;

import com.example.library_video.filter.base.BaseFilter;

/**
 * 黑白森林: black and white with more contrast.
 */
public class PresetFilterSeven extends BaseFilter {

    public PresetFilterSeven() {
        super(colorShader(""
                + "    c = vec3((dot(c, luma) - 0.5) * 1.3 + 0.5);\n"));
    }
}
