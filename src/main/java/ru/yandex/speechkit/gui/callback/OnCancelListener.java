/*
 * Callback for a cancel. BaseFragment passes true when its cancel button is clicked.
 */
package ru.yandex.speechkit.gui.callback;

public interface OnCancelListener {
    public void onCancel(boolean byUser);
}
