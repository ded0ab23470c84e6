package ru.yandex.speechkit;

/**
 * Синтез.
 */
public class Synthesis {

    /**
     * Holds the buffer as passed, without a copy.
     */
    private SoundBuffer audio;

    /**
     * Создает объект на основании переданных аудиоданных.
     * @param audio синтезированные аудиоданные
     */
    public Synthesis(SoundBuffer audio) {
        this.audio = audio;
    }

    /**
     * Возвращает буфер со звуковыми данными.
     * @return аудиоданные синтеза
     */
    public SoundBuffer getAudio() {
        return this.audio;
    }
}
