/*
 * A plain mutable holder that CommonDialog reads when it builds and shows; nothing is validated.
 * Changes made after the dialog's onCreate do not reach views already built, but the cancel flags
 * are read again on each showDialog.
 */
package com.obdavex.dialog;

import android.content.DialogInterface;

/**
 * CommonDialog 的配置。颜色和图片都是资源 id；0 表示用默认值。
 * A forced dialog offers no close control, so only its button leads on; a dialog that is not
 * forced shows a close control in its corner.
 */
public class DialogConfig {

    /**
     * A null or empty title leaves the title out entirely, and the same holds for message.
     */
    private String title;
    private int titleColor;
    private String message;
    private int messageColor;
    private int dividerColor;
    /**
     * A drawable resource id; 0 means no icon view is added, not a default icon.
     */
    private int icon;
    /**
     * False by default, so a close mark is shown. forced does not affect cancelable, so the back
     * key can still cancel a forced dialog unless cancelable is also false.
     */
    private boolean forced = false;
    private boolean cancelable = true;
    /**
     * showDialog applies only true; false leaves the window's setting as it was.
     */
    private boolean canceledOnTouchOutside = false;
    /**
     * Null means no button is built, though the hidden ProgressBar is still added.
     */
    private ButtonConfig positiveButton;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageColor() {
        return messageColor;
    }

    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public ButtonConfig getPositiveButton() {
        return positiveButton;
    }

    public void setPositiveButton(ButtonConfig positiveButton) {
        this.positiveButton = positiveButton;
    }

    /**
     * 按钮配置：文字、文字颜色、背景资源和点击回调。The click does not close the dialog; the
     * listener decides.
     */
    public static class ButtonConfig {

        /**
         * Null or empty gives a button with no text.
         */
        private String text;
        /**
         * A colour resource id; 0 gives white text.
         */
        private int textColor;
        /**
         * A drawable resource id; 0 gives a fixed solid background colour instead.
         */
        private int backgroundResource;
        /**
         * Receives the dialog and BUTTON_POSITIVE; when it is null, a click does nothing.
         */
        private DialogInterface.OnClickListener onClickListener;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public int getBackgroundResource() {
            return backgroundResource;
        }

        public void setBackgroundResource(int backgroundResource) {
            this.backgroundResource = backgroundResource;
        }

        public DialogInterface.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
