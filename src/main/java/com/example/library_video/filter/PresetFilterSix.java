/*
 * Moves each colour 85% toward a brown made from its luma; white becomes about (1.0, 0.78, 0.52).
 */
package com.example.library_video.filter;

import com.example.library_video.filter.base.BaseFilter;

/**
 * 浓情巧克力: chocolate brown sepia.
 */
public class PresetFilterSix extends BaseFilter {

    public PresetFilterSix() {
        super(colorShader(""
                + "    float l = dot(c, luma);\n"
                + "    c = mix(c, vec3(l * 1.07, l * 0.74, l * 0.43), 0.85);\n"));
    }
}
