/*
 * Stand-in for the native side of ru.yandex.speechkit.Vocalizer in the speech engine's native
 * library: synthesis with espeak-ng and playback through SoundPlayerHelper, reported through the
 * Vocalizer's own callbacks.
 */
package enginestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.Synthesis;
import ru.yandex.speechkit.Vocalizer;

@Implements(value = Vocalizer.class, isInAndroidSdk = false)
public class ShadowVocalizer {

    private static final class State implements Synthesizer.Events {
        final Vocalizer vocalizer;
        final String language;
        final String text;
        final boolean autoPlay;
        final String voice;
        final Synthesizer synthesizer = new Synthesizer(this);

        State(Vocalizer vocalizer, String language, String text, boolean autoPlay, String voice) {
            this.vocalizer = vocalizer;
            this.language = language;
            this.text = text;
            this.autoPlay = autoPlay;
            this.voice = voice;
        }

        @Override public void synthesisBegin() { vocalizer.onSynthesisBeginInternal(); }
        @Override public void synthesisDone(Synthesis synthesis) { vocalizer.onSynthesisDoneInternal(synthesis); }
        @Override public void playingBegin() { vocalizer.onPlayingBeginInternal(); }
        @Override public void playingDone() { vocalizer.onPlayingDoneInternal(); }
        @Override public void playerError(Error error) { vocalizer.onVocalizerErrorInternal(error); }
        @Override public void error(Error error) { vocalizer.onVocalizerErrorInternal(error); }
    }

    @Implementation
    protected static long native_Create(Vocalizer vocalizer, String language, String text, boolean autoPlay,
                                        String voice, String configDir) {
        return Engine.register(new State(vocalizer, language, text, autoPlay, voice));
    }

    @Implementation
    protected static void native_Start(long vocalizer) {
        State state = Engine.get(vocalizer);
        state.synthesizer.start(state.text, state.language, state.voice, state.autoPlay);
    }

    @Implementation
    protected static void native_Cancel(long vocalizer) {
        State state = Engine.get(vocalizer);
        state.synthesizer.cancel();
    }

    @Implementation
    protected static void native_Play(long vocalizer) {
        State state = Engine.get(vocalizer);
        state.synthesizer.play();
    }

    @Implementation
    protected static void native_Release(long vocalizer) {
        State state = Engine.get(vocalizer);
        if (state != null) {
            state.synthesizer.cancel();
            Engine.release(vocalizer);
        }
    }
}
