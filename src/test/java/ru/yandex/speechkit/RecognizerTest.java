/*
 * Runs Recognizer against the stub engine under Robolectric and checks the listener events for
 * speech, denied permission, silence, an unavailable language, an early finishRecording and
 * cancel. A single listener records event names, power values, the recorded byte count and the
 * final result or error into fields. Each test inspects those fields after waitFor sees
 * recognitionDone or error. Before every test, configure grants the microphone permission and
 * configures SpeechKit; tests that need audio feed it to Microphone before start.
 */
package ru.yandex.speechkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.yandex.speechkit.TestSupport.waitFor;

import android.Manifest;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import enginestub.Microphone;

@RunWith(RobolectricTestRunner.class)
public class RecognizerTest {
    /**
     * JUnit builds a new instance for each test method, so these fields start empty in every test.
     */
    private final List<String> events = new ArrayList<String>();
    private final List<Float> powers = new ArrayList<Float>();
    private int soundBytes;
    private Recognition result;
    private Error error;

    private final RecognizerListener listener = new RecognizerListener() {
        @Override public void onRecordingBegin(Recognizer recognizer) { events.add("recordingBegin"); }
        @Override public void onSpeechDetected(Recognizer recognizer) { events.add("speechDetected"); }
        @Override public void onSpeechEnds(Recognizer recognizer) { events.add("speechEnds"); }
        @Override public void onRecordingDone(Recognizer recognizer) { events.add("recordingDone"); }
        @Override public void onSoundDataRecorded(Recognizer recognizer, byte[] data) { soundBytes += data.length; }
        @Override public void onPowerUpdated(Recognizer recognizer, float power) { powers.add(power); }
        @Override public void onPartialResults(Recognizer recognizer, Recognition recognition, boolean endOfUtt) {
            events.add("partialResults");
        }
        @Override public void onRecognitionDone(Recognizer recognizer, Recognition recognition) {
            events.add("recognitionDone");
            result = recognition;
        }
        @Override public void onError(Recognizer recognizer, Error e) {
            events.add("error");
            error = e;
        }
    };

    @Before
    public void configure() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechKit.getInstance().configure(application, "api-key");
    }

    private Recognizer recognize(String language) {
        Recognizer recognizer = Recognizer.create(language, "general", listener);
        recognizer.start();
        return recognizer;
    }

    private void waitForEnd() {
        // Both terminal events count, so tests expecting an error wait the same way as those
        // expecting a result.
        waitFor(() -> events.contains("recognitionDone") || events.contains("error"));
    }

    @Test
    public void speechIsRecognized() throws Exception {
        byte[] speech = TestSupport.speech("hello world");
        Microphone.feed(speech);
        recognize("en-EN");
        waitForEnd();

        // speechEnds precedes recordingDone, and the partial result precedes the final one.
        assertEquals(List.of("recordingBegin", "speechDetected", "speechEnds", "recordingDone",
                "partialResults", "recognitionDone"), events);
        // At least the fed bytes must reach onSoundDataRecorded; more is allowed.
        assertTrue(soundBytes >= speech.length);
        // The last power value reported must be exactly 0.
        assertEquals(0f, powers.get(powers.size() - 1), 0f);
        assertTrue(powers.stream().anyMatch(p -> p > 0.5f));
        RecognitionHypothesis[] hypotheses = result.getHypotheses();
        assertTrue(hypotheses.length > 1);
        assertEquals(hypotheses[0].getNormalized(), result.getBestResultText());
        for (int i = 0; i < hypotheses.length; i++) {
            assertFalse(hypotheses[i].getNormalized().isEmpty());
            // Each hypothesis carries its first word's confidence as its own.
            assertEquals(hypotheses[i].getConfidence(), hypotheses[i].getWords()[0].getConfidence(), 0f);
            // Confidences never increase along the array, so the first hypothesis is the best.
            assertTrue(i == 0 || hypotheses[i].getConfidence() <= hypotheses[i - 1].getConfidence());
        }
        // Strictly greater, so the first and last confidences must differ.
        assertTrue(hypotheses[0].getConfidence() > hypotheses[hypotheses.length - 1].getConfidence());
    }

    @Test
    public void withoutPermissionTheMicrophoneFails() {
        // Overrides the grant from configure for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        recognize("en-EN");
        waitForEnd();
        // The failure comes before recording begins, so the error is the only event.
        assertEquals(List.of("error"), events);
        assertEquals(Error.ERROR_MICROPHONE, error.getCode());
    }

    @Test
    public void silenceEndsInNoSpeech() {
        // Nothing is fed to Microphone here; recording begins and ends, and then ERROR_NO_SPEECH
        // follows.
        recognize("en-EN");
        waitForEnd();
        assertEquals(List.of("recordingBegin", "recordingDone", "error"), events);
        assertEquals(Error.ERROR_NO_SPEECH, error.getCode());
    }

    @Test
    public void languageWithoutModelIsNotAvailable() {
        // No recording event precedes the error for this language.
        recognize("ru-RU");
        waitForEnd();
        assertEquals(List.of("error"), events);
        assertEquals(Error.ERROR_NOT_AVAILABLE, error.getCode());
    }

    @Test
    public void finishRecordingRecognizesWhatWasRecorded() throws Exception {
        byte[] longSpeech = TestSupport.longSpeech("hello world");
        Microphone.feed(longSpeech);
        Recognizer recognizer = recognize("en-EN");
        // Waits only until speech is detected, then cuts the recording short.
        waitFor(() -> events.contains("speechDetected"));
        recognizer.finishRecording();
        waitForEnd();
        assertEquals("recognitionDone", events.get(events.size() - 1));
        // With no speechEnds, the stop must come from finishRecording rather than from the end of
        // speech.
        assertFalse(events.contains("speechEnds"));
        // Fewer than half the fed bytes are recorded, showing that recording stopped early.
        assertTrue(soundBytes < longSpeech.length / 2);
    }

    @Test
    public void cancelReportsNothingMore() throws Exception {
        Microphone.feed(TestSupport.speech("hello world"));
        Recognizer recognizer = recognize("en-EN");
        // Cancel comes straight after start, before any posted callback has run.
        recognizer.cancel();
        // The sleep leaves time for any event the canceled run might still post; no terminal event
        // may appear.
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(events.contains("recognitionDone"));
        assertFalse(events.contains("error"));
    }
}
