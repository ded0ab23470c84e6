/*
 * Captures microphone audio on a dedicated thread and hands each buffer to a native recorder
 * through the nativeRecorder handle, along with start, stop, interruption, resume and error
 * notifications. start() launches a CaptureThread, which checks the RECORD_AUDIO permission, sizes
 * and builds an AudioRecord, and then reads direct ByteBuffers in a loop until stop() sets the
 * volatile stopped flag. changeListener(boolean) only records a request, and the loop acts on it
 * between a read and the hand-off of that buffer. After the loop ends, the recorder is released,
 * nativeStop is called and the handle is set to 0.
 */
package ru.yandex.speechkit.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.nio.ByteBuffer;

class SoundRecorderHelper {
    final static String TAG = "SpeechKit";

    /**
     * Bytes per 16-bit sample; passed with CHANNELS_COUNT to the native size calculation.
     */
    static final int SAMPLE_SIZE = 2;
    static final int CHANNELS_COUNT = 1;
    /**
     * The AudioRecord's internal buffer is this many times the size of one read.
     */
    static final int NUM_UPDATES = 2;
    /**
     * Any other session mode records from VOICE_RECOGNITION instead of MIC.
     */
    private final static String sessionModeGeneral = "general";

    private Context context;
    private int sampleRate;
    private int bufferCaptureTimeout;
    private long nativeRecorder;
    /**
     * Written by stop() from another thread and checked once per read by the capture loop.
     */
    private volatile boolean stopped;
    private String sessionMode;
    /**
     * volatile, as stopped is, so the capture loop sees a changeListener() made from another thread.
     */
    private volatile boolean listenerChangeRequested;
    /**
     * Read together with listenerChangeRequested; it chooses which pair of notifications surrounds
     * the switch.
     */
    private volatile boolean newListenerStarting;

    private native void nativeStop(long recorder);

    private native void call_onSoundRecorderStarted(long recorder);

    private native void call_onSoundRecorderStopped(long recorder);

    private native void call_handleSoundBuffer(long recorder, ByteBuffer bb);

    private native void call_onSoundRecorderInterrupted(long recorder);

    private native void call_onSoundRecorderResumed(long recorder);

    private native void call_onSoundRecorderError(long recorder, int code, String message);

    /**
     * Native overload taking the handle, separate from the public changeListener(boolean); only
     * the capture loop calls it.
     */
    private native void changeListener(long recorder);

    private native int call_calculateBufferSize(int bufferCaptureTimeout, int sampleRate, int sampleSize, int channelsCount);

    public SoundRecorderHelper(Context context, String sessionMode,
                               int sampleRate, int bufferCaptureTimeout, long nativeRecorder) {
        this.context = context;
        this.nativeRecorder = nativeRecorder;
        this.sessionMode = sessionMode;
        this.sampleRate = sampleRate;
        this.bufferCaptureTimeout = bufferCaptureTimeout;
    }

    /**
     * Each call starts a new capture thread; the annotation states the permission, and
     * initRecorder also checks it at run time.
     */
    @RequiresPermission("android.permission.RECORD_AUDIO")
    public void start() {
        CaptureThread captureThread = new CaptureThread();
        captureThread.initUncaughtExceptionHandler();
        captureThread.start();
    }

    /**
     * Takes effect after the read in progress finishes, and that last buffer is still handed to
     * native code.
     */
    public void stop() {
        stopped = true;
    }

    public void changeListener(boolean newListenerStarting) {
        this.listenerChangeRequested = true;
        this.newListenerStarting = newListenerStarting;
    }

    private class CaptureThread extends Thread {
        private int bufferSizeInBytes;
        private AudioRecord recorder;

        /**
         * Only OutOfMemoryError is handled here: the recorder is stopped and released, error code
         * 0 is reported and the handle is cleared. Any other throwable goes to the default handler
         * when one is set.
         */
        public void initUncaughtExceptionHandler() {
            setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    if (ex instanceof OutOfMemoryError) {
                        if (recorder != null) {
                            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                recorder.stop();
                            }
                            recorder.release();
                        }
                        call_onSoundRecorderError(nativeRecorder, 0, ex.getMessage());
                        nativeStop(nativeRecorder);
                        nativeRecorder = 0;
                    } else {
                        Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
                        if (defaultUEH != null) {
                            defaultUEH.uncaughtException(thread, ex);
                        }
                    }
                }
            });
        }

        @Override
        public void run() {
            // On failure the native side gets the error and nativeStop, but it never gets the
            // started notification.
            if (!initRecorder()) {
                call_onSoundRecorderError(nativeRecorder, 0,
                        "initRecorder() failed");
                nativeStop(nativeRecorder);
                return;
            }

            recorder.startRecording();
            call_onSoundRecorderStarted(nativeRecorder);
            while (!stopped) {
                // A new direct buffer is allocated on each pass, so the buffer handed to native
                // code is not refilled by the next read.
                ByteBuffer buf = ByteBuffer.allocateDirect(bufferSizeInBytes);
                recorder.read(buf, bufferSizeInBytes);

                // A starting listener is bracketed by interrupted/started; otherwise the switch is
                // bracketed by stopped/resumed. The switch always comes between the two
                // notifications. The request is cleared before the switch, so one made during it
                // is handled after the next read.
                if (listenerChangeRequested && newListenerStarting) {
                    listenerChangeRequested = false;
                    call_onSoundRecorderInterrupted(nativeRecorder);
                    changeListener(nativeRecorder);
                    call_onSoundRecorderStarted(nativeRecorder);
                } else if (listenerChangeRequested && !newListenerStarting) {
                    listenerChangeRequested = false;
                    call_onSoundRecorderStopped(nativeRecorder);
                    changeListener(nativeRecorder);
                    call_onSoundRecorderResumed(nativeRecorder);
                }

                call_handleSoundBuffer(nativeRecorder, buf);
            }

            // Stopped is reported after the recorder is released, and the handle is cleared only
            // after nativeStop.
            recorder.stop();
            recorder.release();
            call_onSoundRecorderStopped(nativeRecorder);

            nativeStop(nativeRecorder);
            nativeRecorder = 0;
        }

        /**
         * Returns false on missing permission, on a buffer-size query that fails for both channel
         * constants, on a rejected constructor call, or on an uninitialized recorder; only the
         * last of these releases a recorder it created.
         */
        boolean initRecorder() {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Permission denial: Need RECORD_AUDIO permission to start recording for recognition");
                return false;
            }
            int audioSource = sessionMode.equals(sessionModeGeneral) ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.VOICE_RECOGNITION;
            int sampleRateInHz = sampleRate;
            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

            // From API documentation:
            // "Note that this size doesn't guarantee a smooth recording under load, and higher values
            // should be chosen according to the expected frequency at which the buffer will be read."
            bufferSizeInBytes = AudioRecord.getMinBufferSize(
                    sampleRateInHz, channelConfig, audioFormat);

            // When the CHANNEL_IN value is rejected, the size query is retried with the older
            // constant; since channelConfig is CHANNEL_IN_MONO here, the retry uses
            // CHANNEL_CONFIGURATION_MONO.
            if (bufferSizeInBytes == AudioRecord.ERROR_BAD_VALUE
                    || bufferSizeInBytes == AudioRecord.ERROR) {
                channelConfig = channelConfig == AudioFormat.CHANNEL_IN_MONO
                        ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;

                bufferSizeInBytes = AudioRecord.getMinBufferSize(
                        sampleRateInHz, channelConfig, audioFormat);

                if (bufferSizeInBytes == AudioRecord.ERROR_BAD_VALUE
                        || bufferSizeInBytes == AudioRecord.ERROR) {
                    Log.e(TAG, "initRecorder: Failed to getMinBufferSize.");
                    return false;
                }
            }

            // Uses the larger of the native size for bufferCaptureTimeout and the platform
            // minimum; for example, a native size of 3200 and a minimum of 1280 give 3200-byte
            // reads and a 6400-byte AudioRecord buffer.
            int ourBufSize = call_calculateBufferSize(bufferCaptureTimeout, sampleRate, SAMPLE_SIZE, CHANNELS_COUNT);
            bufferSizeInBytes = Math.max(ourBufSize, bufferSizeInBytes);
            try {
                recorder = new AudioRecord(
                        audioSource, sampleRateInHz, channelConfig, audioFormat, NUM_UPDATES * bufferSizeInBytes);
            } catch (IllegalArgumentException ex) {
                // Logs the exact parameters that were tried, so a rejected configuration can be
                // diagnosed.
                String logStr = ". Params: audioSource=" + Integer.toString(audioSource) +
                        ", sampleRateInHz=" + Integer.toString(sampleRateInHz) +
                        ", channelConfig=" + Integer.toString(channelConfig) +
                        ", audioFormat=" + Integer.toString(audioFormat) +
                        ", bufferSizeInBytes=" + Integer.toString(NUM_UPDATES * bufferSizeInBytes);

                Log.e(TAG, ex.getMessage() + logStr);
                return false;
            }

            int status = recorder.getState();
            // The constructor can return a recorder that is not usable, so the state is checked
            // and such a recorder is released.
            if (status == AudioRecord.STATE_UNINITIALIZED) {
                Log.e(TAG, "initRecorder: Failed to initialize AudioRecord.");
                recorder.release();
                return false;
            }

            return true;
        }
    }
}
