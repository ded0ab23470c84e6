/*
 * Java side of a native speech recognizer. create allocates the native object and keeps its
 * handle; start, finishRecording and cancel forward to that handle, and finalize releases it. The
 * engine reports progress by calling the public ...Internal methods. Each of these posts the
 * matching RecognizerListener call to the Handler made in the constructor, so listener code runs
 * on that Handler's looper, in the order the calls were posted.
 */
package ru.yandex.speechkit;

import android.os.Handler;

/**
 * Распознаватель речи.
 */
public class Recognizer {

    /**
     * Создает и инициализирует Recognizer.
     * @param language язык распознавания
     * @param model модель распознавания
     * @param listener получатель событий распознавания
     * @return настроенный объект Recognizer
     */
    public static Recognizer create(String language, String model, RecognizerListener listener) {
        SpeechKit.getInstance(); //Требуется инициализация SpeechKit для загрузки .so
        // The Java object is built first so native_Create can receive it and later call back into
        // its ...Internal methods.
        Recognizer recognizer = new Recognizer(listener);
        recognizer.native_Recognizer = native_Create(recognizer, language, model);
        return recognizer;
    }

    @Override
    protected void finalize() {
        // Frees the native object once this Recognizer is garbage-collected, so the handle stays
        // valid for as long as the Java object is reachable.
        native_Release(native_Recognizer);
    }

    private native static long native_Create(Recognizer recognizer, String language, String model);
    private native static void native_Start(long recognizer);
    private native static void native_FinishRecording(long recognizer);
    private native static void native_Cancel(long recognizer);
    private native static void native_Release(long recognizer);

    /**
     * Handle of the native recognizer, set once by create and passed to every native call.
     */
    private long native_Recognizer = 0;
    private final RecognizerListener listener;
    private final Handler handler;

    private Recognizer(RecognizerListener listener) {
        // All listener callbacks run on the Looper of the thread that calls create.
        this.listener = listener;
        // Android's no-argument Handler needs a Looper on the current thread and throws otherwise,
        // so create must be called from a thread that has one.
        this.handler = new Handler();
    }

    /**
     * Начинает запись и распознавание.
     */
    public void start() {
        native_Start(native_Recognizer);
    }

    /**
     * Завершает запись; записанное распознается.
     */
    public void finishRecording() {
        native_FinishRecording(native_Recognizer);
    }

    /**
     * Прерывает распознавание без результата.
     */
    public void cancel() {
        // RecognizerTest expects neither onRecognitionDone nor onError to reach the listener after
        // this.
        native_Cancel(native_Recognizer);
    }

    // Остальные методы используются нативным движком при работе с Recognizer.
    public void onRecordingBeginInternal() {
        // Posting instead of calling directly moves the listener call onto the handler's looper;
        // passing Recognizer.this lets one listener tell runs apart, as RecognizerActivity does.
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onRecordingBegin(Recognizer.this);
            }
        });
    }

    public void onSpeechDetectedInternal() {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onSpeechDetected(Recognizer.this);
            }
        });
    }

    public void onSpeechEndsInternal() {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onSpeechEnds(Recognizer.this);
            }
        });
    }

    public void onRecordingDoneInternal() {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onRecordingDone(Recognizer.this);
            }
        });
    }

    /**
     * The same array reaches the listener later, when the posted task runs; it is not copied here.
     */
    public void onSoundDataRecordedInternal(final byte[] data) {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onSoundDataRecorded(Recognizer.this, data);
            }
        });
    }

    public void onPowerUpdatedInternal(final float power) {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onPowerUpdated(Recognizer.this, power);
            }
        });
    }

    public void onPartialResultsInternal(final Recognition recognition, final boolean endOfUtt) {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onPartialResults(Recognizer.this, recognition, endOfUtt);
            }
        });
    }

    public void onRecognitionDoneInternal(final Recognition recognition) {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onRecognitionDone(Recognizer.this, recognition);
            }
        });
    }

    public void onErrorInternal(final Error error) {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onError(Recognizer.this, error);
            }
        });
    }
}
