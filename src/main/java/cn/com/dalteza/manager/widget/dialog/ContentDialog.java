/*
 * Base dialog that shows a given view full screen with the loadingAlertDialog style. The
 * constructor makes a tap on the content view dismiss the dialog. It also marks the first child
 * clickable, so taps on that child are consumed and do not reach the outer view.
 * setCanceledOnTouchOutside adds or removes that same listener, and subclasses build their view
 * and pass it in.
 */
package cn.com.dalteza.manager.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.com.dalteza.manager.R;

/**
 * 使用自定义布局的全屏对话框
 */

public class ContentDialog extends Dialog {

    private View contentView;

    public ContentDialog(Context context, View contentView) {
        super(context, R.style.loadingAlertDialog);
        this.contentView = contentView;

        // Skipped when the view is already clickable, so a view that handles its own taps keeps
        // that handling.
        if (!this.contentView.isClickable()) {
            this.contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            if (this.contentView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) this.contentView;
                if (viewGroup.getChildCount() > 0)
                    viewGroup.getChildAt(0).setClickable(true);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Zero padding and MATCH_PARENT size make the content fill the whole window instead of the
        // default dialog size.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setContentView(contentView);
    }



    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // Works on taps on the content view instead of Dialog's outside-touch handling, and does
        // not call super, so the standard flag is left as it was.
        if (contentView != null) {
            if (!cancel)
                contentView.setOnClickListener(null);

            else
                contentView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        }

    }
}
