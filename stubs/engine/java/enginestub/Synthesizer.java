/*
 * Part of the speech engine stand-in: one synthesis and its playback, as the native engine runs
 * them for Vocalizer and for the VINS voice module. Synthesis runs on its own thread.
 */
package enginestub;

import java.io.IOException;

import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.SoundBuffer;
import ru.yandex.speechkit.SoundInfo;
import ru.yandex.speechkit.Synthesis;

final class Synthesizer {
    interface Events extends Player.Events {
        void synthesisBegin();

        void synthesisDone(Synthesis synthesis);

        void playingBegin();

        void error(Error error);
    }

    private final Events events;
    private volatile boolean canceled;
    private volatile Synthesis synthesis;
    private Player player;

    Synthesizer(Events events) {
        this.events = events;
    }

    void start(final String text, final String language, final String voice, final boolean autoPlay) {
        canceled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                events.synthesisBegin();
                Wav wav;
                try {
                    wav = Speech.synthesize(text, language, voice);
                } catch (IOException e) {
                    if (!canceled) {
                        events.error(new Error(Error.ERROR_OTHER, "Synthesis failed: " + e.getMessage()));
                    }
                    return;
                }
                if (canceled) {
                    return;
                }
                synthesis = new Synthesis(new SoundBuffer(wav.pcm,
                        new SoundInfo(SoundInfo.Codec.NONE, 1, wav.sampleRate, 2, wav.sampleCount())));
                events.synthesisDone(synthesis);
                if (autoPlay) {
                    play();
                }
            }
        }, "Synthesis").start();
    }

    /** Plays the last synthesis; does nothing before one is done. */
    synchronized void play() {
        if (synthesis != null && !canceled) {
            events.playingBegin();
            player = Player.play(synthesis, events);
        }
    }

    synchronized void cancel() {
        canceled = true;
        if (player != null) {
            player.cancel();
            player = null;
        }
    }
}
