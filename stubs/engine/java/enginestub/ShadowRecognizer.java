/*
 * Stand-in for the native side of ru.yandex.speechkit.Recognizer in the speech engine's native
 * library: a RecognitionSession reported through the Recognizer's own callbacks.
 */
package enginestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.Recognition;
import ru.yandex.speechkit.Recognizer;

@Implements(value = Recognizer.class, isInAndroidSdk = false)
public class ShadowRecognizer {

    private static final class State implements RecognitionSession.Events {
        final Recognizer recognizer;
        final RecognitionSession session;

        State(Recognizer recognizer, String language) {
            this.recognizer = recognizer;
            this.session = new RecognitionSession(language, this);
        }

        @Override public void recordingBegin() { recognizer.onRecordingBeginInternal(); }
        @Override public void soundData(byte[] data) { recognizer.onSoundDataRecordedInternal(data); }
        @Override public void power(float power) { recognizer.onPowerUpdatedInternal(power); }
        @Override public void speechDetected() { recognizer.onSpeechDetectedInternal(); }
        @Override public void speechEnds() { recognizer.onSpeechEndsInternal(); }
        @Override public void recordingDone() { recognizer.onRecordingDoneInternal(); }
        @Override public void partialResults(Recognition recognition, boolean endOfUtterance) {
            recognizer.onPartialResultsInternal(recognition, endOfUtterance);
        }
        @Override public void recognitionDone(Recognition recognition) { recognizer.onRecognitionDoneInternal(recognition); }
        @Override public void error(Error error) { recognizer.onErrorInternal(error); }
    }

    @Implementation
    protected static long native_Create(Recognizer recognizer, String language, String model) {
        return Engine.register(new State(recognizer, language));
    }

    @Implementation
    protected static void native_Start(long recognizer) {
        State state = Engine.get(recognizer);
        state.session.start(ShadowSpeechKit.context());
    }

    @Implementation
    protected static void native_FinishRecording(long recognizer) {
        State state = Engine.get(recognizer);
        state.session.finishRecording();
    }

    @Implementation
    protected static void native_Cancel(long recognizer) {
        State state = Engine.get(recognizer);
        state.session.cancel();
    }

    @Implementation
    protected static void native_Release(long recognizer) {
        State state = Engine.get(recognizer);
        if (state != null) {
            state.session.cancel();
            Engine.release(recognizer);
        }
    }
}
