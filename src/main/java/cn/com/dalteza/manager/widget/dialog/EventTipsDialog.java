/*
 * Builds a tip dialog from one layout that has a title, a message and two buttons. create and
 * createWithLeftButton both inflate the layout, fill in the texts and wire the right button to the
 * caller's listener or to dismiss; they differ in how the left button is set up. The caller shows
 * the returned dialog.
 */
package cn.com.dalteza.manager.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.dalteza.manager.R;
import com.example.library_video.util.AppUtils;

public class EventTipsDialog extends ContentDialog {

    public EventTipsDialog(Context context, View contentView) {
        super(context, contentView);
    }

    /**
     * A null or empty tip hides the title, an empty message shows blank text, and an empty confirm
     * uses the R.string.see text. A given onClickListener replaces dismissal, so the right button
     * closes the dialog only if that listener does. The left button keeps its layout text and only
     * dismisses.
     */
    public static EventTipsDialog create(Context context, String tip, String message, String confirm, View.OnClickListener onClickListener) {

        View view = View.inflate(context, R.layout.dialog_event_tips_layout, null);
        final EventTipsDialog dialog = new EventTipsDialog(context, view);

        TextView tip_dialog_title = (TextView) AppUtils.findView(view, R.id.tip_dialog_title);
        TextView tip_dialog_tips = (TextView) AppUtils.findView(view, R.id.tip_dialog_tips);
        TextView tip_dialog_btn1 = (TextView) AppUtils.findView(view, R.id.tip_dialog_btn);
        TextView tip_dialog_btn2 = (TextView) AppUtils.findView(view, R.id.tip_dialog_btn2);

        if (!TextUtils.isEmpty(tip)) {
            tip_dialog_title.setText(tip);
            tip_dialog_title.setVisibility(View.VISIBLE);
        } else {
            tip_dialog_title.setText("");
            tip_dialog_title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            tip_dialog_tips.setText(message);
        } else {
            tip_dialog_tips.setText("");
        }

        if (!TextUtils.isEmpty(confirm)) {
            tip_dialog_btn2.setText(confirm);
        } else {
            tip_dialog_btn2.setText(context.getString(R.string.see));
        }

        if (onClickListener != null) {
            tip_dialog_btn2.setOnClickListener(onClickListener);
        } else {
            tip_dialog_btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        tip_dialog_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Same as create, but the left button text can be set. With empty text, the left button and
     * its divider line are hidden. The left button dismisses and then runs leftListener, if any.
     */
    public static EventTipsDialog createWithLeftButton(Context context, String tip, String message, String confirm, View.OnClickListener onClickListener, String leftButtonText, final View.OnClickListener leftListener) {

        View view = View.inflate(context, R.layout.dialog_event_tips_layout, null);
        final EventTipsDialog dialog = new EventTipsDialog(context, view);

        // All four ids must exist in the layout, because their texts and listeners are set without
        // null checks.
        TextView tip_dialog_title = view.findViewById(R.id.tip_dialog_title);
        TextView tip_dialog_tips = view.findViewById(R.id.tip_dialog_tips);
        TextView tip_dialog_btn1 = view.findViewById(R.id.tip_dialog_btn);
        TextView tip_dialog_btn2 = view.findViewById(R.id.tip_dialog_btn2);

        if (!TextUtils.isEmpty(tip)) {
            tip_dialog_title.setText(tip);
            tip_dialog_title.setVisibility(View.VISIBLE);
        } else {
            tip_dialog_title.setText("");
            tip_dialog_title.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            tip_dialog_tips.setText(message);
        } else {
            tip_dialog_tips.setText("");
        }

        if (!TextUtils.isEmpty(confirm)) {
            tip_dialog_btn2.setText(confirm);
        } else {
            // The default label here is a fixed string, not the resource that create uses.
            tip_dialog_btn2.setText("查看");
        }

        if (!TextUtils.isEmpty(leftButtonText)) {
            tip_dialog_btn1.setText(leftButtonText);
        } else {
            // The divider is looked up only here and may be absent from the layout, hence the null
            // check.
            tip_dialog_btn1.setVisibility(View.GONE);
            View viewById = view.findViewById(R.id.tip_dialog_bottom_line);
            if (viewById != null) {
                viewById.setVisibility(View.GONE);
            }
        }

        if (onClickListener != null) {
            tip_dialog_btn2.setOnClickListener(onClickListener);
        } else {
            tip_dialog_btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        tip_dialog_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before leftListener, so the listener runs after the dismiss call
                // has been made.
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });

        return dialog;
    }
}
