/*
 * A RecyclerView with only the two-argument constructor used by XML inflation; it adds no
 * behaviour of its own.
 */
package com.example.library_video.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The filter list of the preview screen.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
