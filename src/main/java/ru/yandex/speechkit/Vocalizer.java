/*
 * Wraps a native speech-synthesis handle. The factory creates the Java object first, then stores
 * the handle returned by native_Create, which also receives the object so the engine can call the
 * *Internal methods back. start, cancel and play only forward the handle. Every callback is posted
 * to a Handler made in the constructor, so listener methods run on the Looper thread that called
 * the factory. Finalization releases the handle.
 */
package ru.yandex.speechkit;

import android.os.Handler;

/**
 * Синтезатор речи.
 */
public class Vocalizer {

    /**
     * Voice names for the voice argument of createVocalizer. The three-argument factory uses JANE.
     */
    public static abstract class Voice {
        public static final String OMAZH = "omazh";
        public static final String ERMIL = "ermil";
        public static final String JANE = "jane";
        public static final String ZAHAR = "zahar";
        public static final String ALYSS = "alyss";
    }

    /**
     * Языки синтеза.
     */
    public static abstract class Language {
        /**
         * Two-letter language codes, unlike the four region-qualified tags checked in
         * RecognizerHelper.
         */
        public static final String RUSSIAN = "ru";
        public static final String ENGLISH = "en";
        public static final String TURKISH = "tr";
        public static final String UKRAINIAN = "uk";
    }


    /**
     * Создает и инициализирует Vocalizer.
     * @param language {@link ru.yandex.speechkit.Vocalizer.Language}
     * @param text текст для озвучивания
     * @param autoPlay синтезировать и проиграть данные или синтезировать и отдать данные для обработки
     * @return настроенный объект Vocalizer
     */
    public static Vocalizer createVocalizer(String language,
            String text, boolean autoPlay) {
        // Falls back to the JANE voice and an empty config directory.
        return createVocalizerInternal(language, text, autoPlay, Voice.JANE, "");
    }

    /**
     * Создает и инициализирует Vocalizer.
     *
     * @param language {@link ru.yandex.speechkit.Vocalizer.Language}
     * @param text текст для озвучивания
     * @param autoPlay синтезировать и проиграть данные или синтезировать и отдать данные для обработки
     * @param voice {@link ru.yandex.speechkit.Vocalizer.Voice}
     * @return настроенный объект Vocalizer
     */
    public static Vocalizer createVocalizer(String language,
            String text, boolean autoPlay, String voice) {
        return createVocalizerInternal(language, text, autoPlay, voice, "");
    }

    private static Vocalizer createVocalizerInternal(String language,
            String text, boolean autoPlay, String voice, String configDir) {
        SpeechKit.getInstance(); //Требуется инициализация SpeechKit для загрузки .so
        Vocalizer vocalizer = new Vocalizer();
        // The handle stays 0 until native_Create returns, so native callbacks can reach this
        // object before the field is set.
        vocalizer.native_Vocalizer = native_Create(vocalizer, language, text, autoPlay, voice, configDir);
        return vocalizer;
    }

    @Override
    protected void finalize() {
        // The native handle is freed only when the garbage collector finalizes this object.
        native_Release(native_Vocalizer);
    }

    private native static long native_Create(Vocalizer vocalizer,
                                             String language,
                                             String text,
                                             boolean autoPlay,
                                             String voice,
                                             String configDir);
    private native static void native_Start(long vocalizer);
    private native static void native_Cancel(long vocalizer);
    private native static void native_Play(long vocalizer);
    private native static void native_Release(long vocalizer);

    /**
     * Opaque native pointer passed to every native_ call. It is 0 until createVocalizerInternal
     * sets it.
     */
    private long native_Vocalizer = 0;
    private VocalizerListener listener = null;
    private Handler handler = null;

    private Vocalizer() {
        // The no-argument Handler binds to the calling thread's Looper, so the factory must run on
        // a thread that has one, or construction throws.
        handler = new Handler();
    }

    /**
     * The listener is read when each posted callback runs, not when it is posted. A listener set
     * after start still gets events that are already queued.
     */
    public void setListener(VocalizerListener listener) {
        this.listener = listener;
    }

    /**
     * Запускает синтез речи.
     */
    public void start() {
        native_Start(native_Vocalizer);
    }

    /**
     * Прерывает синтез речи.
     */
    public void cancel() {
        native_Cancel(native_Vocalizer);
    }

    /**
     * Проигрывает сгенерированное аудио.
     */
    public void play() {
        native_Play(native_Vocalizer);
    }

    /**
     * Carries the Vocalizer into each posted callback. Inside the anonymous subclasses, the name
     * vocalizer refers to this field.
     */
    private abstract class MyRunnable implements Runnable {

        protected Vocalizer vocalizer;

        public MyRunnable(Vocalizer vocalizer) {
            this.vocalizer = vocalizer;
        }
    }


    // Остальные методы используются нативным движком при работе с Vocalizer.
    public void onSynthesisBeginInternal() {
        // Posting moves delivery onto the Handler's thread. If the listener is null when the
        // runnable runs, the event is dropped.
        handler.post(new MyRunnable(this) {
            @Override public void run() {
                if (listener != null)
                    listener.onSynthesisBegin(vocalizer);
            }
        });
    }

    public void onSynthesisDoneInternal(final Synthesis synthesis) {
        // The synthesis is captured as final so the posted runnable can hand it to the listener
        // later.
        handler.post(new MyRunnable(this) {
            @Override public void run() {
                if (listener != null)
                    listener.onSynthesisDone(vocalizer, synthesis);
            }
        });
    }

    public void onPlayingBeginInternal() {
        handler.post(new MyRunnable(this) {
            @Override public void run() {
                if (listener != null)
                    listener.onPlayingBegin(vocalizer);
            }
        });
    }

    public void onPlayingDoneInternal() {
        handler.post(new MyRunnable(this) {
            @Override public void run() {
                if (listener != null)
                    listener.onPlayingDone(vocalizer);
            }
        });
    }

    public void onVocalizerErrorInternal(final Error error) {
        // The error is captured for delayed delivery, and like every other event it is dropped
        // when no listener is set by then.
        handler.post(new MyRunnable(this) {
            @Override public void run() {
                if (listener != null)
                    listener.onVocalizerError(vocalizer, error);
            }
        });
    }
}
