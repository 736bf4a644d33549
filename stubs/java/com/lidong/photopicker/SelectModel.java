// Stand-in for the lidong photo picker's selection mode.
package com.lidong.photopicker;

/**
 * Lacks the library's SINGLE mode.
 */
public enum SelectModel {
    MULTI
}
