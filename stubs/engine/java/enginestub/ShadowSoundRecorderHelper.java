/*
 * Stand-in for the native side of ru.yandex.speechkit.internal.SoundRecorderHelper in the speech
 * engine's native library: the recorder's reports and audio go to the RecognitionSession that
 * started it.
 */
package enginestub;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "ru.yandex.speechkit.internal.SoundRecorderHelper", isInAndroidSdk = false)
public class ShadowSoundRecorderHelper {

    @Implementation
    protected int call_calculateBufferSize(int bufferCaptureTimeout, int sampleRate, int sampleSize, int channelsCount) {
        return bufferCaptureTimeout * sampleRate / 1000 * sampleSize * channelsCount;
    }

    @Implementation
    protected void call_onSoundRecorderStarted(long recorder) {
        RecognitionSession session = RecognitionSession.of(recorder);
        if (session != null) {
            session.onRecorderStarted();
        }
    }

    @Implementation
    protected void call_handleSoundBuffer(long recorder, ByteBuffer bb) {
        RecognitionSession session = RecognitionSession.of(recorder);
        if (session != null) {
            byte[] data = new byte[bb.remaining()];
            bb.duplicate().get(data);
            session.onSoundBuffer(data);
        }
    }

    @Implementation
    protected void call_onSoundRecorderStopped(long recorder) {
        RecognitionSession session = RecognitionSession.of(recorder);
        if (session != null) {
            session.onRecorderStopped();
        }
    }

    @Implementation
    protected void call_onSoundRecorderError(long recorder, int code, String message) {
        RecognitionSession session = RecognitionSession.of(recorder);
        if (session != null) {
            session.onRecorderError(message);
        }
    }

    @Implementation
    protected void nativeStop(long recorder) {
        RecognitionSession session = RecognitionSession.of(recorder);
        if (session != null) {
            session.onRecorderReleased();
        }
    }
}
