/*
 * Turns a DialogConfig into a dialog whose whole view is built in code during onCreate, so button
 * and progressBar stay null until the dialog is first shown. Instances come only from create,
 * which substitutes a default DialogConfig for null. showDialog copies the config's cancel flags
 * to the dialog just before show. The card is a vertical stack inside a padded FrameLayout, which
 * also carries the close mark.
 */
package com.obdavex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 通用提示对话框：图标、标题、内容、分隔线和一个按钮，按 DialogConfig 构建。
 * setLoading(true) shows a progress indicator in place of the button, so the button cannot run
 * twice while its work is going on; setLoading(false) brings the button back.
 */
public class CommonDialog extends Dialog {

    private final DialogConfig config;
    private TextView button;
    private ProgressBar progressBar;

    /**
     * Private so that every dialog goes through create and always has a non-null config.
     */
    private CommonDialog(Activity activity, DialogConfig config) {
        super(activity);
        this.config = config;
        // Recorded so that showDialog can check whether the activity is finishing.
        setOwnerActivity(activity);
        // Has to come before setContentView in onCreate, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static CommonDialog create(Activity activity, DialogConfig config) {
        return new CommonDialog(activity, config != null ? config : new DialogConfig());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContent(getContext()));
        Window window = getWindow();
        if (window != null) {
            // The transparent window leaves the rounded white card as the only visible background.
            // Full width plus the root's 32 dp side padding gives the card its side margins.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shows the dialog with the cancel settings of its config; a finishing activity gets no dialog.
     */
    public void showDialog() {
        Activity activity = getOwnerActivity();
        // A null owner does not block the dialog; only a finishing one does.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        setCancelable(config.isCancelable());
        // Only true is copied; false leaves whatever the dialog already had, so an earlier true is
        // not undone.
        if (config.isCanceledOnTouchOutside()) {
            setCanceledOnTouchOutside(true);
        }
        show();
    }

    /**
     * Before onCreate both views are null and nothing changes; without a positive button, only the
     * spinner toggles.
     */
    public void setLoading(boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (button != null) {
            button.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    private View buildContent(Context context) {
        FrameLayout root = new FrameLayout(context);
        root.setPadding(dp(context, 32), 0, dp(context, 32), 0);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(Color.WHITE);
        cardBackground.setCornerRadius(dp(context, 8));
        card.setBackground(cardBackground);
        card.setPadding(dp(context, 20), dp(context, 20), dp(context, 20), dp(context, 20));
        root.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // An icon id of 0 adds no image at all.
        if (config.getIcon() != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(config.getIcon());
            icon.setAdjustViewBounds(true);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.bottomMargin = dp(context, 12);
            card.addView(icon, iconParams);
        }

        // A null or empty title or message leaves that view out, but the divider is added
        // regardless.
        if (!TextUtils.isEmpty(config.getTitle())) {
            TextView title = new TextView(context);
            title.setText(config.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(color(context, config.getTitleColor(), Color.BLACK));
            card.addView(title);
        }

        if (!TextUtils.isEmpty(config.getMessage())) {
            TextView message = new TextView(context);
            message.setText(config.getMessage());
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            message.setTextColor(color(context, config.getMessageColor(), Color.DKGRAY));
            message.setPadding(0, dp(context, 12), 0, dp(context, 12));
            // The message sits in a ScrollView so a long text can scroll instead of stretching the
            // card.
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(message);
            card.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        View divider = new View(context);
        divider.setBackgroundColor(color(context, config.getDividerColor(), Color.LTGRAY));
        // Height 1 is in raw pixels, not dp, so the divider is one physical pixel thick.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerParams.bottomMargin = dp(context, 16);
        card.addView(divider, dividerParams);

        // Final so the click listener below can capture it.
        final DialogConfig.ButtonConfig buttonConfig = config.getPositiveButton();
        if (buttonConfig != null) {
            button = new TextView(context);
            button.setText(buttonConfig.getText());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(color(context, buttonConfig.getTextColor(), Color.WHITE));
            if (buttonConfig.getBackgroundResource() != 0) {
                button.setBackgroundResource(buttonConfig.getBackgroundResource());
            } else {
                button.setBackgroundColor(Color.parseColor("#2F7CF6"));
            }
            // The click passes the dialog and BUTTON_POSITIVE to the configured listener and never
            // dismisses the dialog by itself.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonConfig.getOnClickListener() != null) {
                        buttonConfig.getOnClickListener().onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            card.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(context, 44)));
        }

        // Created even without a button, so setLoading always has a spinner to show; it takes the
        // same 44 dp height as the button.
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        card.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 44), dp(context, 44)));

        // Added to root after the card, so it draws above the card's top-right corner. It calls
        // dismiss rather than cancel, so a cancel listener is not notified.
        if (!config.isForced()) {
            TextView close = new TextView(context);
            close.setText("×");
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            close.setTextColor(Color.GRAY);
            close.setGravity(Gravity.CENTER);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            root.addView(close, new FrameLayout.LayoutParams(dp(context, 44), dp(context, 44),
                    Gravity.TOP | Gravity.RIGHT));
        }
        return root;
    }

    private static int color(Context context, int colorRes, int fallback) {
        // A value of 0 picks the fallback colour; any other value is treated as a colour resource
        // id.
        return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : fallback;
    }

    private static int dp(Context context, int value) {
        // Rounds to the nearest pixel: at density 2.625, 44 dp is 115.5 + 0.5 = 116 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
