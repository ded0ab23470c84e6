package ru.yandex.speechkit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import enginestub.Speech;
import enginestub.Wav;

/** Helpers for the tests: waiting on the engine's threads, and speech made at test time. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds; fails after 3000 rounds of 10 ms (30 s).
     * Rounds are counted because this package's clock is Robolectric's, which stands still here.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int round = 0; ; round++) {
            // Runs what has been posted to the main looper so far, so the condition sees callbacks
            // that are queued there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The limit is checked after the condition, so a condition that turns true on the last
            // round still passes: 3001 checks in all.
            if (round == 3000) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** English speech of the text from the engine stand-in's espeak-ng, resampled to 16 kHz. */
    public static byte[] speech(String text) throws IOException {
        Wav wav = Speech.synthesize(text, "en", Vocalizer.Voice.JANE);
        // Scales the sample count by 16000/sampleRate in long arithmetic, so large counts can't
        // overflow. For example, 22050 samples at 22050 Hz give 16000.
        int count = (int) ((long) wav.sampleCount() * 16000 / wav.sampleRate);
        byte[] out = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            // Picks the source sample at or below the scaled index, with no filtering. At 22050
            // Hz, i=1 maps to 1, i=2 to 2 and i=3 to 4 (66150/16000 = 4.13). Each sample is two
            // bytes, copied in the order stored.
            int source = (int) ((long) i * wav.sampleRate / 16000);
            out[2 * i] = wav.pcm[2 * source];
            out[2 * i + 1] = wav.pcm[2 * source + 1];
        }
        return out;
    }

    /** Speech of the text four times over, without a pause: it does not end by itself soon. */
    public static byte[] longSpeech(String text) throws IOException {
        byte[] speech = speech(text);
        byte[] longSpeech = new byte[speech.length * 4];
        for (int i = 0; i < 4; i++) {
            // The copies sit back to back with no gap between them, so the result is exactly four
            // times the single speech in length.
            System.arraycopy(speech, 0, longSpeech, i * speech.length, speech.length);
        }
        return longSpeech;
    }
}
