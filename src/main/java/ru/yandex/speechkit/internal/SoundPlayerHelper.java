/*
 * Plays synthesized 16-bit mono PCM chunks through one AudioTrack shared by all instances and
 * reports completion and errors to a native player through the cPlayer handle. play() queues each
 * chunk's playing time and posts the write to a shared handler thread. A daemon Timer fires after
 * each queued time, drops it, and calls onPlayingDone on reaching the 0 marker added by
 * setAllSoundSent. The queue and timer are changed under timingsQueueGuard, and after cancel()
 * sets stopped, play() and setAllSoundSent() return without doing anything.
 */
package ru.yandex.speechkit.internal;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.yandex.speechkit.Synthesis;

class SoundPlayerHelper {

    final static String TAG = "SpeechKit";

    static final int BYTES_IN_FRAME = 2;
    /**
     * One looper thread for all instances, started on first construction; AudioTrack writes run on
     * it in the order they are posted.
     */
    private static HandlerThread playerThread = null;
    private static Object playerThreadGuard = new Object();
    private long cPlayer = 0;

    /**
     * Created once with the sample rate of the first constructed instance; later instances reuse
     * it whatever rate they are given.
     */
    private static AudioTrack at = null;
    private static Object audioTrackGuard = new Object();
    /**
     * Bytes handed to play() so far; while it is 0, the next chunk starts a new queue and timer.
     */
    private int offset;
    private boolean stopped;
    private Synthesis synthesis;

    private Timer timer = null;
    /**
     * Playback head position at the last timer tick; reset to -1 when playing is done.
     */
    private int lastPosition = -1;

    // playing time in ms of each queued chunk; 0 marks that all sound has been sent
    private ConcurrentLinkedQueue<Integer> timingsQueue = null;
    private Object timingsQueueGuard = new Object();

    /**
     * Native callbacks; cPlayer is the handle received in the constructor.
     */
    private native void call_onPlayingDone(long cPlayer);
    private native void call_onPlayerError(long cPlayer, int code);

    public void onError(ru.yandex.speechkit.Error error) {
        call_onPlayerError(cPlayer, error.getCode());
    }

    // Shuts down the player thread when the object is being deleted by GC
    private class AudioTrackFinalizer {
        @Override public void finalize() {
            Log.v(TAG, "AudioTrackFinalizer: finalizing audio track");
            Handler playerThreadHandler = new Handler(playerThread.getLooper());
            playerThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    at.stop();
                    at.flush();
                    at.release();
                }
            });
            playerThread.getLooper().quit();
        }
    }

    /**
     * Each run treats the chunk at the head of the queue as played and schedules a new task for
     * the next chunk's time, so the timers form a chain with one task per chunk.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (timingsQueueGuard) {
                if (timingsQueue == null)
                    return; // playing stopped for other reason

                // After cancel() pauses the track, a pending task returns here and the chain ends.
                if (at.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                    return; // already stopped

                // Drops the time of the chunk just finished; the head is now the next chunk's
                // time, or 0 once the stream has ended.
                timingsQueue.poll();
                int position = at.getPlaybackHeadPosition();
                lastPosition = position;

                // For example, with 1000, 500 and the 0 marker queued, the tick after 1000 ms
                // schedules 500 ms and the next finds 0 and reports done; if nothing is queued, no
                // task is scheduled and the next play() restarts the timer.
                if (timingsQueue.size() > 0) {
                    int newPeriod = timingsQueue.peek();
                    if (newPeriod > 0) {
                        Log.d(TAG, "TimerTask.run(): new period = " + Integer.toString(newPeriod));
                        timer.schedule(new MyTimerTask(), newPeriod);
                    }
                    else {
                        // "zeroElement" marks all sound been sent
                        Log.d(TAG, "TimerTask.run(): playing done.");

                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        // A null queue makes any task still pending return at once, and a null
                        // timer keeps cancel() from touching it.
                        timer = null;
                        lastPosition = -1;
                        timingsQueue = null;

                        call_onPlayingDone(cPlayer);
                    }
                } else
                    Log.d(TAG, "TimerTask.run(): queue is empty.");
            }
        }
    }

    public SoundPlayerHelper(long cPlayer, int sampleRate) {
        Log.v(TAG, "SoundPlayerHelper()");

        this.cPlayer = cPlayer;
        stopped = false;

        synchronized (playerThreadGuard) {
            if (playerThread == null) {
                playerThread = new HandlerThread("PlayerThread");
                playerThread.start();
            }
        }

        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

        synchronized (audioTrackGuard) {
            if (at == null) {
                at = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

                if (at.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    // The constructor still completes after reporting ERROR_AUDIO_PLAYER.
                    onError(ru.yandex.speechkit.Error.fromCode(ru.yandex.speechkit.Error.ERROR_AUDIO_PLAYER));
                }
            }
        }

        Handler playerThreadHandler = new Handler(playerThread.getLooper());
        // The reset runs on the player thread, after anything already posted there.
        playerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                offset = 0;
            }
        });
    }

    /**
     * Adds one chunk; returns at once after cancel(), and an empty chunk is reported rather than
     * played.
     */
    public void play(final Synthesis s) {
        Log.v(TAG, "SoundPlayerHelper.play()");
        if (stopped)
            return;
        synthesis = s;

        Log.v(TAG, "Offset: " + Integer.toString(offset));

        // An empty chunk is reported as ERROR_NO_SPEECH and is not queued.
        if (s.getAudio().getData().length <= 0) {
            call_onPlayerError(cPlayer, ru.yandex.speechkit.Error.ERROR_NO_SPEECH);
            return;
        }

        // For example, 22050 samples at 22050 Hz gives 1000 ms. The product is a long, so more
        // than about 2.1 million samples does not overflow.
        int chunkPlayingTime = (int) (((long) s.getAudio().getSoundInfo().getSampleCount()*1000) / s.getAudio().getSoundInfo().getSampleRate());
        Log.v(TAG, "chunkPlayingTime = " + Integer.toString(chunkPlayingTime));

        synchronized (timingsQueueGuard) {
            // Only the first chunk sees offset 0, so it gets a fresh queue and a daemon timer.
            if (offset == 0) {
                timingsQueue = new ConcurrentLinkedQueue<Integer>();
                timer = new Timer(true);
            }

            timingsQueue.add(chunkPlayingTime);

            if (timingsQueue.size() == 1) { // it's a first chunk, launching the timer
                Log.v(TAG, "timer.schedule()");
                timer.schedule(new MyTimerTask(), chunkPlayingTime);
            }

            // A one-byte chunk counts as end of stream; the 0 marker follows this chunk's own
            // time, so a chunk that finds the queue empty still starts the timer.
            if (s.getAudio().getData().length == 1) {
                setAllSoundSent();
            }
        }

        // The write runs on the player thread so play() does not wait on AudioTrack; stopped is
        // checked again there because cancel() may run between posting and running.
        Handler playerThreadHandler = new Handler(playerThread.getLooper());
        playerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stopped)
                    return;

                try {
                    // play() is called before every write, and the write holds audioTrackGuard,
                    // the lock also taken when the shared track is created.
                    at.play();
                    synchronized (audioTrackGuard) {
                        at.write(s.getAudio().getData(), 0, s.getAudio().getData().length);
                    }
                } catch (java.lang.Exception e) {
                    // clearing isn't necessary here
                    onError(ru.yandex.speechkit.Error.fromCode(ru.yandex.speechkit.Error.ERROR_AUDIO_PLAYER));
                }
            }
        });
        // Updated on the calling thread right after posting, before the write itself has run.
        offset += s.getAudio().getData().length;
    }

    /**
     * Stops the timer chain and pauses and flushes the shared track; pausing also makes any task
     * still running return early, because it checks the play state.
     */
    public void cancel() {
        Log.v(TAG, "SoundPlayerHelper.cancel()");
        if (stopped) {
            Log.v(TAG, "SoundPlayerHelper.cancel(): already stopped");
            return;
        }
        stopped = true;
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (at != null) {
            at.pause();
            at.flush();
        }
    }

    /**
     * Adds the 0 end marker; does nothing before the first play(), while the queue is still null.
     */
    public void setAllSoundSent() {
        if (stopped)
            return;
        Log.v(TAG, "SoundPlayerHelper.setAllSoundSent()");
        if (timingsQueue != null)
            timingsQueue.add(0);
    }

    /**
     * Same as cancel() unless already stopped; the shared track and player thread are not
     * released.
     */
    public void release() {
        Log.v(TAG, "SoundPlayerHelper::release()");
        if (!stopped) {
            cancel();
        }
    }
}
