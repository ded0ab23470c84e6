/*
 * Callbacks a Recognizer reports through: recording start and end, speech detection, raw sound
 * data, power level, partial and final Recognition results, and errors. Each callback receives the
 * Recognizer that sent it.
 */
package ru.yandex.speechkit;

public interface RecognizerListener {

    void onRecordingBegin(Recognizer recognizer);

    void onSpeechDetected(Recognizer recognizer);

    void onSpeechEnds(Recognizer recognizer);

    void onRecordingDone(Recognizer recognizer);

    void onSoundDataRecorded(Recognizer recognizer, byte[] data);

    void onPowerUpdated(Recognizer recognizer, float power);

    void onPartialResults(Recognizer recognizer, Recognition recognition, boolean endOfUtt);

    void onRecognitionDone(Recognizer recognizer, Recognition recognition);

    void onError(Recognizer recognizer, Error error);
}
