/*
 * Builds a ContentDialog around the inflated dialog_info_layout view, fills in its message and
 * wires its button to dismiss it; create returns it ready to show.
 */
package cn.com.dalteza.manager.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.dalteza.manager.R;
import com.example.library_video.util.AppUtils;

/**
 * 消息详情对话框：显示一段文字。The button below the text, a tap outside the card or Back closes
 * it.
 */
public class InfoDialog extends ContentDialog {

    public InfoDialog(Context context, View contentView) {
        super(context, contentView);
    }

    public static InfoDialog create(Context context, String message) {

        View view = View.inflate(context, R.layout.dialog_info_layout, null);
        final InfoDialog dialog = new InfoDialog(context, view);

        TextView info_dialog_message = (TextView) AppUtils.findView(view, R.id.info_dialog_message);
        TextView info_dialog_btn = (TextView) AppUtils.findView(view, R.id.info_dialog_btn);

        // A null message shows as empty text.
        info_dialog_message.setText(message == null ? "" : message);
        info_dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refers to the dialog created above, which is why that variable is final.
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
