package ru.yandex.speechkit.gui.callback;

/**
 * Колбек на повтор распознавания
 * */
public interface OnRepeatRecognitionListener {
    /**
     * ErrorFragment calls this from both its retry button and icon.
     */
    public void onRepeatRecognition();
}
