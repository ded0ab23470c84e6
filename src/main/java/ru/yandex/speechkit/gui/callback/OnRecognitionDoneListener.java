/*
 * Callback that receives a recognition result as a single string.
 */
package ru.yandex.speechkit.gui.callback;

public interface OnRecognitionDoneListener {
    public void onRecognitionDone(String result);

}
