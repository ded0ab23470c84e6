/*
 * Implements RecognizerListener with nine empty callbacks, covering recording, speech detection,
 * audio data, power levels, partial and final results, and errors.
 */
package ru.yandex.speechkit.gui.callback;

import ru.yandex.speechkit.Recognition;
import ru.yandex.speechkit.Recognizer;
import ru.yandex.speechkit.RecognizerListener;

/**
 * Пустая реализация RecognizerListener
 * */
public class DefaultRecognizerListener implements RecognizerListener {

    /**
     * Every callback does nothing. A subclass overrides only the events it needs; recorded bytes,
     * power values and results are dropped here.
     */
    public DefaultRecognizerListener() {
    }

    /**
     * Overrides need not call super, since every body here is empty.
     */
    @Override
    public void onRecordingBegin(Recognizer recognizer) {
    }

    @Override
    public void onSpeechDetected(Recognizer recognizer) {

    }

    @Override
    public void onSpeechEnds(Recognizer recognizer) {

    }

    @Override
    public void onRecordingDone(Recognizer recognizer) {

    }

    @Override
    public void onSoundDataRecorded(Recognizer recognizer, byte[] data) {

    }

    @Override
    public void onPowerUpdated(Recognizer recognizer, float power) {

    }

    /**
     * The endOfUtt flag is ignored here along with the partial recognition.
     */
    @Override
    public void onPartialResults(Recognizer recognizer, Recognition recognition, boolean endOfUtt) {

    }

    @Override
    public void onRecognitionDone(Recognizer recognizer, Recognition recognition) {

    }

    /**
     * The parameter type is written in full because a plain Error here would mean java.lang.Error.
     */
    @Override
    public void onError(Recognizer recognizer, ru.yandex.speechkit.Error error) {

    }
}
