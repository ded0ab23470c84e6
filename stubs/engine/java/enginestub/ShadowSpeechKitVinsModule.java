/*
 * Stand-in for the native side of ru.yandex.speechkit.SpeechKitVinsModule in the speech engine's
 * native library: the engine's own voice module. It recognizes as the Recognizer does, speaks
 * the contents of a "speak" command, and reports through the module's internal* callbacks.
 */
package enginestub;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.Recognition;
import ru.yandex.speechkit.SpeechKit;
import ru.yandex.speechkit.SpeechKitVinsModule;
import ru.yandex.speechkit.Synthesis;

@Implements(value = SpeechKitVinsModule.class, isInAndroidSdk = false)
public class ShadowSpeechKitVinsModule {
    public static final String NAME = "SpeechKit";
    public static final String SPEAK_COMMAND = "speak";

    @RealObject
    private SpeechKitVinsModule realModule;

    private static final class Module implements RecognitionSession.Events, Synthesizer.Events {
        final SpeechKitVinsModule module;
        final String language;
        final Synthesizer synthesizer = new Synthesizer(this);
        RecognitionSession session;
        volatile String data = "";

        Module(SpeechKitVinsModule module, String language) {
            this.module = module;
            this.language = language;
        }

        @Override public void recordingBegin() { Engine.call(module, "internalOnStartRecording"); }
        @Override public void soundData(byte[] bytes) {
            Engine.call(module, "internalOnRecordSoundData", from(byte[].class, bytes));
        }
        @Override public void power(float power) { Engine.call(module, "internalOnUpdatePower", from(float.class, power)); }
        @Override public void speechDetected() { }
        @Override public void speechEnds() { }
        @Override public void recordingDone() { Engine.call(module, "internalOnFinishRecording"); }
        @Override public void partialResults(Recognition recognition, boolean endOfUtterance) {
            if (endOfUtterance) {
                data = recognition.getBestResultText();
            }
            Engine.call(module, "internalOnPartialResults", from(Recognition.class, recognition),
                    from(boolean.class, endOfUtterance));
        }
        @Override public void recognitionDone(Recognition recognition) { }
        @Override public void synthesisBegin() { }
        @Override public void synthesisDone(Synthesis synthesis) { Engine.call(module, "internalOnSynthesisDone"); }
        @Override public void playingBegin() {
            Engine.call(module, "internalWillStartPlaying");
            Engine.call(module, "internalOnStartPlaying");
        }
        @Override public void playingDone() { Engine.call(module, "internalOnFinishPlaying"); }
        @Override public void playerError(Error error) { error(error); }
        @Override public void error(Error error) { Engine.call(module, "internalOnError", from(Error.class, error)); }
    }

    @Implementation
    protected long createNativeListener() {
        return Engine.register(realModule);
    }

    @Implementation
    protected void destroyNativeListener(long id) {
        Engine.release(id);
    }

    @Implementation
    protected long createNativeModule(String language, String model, long listenerId) {
        return Engine.register(new Module(Engine.<SpeechKitVinsModule>get(listenerId), language));
    }

    @Implementation
    protected void destroyNativeModule(long id) {
        Engine.release(id);
    }

    @Implementation
    protected void nativeStartRecognition(long moduleId) {
        Module module = Engine.get(moduleId);
        module.session = new RecognitionSession(module.language, module);
        module.session.start(ShadowSpeechKit.context());
    }

    @Implementation
    protected void nativeStopRecognition(long moduleId) {
        Module module = Engine.get(moduleId);
        if (module.session != null) {
            module.session.finishRecording();
        }
    }

    @Implementation
    protected void nativeStartPlaying(long moduleId) {
        Module module = Engine.get(moduleId);
        module.synthesizer.play();
    }

    @Implementation
    protected void nativeCancelVocalization(long moduleId) {
        Module module = Engine.get(moduleId);
        module.synthesizer.cancel();
    }

    @Implementation
    protected String nativeGetName(long moduleId) {
        return NAME;
    }

    @Implementation
    protected String nativeGetVersion(long moduleId) {
        return SpeechKit.getVersion();
    }

    @Implementation
    protected String nativeGetData(long moduleId) {
        return Engine.<Module>get(moduleId).data;
    }

    @Implementation
    protected boolean nativeIsSequential(long moduleId) {
        return true;
    }

    @Implementation
    protected void nativeOnCommand(long moduleId, String command, String contents) {
        if (SPEAK_COMMAND.equals(command)) {
            Module module = Engine.get(moduleId);
            module.synthesizer.start(contents, module.language.substring(0, 2), null, false);
        }
    }
}
