package cn.com.dalteza.manager.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.dalteza.manager.client.WebActivity;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.widget.SpannableTextView;
import cn.com.dalteza.manager.util.DimenUtil;

/**
 * 隐私政策对话框：标题、带《服务条款》《隐私政策》链接的说明文字，左侧拒绝按钮，右侧同意按钮。
 * The links open UrlConfig.termsUrl and UrlConfig.policyUrl in WebActivity. Each listener is bound
 * to the button whose label states it: onAccept to the accept button, onDecline to the decline one.
 */
public class PrivacyDialog extends ContentDialog {

    private static final int COLOR_LINK = Color.parseColor("#2F7CF6");

    public PrivacyDialog(Context context, View contentView) {
        super(context, contentView);
    }

    public static PrivacyDialog create(final Activity activity, String title, String declineText, String acceptText,
                                       View.OnClickListener onAccept, View.OnClickListener onDecline) {
        FrameLayout root = new FrameLayout(activity);
        LinearLayout card = addCard(root, 0);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(DimenUtil.dpToPx(16), DimenUtil.dpToPx(20), DimenUtil.dpToPx(16), DimenUtil.dpToPx(12));
        card.addView(titleView);

        SpannableTextView textView = new SpannableTextView(activity);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setLineSpacing(DimenUtil.dpToPx(4), 1f);
        textView.setPadding(DimenUtil.dpToPx(20), 0, DimenUtil.dpToPx(20), DimenUtil.dpToPx(16));
        textView.createBuilder()
                .append("感谢您使用Demo！我们非常重视您的个人信息和隐私保护。在使用我们的服务前，请您仔细阅读并充分理解")
                .appendClickable("《服务条款》", new LinkSpan(activity, UrlConfig.termsUrl))
                .append("和")
                .appendClickable("《隐私政策》", new LinkSpan(activity, UrlConfig.policyUrl))
                .append("的全部内容。我们将按照上述条款收集、使用和保护您的个人信息。点击“同意”即表示您已阅读并同意上述条款。")
                .enableLinks();
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);
        card.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(activity);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        card.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        card.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(48)));

        TextView declineButton = createButton(activity, declineText, Color.parseColor("#999999"));
        declineButton.setOnClickListener(onDecline);
        buttons.addView(declineButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        View buttonLine = new View(activity);
        buttonLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
        buttons.addView(buttonLine, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView acceptButton = createButton(activity, acceptText, COLOR_LINK);
        acceptButton.setOnClickListener(onAccept);
        buttons.addView(acceptButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        return new PrivacyDialog(activity, root);
    }

    private static TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /**
     * Opens its page in WebActivity and draws the link in the accent colour.
     */
    private static class LinkSpan extends ClickableSpan {
        private final Context context;
        private final String url;

        LinkSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            WebActivity.startWeb(context, url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(COLOR_LINK);
            ds.setUnderlineText(false);
        }
    }
}
