package ru.yandex.speechkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import enginestub.ShadowVinsClient;
import enginestub.VinsServer;

@RunWith(RobolectricTestRunner.class)
public class VinsTest {
    private final List<String> events = new ArrayList<String>();
    private final List<String> recognized = new ArrayList<String>();

    private final SpeechKitVinsModuleListener listener = new SpeechKitVinsModuleListener() {
        @Override public void onStartRecording(SpeechKitVinsModule module) { events.add("startRecording"); }
        @Override public void onFinishRecording(SpeechKitVinsModule module) { events.add("finishRecording"); }
        @Override public void onRecordSoundData(SpeechKitVinsModule module, byte[] bytes) { add("soundData"); }
        @Override public void onUpdatePower(SpeechKitVinsModule module, float power) { add("power"); }
        @Override public void onPartialResults(SpeechKitVinsModule module, Recognition result, boolean endOfUtt) {
            events.add("partialResults");
            recognized.add(result.getBestResultText());
        }
        @Override public void willStartPlaying(SpeechKitVinsModule module) { events.add("willStartPlaying"); }
        @Override public void onSynthesisDone(SpeechKitVinsModule module) { events.add("synthesisDone"); }
        @Override public void onStartPlaying(SpeechKitVinsModule module) { events.add("startPlaying"); }
        @Override public void onFinishPlaying(SpeechKitVinsModule module) { events.add("finishPlaying"); }
        @Override public void onError(SpeechKitVinsModule module, Error error) { events.add("error " + error.getCode()); }

        // Folds runs of one event into a single entry, so soundData, soundData, power becomes
        // soundData, power. It reads the last entry, so it needs events to be non-empty when sound
        // or power callbacks arrive.
        private void add(String event) {
            if (!events.get(events.size() - 1).equals(event)) {
                events.add(event);
            }
        }
    };

    /**
     * A non-sequential module whose only effect is to record each command together with its
     * contents. The test expects its getData string back as the contents of a speak command.
     */
    private static class AppModule implements VinsModule {
        final List<String> commands = new ArrayList<String>();
        @Override public String getName() { return "weather"; }
        @Override public String getVersion() { return "1.0"; }
        @Override public String getData() { return "city=Moscow"; }
        @Override public boolean isSequential() { return false; }
        @Override public void onCommand(String command, String contents) { commands.add(command + " " + contents); }
    }

    @Before
    public void configure() {
        Application application = RuntimeEnvironment.getApplication();
        // Recording permission is granted before configure because the tests record from the fake
        // microphone.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechKit.getInstance().configure(application, "api-key");
    }

    @Test
    public void voiceModuleRecognizesAndSpeaks() throws Exception {
        Microphone.feed(TestSupport.longSpeech("hello world"));
        SpeechKitVinsModule module = SpeechKitVinsModule.create("en-EN", "general", listener);
        // Before any recognition the module's data is the empty string. After recognition it has
        // to equal the recognized text.
        assertEquals("", module.getData());
        module.startRecognition();
        // A power update shows that recording is streaming. The sleep then lets about a second of
        // the long speech pass before recognition is stopped by hand.
        waitFor(() -> events.contains("power"));
        Thread.sleep(1000);
        module.stopRecognition();
        waitFor(() -> events.contains("partialResults"));
        // Only the first five entries are fixed, because add() folds repeats and the number of
        // later alternations depends on timing.
        assertEquals(List.of("startRecording", "soundData", "power", "soundData", "power"), events.subList(0, 5));
        // Recording has to finish before the partial results arrive, and the results have to be
        // the last event.
        assertEquals(List.of("finishRecording", "partialResults"), events.subList(events.size() - 2, events.size()));
        assertFalse(recognized.get(0).isEmpty());
        assertEquals(recognized.get(0), module.getData());

        events.clear();
        // The speak command makes the voice module synthesize the text. Playing starts only on
        // startPlaying, so synthesisDone is expected before willStartPlaying.
        module.onCommand("speak", "hello there");
        waitFor(() -> events.contains("synthesisDone"));
        module.startPlaying();
        waitFor(() -> events.contains("finishPlaying"));
        assertEquals(List.of("synthesisDone", "willStartPlaying", "startPlaying", "finishPlaying"), events);
    }

    @Test
    public void sendRequestDeliversTheServersCommandsAndReportsFailure() throws Exception {
        final List<Error> errors = new ArrayList<Error>();
        // The client listener collects errors that are reported asynchronously. It has to stay
        // empty for as long as a server answers.
        VinsClient.initialize(new VinsClientListener() {
            @Override
            public void onError(Error error) {
                errors.add(error);
            }
        }, "en-EN");
        Microphone.feed(TestSupport.speech("hello world"));
        SpeechKitVinsModule voice = SpeechKitVinsModule.create("en-EN", "general", listener);
        voice.startRecognition();
        waitFor(() -> events.contains("partialResults"));
        AppModule weather = new AppModule();
        // Both modules are expected to be added with a null result, meaning no error.
        assertNull(VinsClient.addModule(weather));
        assertNull(VinsClient.addModule(voice));
        events.clear();

        try (VinsServer server = new VinsServer()) {
            // The server's address goes into the property named by ShadowVinsClient.URL_PROPERTY
            // before any request is sent.
            System.setProperty(ShadowVinsClient.URL_PROPERTY, server.url());
            // A null result means success. The weather command is checked at once, with no wait,
            // while the voice module's synthesis is waited for.
            assertNull(VinsClient.sendRequest());
            assertEquals(List.of("speak city=Moscow"), weather.commands);
            waitFor(() -> events.contains("synthesisDone"));

            // After the module is removed, the second request must not reach it, so its command
            // count stays at one.
            VinsClient.removeModule(weather);
            assertNull(VinsClient.sendRequest());
            assertEquals(1, weather.commands.size());
        }
        assertTrue(errors.isEmpty());

        // try-with-resources has closed the server by now, so this request fails. The error is
        // both returned and reported to the listener, which can come later, hence the wait.
        Error error = VinsClient.sendRequest();
        assertEquals(Error.ERROR_NETWORK, error.getCode());
        waitFor(() -> !errors.isEmpty());
        assertEquals(error, errors.get(0));
    }
}
