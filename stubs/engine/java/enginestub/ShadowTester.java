/*
 * Stand-in for the native side of ru.yandex.speechkit.internal.Tester in the speech engine's
 * native library: the self-test prints the engine's state.
 */
package enginestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import ru.yandex.speechkit.SpeechKit;
import ru.yandex.speechkit.internal.Tester;

@Implements(value = Tester.class, isInAndroidSdk = false)
public class ShadowTester {
    @RealObject
    private Tester tester;

    @Implementation
    protected void call() {
        tester.print("SpeechKit engine " + SpeechKit.getVersion() + ": "
                + (ShadowSpeechKit.isConfigured() ? "configured" : "not configured")
                + ", log level " + ShadowSpeechKit.logLevel()
                + ", local recognition " + (Speech.hasLocalModel("en-EN") ? "en-EN" : "none"));
    }
}
