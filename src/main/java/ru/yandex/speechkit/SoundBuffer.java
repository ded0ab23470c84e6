package ru.yandex.speechkit;

/**
 * Буфер аудиоданных.
 */
public class SoundBuffer {

    /**
     * The array is kept as passed, without a copy. Changes made through getData or by the caller
     * are seen by both.
     */
    private byte[] data;
    private SoundInfo soundInfo;

    /**
     * Создает объект на основании переданных аудиоданных и информации о них.
     * @param data аудиоданные
     * @param soundInfo информация об аудиоданных
     */
    public SoundBuffer(byte[] data, SoundInfo soundInfo) {
        this.data = data;
        this.soundInfo = soundInfo;
    }

    /**
     * Возвращает аудиоданные.
     * @return аудиоданные
     */
    public byte[] getData() {
        // Returns the stored array itself, not a copy.
        return this.data;
    }

    /**
     * Возвращает информацию об аудиоданных.
     * @return информация об аудиоданных
     */
    public SoundInfo getSoundInfo() {
        return this.soundInfo;
    }

    /**
     * Задает информацию об аудиоданных.
     * @param soundInfo информация об аудиоданных
     */
    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
    } 
}
