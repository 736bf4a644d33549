/*
 * Moves each colour 70% toward a pink-shifted copy; black becomes (0.084, 0.021, 0.049).
 */
package com.example.library_video.filter;

import com.example.library_video.filter.base.BaseFilter;

/**
 * 怦然心动: a soft rose tint.
 */
public class PresetFilterTwo extends BaseFilter {

    public PresetFilterTwo() {
        super(colorShader(""
                + "    c = mix(c, c * vec3(1.0, 0.84, 0.9) + vec3(0.12, 0.03, 0.07), 0.7);\n"));
    }
}
