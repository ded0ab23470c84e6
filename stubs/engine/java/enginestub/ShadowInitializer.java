/*
 * Stand-in for the native side of ru.yandex.speechkit.Initializer in the speech engine's native
 * library: initialization completes when SpeechKit is configured.
 */
package enginestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.yandex.speechkit.Initializer;

@Implements(value = Initializer.class, isInAndroidSdk = false)
public class ShadowInitializer {

    @Implementation
    protected static boolean native_isInitializationCompleted() {
        return ShadowSpeechKit.isConfigured();
    }
}
