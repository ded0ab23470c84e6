/*
 * Callbacks for SpeechKitVinsModule events. Each is called on the thread of the Handler that
 * module built at construction and receives the module that raised it.
 */
package ru.yandex.speechkit;

public interface SpeechKitVinsModuleListener {
    void onStartRecording(SpeechKitVinsModule module);
    void onFinishRecording(SpeechKitVinsModule module);

    /**
     * Вызывается на каждый записанный кусок аудио потока распознавания.
     */
    void onRecordSoundData(SpeechKitVinsModule module, byte[] bytes);
    
    void onUpdatePower(SpeechKitVinsModule module, float power);

    /**
     * endOfUtt is the endOfUtterance flag passed along with the partial results.
     */
    void onPartialResults(SpeechKitVinsModule module, Recognition result, boolean endOfUtt);

    void willStartPlaying(SpeechKitVinsModule module);
    void onSynthesisDone(SpeechKitVinsModule module);
    void onStartPlaying(SpeechKitVinsModule module);
    void onFinishPlaying(SpeechKitVinsModule module);

    void onError(SpeechKitVinsModule module, Error error);
}
