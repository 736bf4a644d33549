package cn.com.dalteza.manager.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.dalteza.manager.util.DimenUtil;

/**
 * 消息详情对话框：显示一段文字。The button below the text, a tap outside the card or Back closes
 * it.
 */
public class InfoDialog extends ContentDialog {

    public InfoDialog(Context context, View contentView) {
        super(context, contentView);
    }

    public static InfoDialog create(Context context, String message) {
        FrameLayout root = new FrameLayout(context);
        LinearLayout card = addCard(root, 64);

        TextView messageView = new TextView(context);
        messageView.setText(message == null ? "" : message);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setLineSpacing(DimenUtil.dpToPx(4), 1f);
        messageView.setPadding(DimenUtil.dpToPx(20), DimenUtil.dpToPx(20), DimenUtil.dpToPx(20), DimenUtil.dpToPx(20));
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(messageView);
        card.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        card.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        TextView closeButton = new TextView(context);
        closeButton.setText("知道了");
        closeButton.setTextColor(Color.parseColor("#2F7CF6"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        closeButton.setGravity(Gravity.CENTER);
        card.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(48)));

        final InfoDialog dialog = new InfoDialog(context, root);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
