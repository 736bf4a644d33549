/*
 * Builds an untitled dialog in code: a horizontal LinearLayout holds an indeterminate ProgressBar
 * and a TextView with the given text. It is centred vertically and padded by 16 dp on all sides.
 */
package com.example.library_video.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.library_video.util.DensityUtils;

/**
 * A spinner with a line of text, shown while a video is being processed.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String text) {
        super(context);
        // This has to come before setContentView below, because a window feature cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dp2px(16f);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        setContentView(layout);
    }
}
