package ru.yandex.speechkit;

/**
 * Holds one phoneme marker of synthesized audio. Values are set only by the constructor, and the
 * class has no setters.
 */
public class Marker {
    private String ttsPhoneme;
    private String ipaPhoneme;
    private int viseme;
    private int duration;
    /**
     * Offset counted in bytes of the audio stream, not in samples or milliseconds.
     */
    private int positionInBytesStream;

    public Marker(String ttsPhoneme, String ipaPhoneme, int viseme, int duration, int positionInBytesStream) {
        this.ttsPhoneme = ttsPhoneme;
        this.ipaPhoneme = ipaPhoneme;
        this.viseme = viseme;
        this.duration = duration;
        this.positionInBytesStream = positionInBytesStream;
    }

    /**
     * Строковое представление фонемы для TTS
     */
    public String getTtsPhoneme() {
        return ttsPhoneme;
    }

    /**
     * Строковое представление фонемы в кодировке IPA
     */
    public String getIPAPhoneme() {
        return ipaPhoneme;
    }

    /**
     * Номер визема.
     */
    public int getViseme() {
        return viseme;
    }

    /**
     * Длительность
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Номер байта в аудиопотоке, где обнаружилась фонема
     */
    public int getPositionInBytesStream() {
        return positionInBytesStream;
    }
}
