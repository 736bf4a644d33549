/*
 * Builds a title bar in code: a left text inside a horizontal container, a centred title, and on
 * the right an icon with a text laid out to its left. All text views share the settings from
 * createText. Getters hand the views to screens, which set texts, drawables, visibility and click
 * listeners. Placement relies on RelativeLayout rules: the title centres on the whole bar, and the
 * right text is positioned by reference to the icon's id.
 */
package cn.com.dalteza.manager.widget.title;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.util.DimenUtil;

/**
 * 通用标题栏：左侧返回文字、居中标题、右侧文字和右侧图标。
 * The children are built here, so a layout only declares this view as title_layout. The left text,
 * right text and right icon carry the ids the screens' click handlers switch on. The right text and
 * the right icon start hidden; screens that use them make them visible.
 */
public class TitleCommonLayout extends RelativeLayout {

    private LinearLayout title_bar_left_layout;
    private TextView title_bar_left_txt;
    private TextView title_bar_title_txt;
    private TextView title_bar_right_txt;
    private ImageView title_bar_right_icon_1;

    public TitleCommonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The 12dp padding gives the side views a larger touch area than their content, and the
        // bar is at least 48dp tall.
        int padding = DimenUtil.dpToPx(12);
        setMinimumHeight(DimenUtil.dpToPx(48));

        title_bar_left_layout = new LinearLayout(context);
        title_bar_left_layout.setOrientation(LinearLayout.HORIZONTAL);
        title_bar_left_layout.setGravity(Gravity.CENTER_VERTICAL);
        // Children as tall as their content: a MATCH_PARENT one would stretch this wrap_content bar
        // over the whole screen.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(title_bar_left_layout, leftParams);

        title_bar_left_txt = createText(context, 15);
        title_bar_left_txt.setId(R.id.title_bar_left_txt);
        // The left text starts with a default label that screens can replace through its getter.
        title_bar_left_txt.setText("返回");
        title_bar_left_txt.setPadding(padding, 0, padding, 0);
        title_bar_left_layout.addView(title_bar_left_txt,
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        title_bar_title_txt = createText(context, 18);
        // The title centres on the whole bar, not on the gap between the side views. Capping it at
        // 220dp with an end ellipsis limits how far a long title can reach towards them.
        title_bar_title_txt.setMaxWidth(DimenUtil.dpToPx(220));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title_bar_title_txt, titleParams);

        title_bar_right_icon_1 = new ImageView(context);
        // The right text's LEFT_OF rule finds the icon by this id, so the id must be set.
        title_bar_right_icon_1.setId(R.id.title_bar_right_icon_1);
        title_bar_right_icon_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        title_bar_right_icon_1.setPadding(padding, padding, padding, padding);
        title_bar_right_icon_1.setVisibility(View.GONE);
        // A 48dp square with 12dp padding leaves 24dp for the drawable. CENTER_INSIDE shrinks the
        // drawable to fit but never enlarges it.
        LayoutParams iconParams = new LayoutParams(DimenUtil.dpToPx(48), DimenUtil.dpToPx(48));
        iconParams.addRule(ALIGN_PARENT_RIGHT);
        iconParams.addRule(CENTER_VERTICAL);
        addView(title_bar_right_icon_1, iconParams);

        title_bar_right_txt = createText(context, 15);
        title_bar_right_txt.setId(R.id.title_bar_right_txt);
        title_bar_right_txt.setPadding(padding, 0, padding, 0);
        title_bar_right_txt.setVisibility(View.GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(CENTER_VERTICAL);
        // Sits left of the icon, or at the right edge while the icon is gone.
        rightParams.addRule(LEFT_OF, R.id.title_bar_right_icon_1);
        rightParams.alignWithParent = true;
        addView(title_bar_right_txt, rightParams);
    }

    /**
     * Sizes are in sp, so they follow the user's font scale. A single line with an end ellipsis
     * truncates long text rather than wrapping it.
     */
    private TextView createText(Context context, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * Returns the container that holds the left text, for screens that need the whole left area.
     */
    public View getTitle_bar_left_layout() {
        return title_bar_left_layout;
    }

    public TextView getTitle_bar_left_txt() {
        return title_bar_left_txt;
    }

    public TextView getTitle_bar_title_txt() {
        return title_bar_title_txt;
    }

    public TextView getTitle_bar_right_txt() {
        return title_bar_right_txt;
    }

    public ImageView getTitle_bar_right_icon_1() {
        return title_bar_right_icon_1;
    }
}
