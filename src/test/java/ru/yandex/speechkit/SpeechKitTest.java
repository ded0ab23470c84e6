/*
 * Checks that configuring SpeechKit under Robolectric marks initialization done and keeps the API
 * key, the context and the parameters. It also checks that the UUID comes back unchanged after a
 * simulated restart. A second test runs Tester with a listener that collects its output lines. In
 * both tests configure has to come before any getter is read, because ShadowSpeechKit.reset clears
 * what configure set.
 */
package ru.yandex.speechkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import enginestub.ShadowSpeechKit;
import ru.yandex.speechkit.internal.Tester;

@RunWith(RobolectricTestRunner.class)
public class SpeechKitTest {

    @Test
    public void configureKeepsSettingsAndUuidOutlivesRestart() {
        Application application = RuntimeEnvironment.getApplication();
        SpeechKit speechKit = SpeechKit.getInstance();
        ShadowSpeechKit.reset(); // a new process
        // The reset has to leave initialization incomplete, so the true result checked below can
        // only come from this configure call and not from an earlier test.
        assertFalse(Initializer.isInitializationCompleted());

        speechKit.configure(application, "api-key");
        speechKit.setParameter(SpeechKit.Parameters.soundFormat, SpeechKit.Parameters.SoundFormats.speex);

        assertTrue(Initializer.isInitializationCompleted());
        assertEquals("api-key", speechKit.getAPIKey());
        assertSame(application, speechKit.getContext());
        assertEquals("speex", speechKit.getParameter(SpeechKit.Parameters.soundFormat));
        assertTrue(speechKit.getSupportedLanguages("general").contains("en-EN"));
        String uuid = speechKit.getUuid();
        // The UUID's length is fixed at 32 characters, and the value is kept to compare after the
        // second reset.
        assertEquals(32, uuid.length());

        ShadowSpeechKit.reset(); // the process restarts; the preferences stay
        speechKit.configure(application, "api-key");
        // Equal UUIDs after a reset and a fresh configure show that the UUID is read back rather
        // than made again.
        assertEquals(uuid, speechKit.getUuid());
    }

    @Test
    public void testerPrintsTheEngineState() {
        SpeechKit.getInstance().configure(RuntimeEnvironment.getApplication(), "api-key");
        // After LOG_DEBUG is set, the Tester's line has to report "log level 3", as the assertion
        // below expects.
        SpeechKit.getInstance().setLogLevel(SpeechKit.LOG_DEBUG);
        final List<String> lines = new ArrayList<String>();
        new Tester(new Tester.LogListener() {
            @Override
            public void onTextReceived(String text) {
                lines.add(text);
            }
        }).call();
        assertEquals(1, lines.size());
        // The line itself is the assertion message, so a failure shows the whole text.
        assertTrue(lines.get(0), lines.get(0).contains("2.5.0: configured, log level 3"));
    }
}
