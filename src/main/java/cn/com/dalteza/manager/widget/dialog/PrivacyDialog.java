/*
 * Builds a ContentDialog from dialog_privacy_layout. It sets the title and button labels,
 * assembles the explanatory text piece by piece in a SpannableTextView and binds the caller's
 * listeners. Two clickable spans in that text each hold the activity and one URL, and start
 * WebActivity when tapped.
 */
package cn.com.dalteza.manager.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.client.WebActivity;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.widget.SpannableTextView;
import com.example.library_video.util.AppUtils;

/**
 * 隐私政策对话框：标题、带《服务条款》《隐私政策》链接的说明文字，左侧拒绝按钮，右侧同意按钮。
 * The links open UrlConfig.termsUrl and UrlConfig.policyUrl in WebActivity. Each listener is bound
 * to the button whose label states it: onAccept to the accept button, onDecline to the decline one.
 */
public class PrivacyDialog extends ContentDialog {

    public PrivacyDialog(Context context, View contentView) {
        super(context, contentView);
    }

    /**
     * Takes an Activity because it supplies the string resources and is the context the link spans
     * start WebActivity from.
     */
    public static PrivacyDialog create(final Activity activity, String title, String declineText, String acceptText,
                                       View.OnClickListener onAccept, View.OnClickListener onDecline) {

        View view = View.inflate(activity, R.layout.dialog_privacy_layout, null);
        final PrivacyDialog dialog = new PrivacyDialog(activity, view);

        TextView privacy_dialog_title = (TextView) AppUtils.findView(view, R.id.privacy_dialog_title);
        SpannableTextView privacy_dialog_text = (SpannableTextView) AppUtils.findView(view, R.id.privacy_dialog_text);
        TextView privacy_dialog_decline = (TextView) AppUtils.findView(view, R.id.privacy_dialog_decline);
        TextView privacy_dialog_accept = (TextView) AppUtils.findView(view, R.id.privacy_dialog_accept);

        privacy_dialog_title.setText(title);
        // The appends run in reading order: plain text, the terms link, plain text, the policy
        // link, then plain text. Reordering them reorders the sentence.
        privacy_dialog_text.createBuilder()
                .append(activity.getString(R.string.privacy_dialog_text_1))
                .appendClickable(activity.getString(R.string.privacy_dialog_terms), new LinkSpan(activity, UrlConfig.termsUrl))
                .append(activity.getString(R.string.community_agreement_permission_2))
                .appendClickable(activity.getString(R.string.community_agreement_permission_3), new LinkSpan(activity, UrlConfig.policyUrl))
                .append(activity.getString(R.string.privacy_dialog_text_2))
                .enableLinks();

        privacy_dialog_decline.setText(declineText);
        // Neither button dismisses the dialog here; closing it is left to the given listeners.
        privacy_dialog_decline.setOnClickListener(onDecline);
        privacy_dialog_accept.setText(acceptText);
        privacy_dialog_accept.setOnClickListener(onAccept);

        return dialog;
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
            // Runs when the span is tapped, with the activity passed to create as the context.
            WebActivity.startWeb(context, url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Super applies the default link colour and underline, and the two lines after it
            // override both, so they must stay after it.
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.app_blue));
            ds.setUnderlineText(false);
        }
    }
}
