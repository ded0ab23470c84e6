/*
 * Part of the speech engine stand-in: one recognition, as the native engine runs it. It records
 * through the library's own SoundRecorderHelper, finds speech and its end by the loudness of the
 * samples, and hands the recording to pocketsphinx.
 */
package enginestub;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.Recognition;

final class RecognitionSession {
    interface Events {
        void recordingBegin();

        void soundData(byte[] data);

        void power(float power);

        void speechDetected();

        void speechEnds();

        void recordingDone();

        void partialResults(Recognition recognition, boolean endOfUtterance);

        void recognitionDone(Recognition recognition);

        void error(Error error);
    }

    static final int BUFFER_MS = 100;
    /** RMS of a buffer that counts as speech (about -30 dBFS). */
    private static final double LOUD_RMS = 1000;
    private static final int SPEECH_END_SILENCE_MS = 700;
    private static final int NO_SPEECH_TIMEOUT_MS = 5000;
    private static final int MAX_RECORDING_MS = 20000;

    private final String language;
    private final Events events;
    private final ByteArrayOutputStream recording = new ByteArrayOutputStream();
    private long handle;
    private Object recorder;
    private volatile boolean canceled;
    private boolean speechDetected;
    private volatile boolean stopping;
    private int recordedMs;
    private int silenceMs;

    RecognitionSession(String language, Events events) {
        this.language = language;
        this.events = events;
    }

    void start(Context context) {
        if (context == null) {
            events.error(new Error(Error.ERROR_OTHER, "SpeechKit is not configured"));
            return;
        }
        if (!Speech.hasLocalModel(language)) {
            events.error(new Error(Error.ERROR_NOT_AVAILABLE, "No recognition model for language " + language));
            return;
        }
        handle = Engine.register(this);
        recorder = Engine.create("internal.SoundRecorderHelper", from(Context.class, context),
                from(String.class, "general"), from(int.class, Speech.RECOGNITION_SAMPLE_RATE),
                from(int.class, BUFFER_MS), from(long.class, handle));
        Engine.call(recorder, "start");
    }

    /** Stops recording; what was recorded is recognized. */
    void finishRecording() {
        stopRecorder();
    }

    /** Stops recording and reports nothing more. */
    void cancel() {
        canceled = true;
        stopRecorder();
    }

    private void stopRecorder() {
        stopping = true;
        if (recorder != null) {
            Engine.call(recorder, "stop");
        }
    }

    static RecognitionSession of(long recorderHandle) {
        return Engine.get(recorderHandle);
    }

    void onRecorderStarted() {
        if (!canceled) {
            events.recordingBegin();
        }
    }

    void onSoundBuffer(byte[] data) {
        if (canceled || stopping) {
            return;
        }
        recording.write(data, 0, data.length);
        double rms = rms(data);
        events.soundData(data);
        events.power(power(rms));

        int ms = data.length * 1000 / (2 * Speech.RECOGNITION_SAMPLE_RATE);
        recordedMs += ms;
        if (rms >= LOUD_RMS) {
            silenceMs = 0;
            if (!speechDetected) {
                speechDetected = true;
                events.speechDetected();
            }
        } else {
            silenceMs += ms;
        }
        if (speechDetected && silenceMs >= SPEECH_END_SILENCE_MS) {
            events.speechEnds();
            stopRecorder();
        } else if (!speechDetected && recordedMs >= NO_SPEECH_TIMEOUT_MS || recordedMs >= MAX_RECORDING_MS) {
            stopRecorder();
        }
    }

    /** Runs on the recorder's thread once it has stopped: recognizes the recording. */
    void onRecorderStopped() {
        if (canceled) {
            return;
        }
        events.recordingDone();
        if (!speechDetected) {
            events.error(Error.fromCode(Error.ERROR_NO_SPEECH));
            return;
        }
        Recognition recognition;
        try {
            recognition = Speech.recognize(recording.toByteArray());
        } catch (IOException e) {
            events.error(new Error(Error.ERROR_OTHER, e.getMessage()));
            return;
        }
        if (canceled) {
            return;
        }
        if (recognition == null) {
            events.error(new Error(Error.ERROR_OTHER, "Nothing was recognized"));
            return;
        }
        events.partialResults(recognition, true);
        events.recognitionDone(recognition);
    }

    void onRecorderError(String message) {
        if (!canceled) {
            events.error(new Error(Error.ERROR_MICROPHONE, "Microphone error: " + message));
        }
    }

    void onRecorderReleased() {
        Engine.release(handle);
    }

    private static double rms(byte[] data) {
        double sum = 0;
        int samples = data.length / 2;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        return samples == 0 ? 0 : Math.sqrt(sum / samples);
    }

    /** Loudness from -60 dBFS (0) to 0 dBFS (1). */
    private static float power(double rms) {
        if (rms < 1) {
            return 0f;
        }
        double db = 20 * Math.log10(rms / 32768);
        return (float) Math.max(0, Math.min(1, (db + 60) / 60));
    }
}
