package ru.yandex.speechkit;

/**
 * Обработка событий от синтезатора речи.
 */
public interface VocalizerListener {

    /**
     * Вызывается при начале синтеза.
     * @param vocalizer текущий звуковой движок
     */
    void onSynthesisBegin(Vocalizer vocalizer);

    /**
     * Вызывается при завершении синтеза.
     * @param vocalizer текущий звуковой движок
     * @param synthesis объект с результатом синтеза
     */
    void onSynthesisDone(Vocalizer vocalizer, Synthesis synthesis);
    
    /**
     * Вызывается при начале воспроизведения.
     * @param vocalizer текущий звуковой движок
     */
    void onPlayingBegin(Vocalizer vocalizer);

    /**
     * Вызывается по завершении воспроизведения.
     * @param vocalizer текущий звуковой движок
     */
    void onPlayingDone(Vocalizer vocalizer);

    /**
     * Вызывается при ошибке синтезатора.
     * @param vocalizer текущий звуковой движок
     * @param error ошибка
     */
    void onVocalizerError(Vocalizer vocalizer, Error error);
}
