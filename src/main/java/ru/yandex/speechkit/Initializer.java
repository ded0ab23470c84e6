/*
 * Answers through a native query whether SpeechKit has initialized the engine; the class has only
 * static members and cannot be instantiated.
 */
package ru.yandex.speechkit;

/**
 * Состояние инициализации движка.
 */
public final class Initializer {

    private Initializer() {
    }

    private static native boolean native_isInitializationCompleted();

    /**
     * True once SpeechKit.configure has initialized the engine.
     */
    public static boolean isInitializationCompleted() {
        // Loads the native library through SpeechKit's static initializer, as Vocalizer does.
        SpeechKit.getInstance();
        return native_isInitializationCompleted();
    }
}
