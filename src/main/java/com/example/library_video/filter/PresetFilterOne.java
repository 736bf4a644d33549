/*
 * Scales and warms the colour, then mix with weight 1.25 pushes it 25% away from its grey; 0.5
 * grey ends near (0.60, 0.56, 0.50).
 */
package com.example.library_video.filter;

import com.example.library_video.filter.base.BaseFilter;

/**
 * 美丽人生: warm, a little brighter and more saturated.
 */
public class PresetFilterOne extends BaseFilter {

    public PresetFilterOne() {
        super(colorShader(""
                + "    c = c * 1.06 + vec3(0.06, 0.03, -0.02);\n"
                + "    c = mix(vec3(dot(c, luma)), c, 1.25);\n"));
    }
}
