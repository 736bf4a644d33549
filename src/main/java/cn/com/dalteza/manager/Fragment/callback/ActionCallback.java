/*
 * Callback with one method run on confirm and one on cancel.
 */
package cn.com.dalteza.manager.Fragment.callback;

public interface ActionCallback {
    void onConfirm();

    void onCancel();
}
