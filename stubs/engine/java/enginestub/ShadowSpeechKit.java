/*
 * Stand-in for the native side of ru.yandex.speechkit.SpeechKit in the speech engine's native
 * library: the engine's settings, its configuration and the user's uuid.
 */
package enginestub;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.yandex.speechkit.SpeechKit;

@Implements(value = SpeechKit.class, isInAndroidSdk = false)
public class ShadowSpeechKit {
    private static final String UUID_KEY = "uuid";
    private static final Map<String, String> parameters = new ConcurrentHashMap<>();
    private static volatile Context context;
    private static volatile String apiKey;
    private static volatile String uuid;
    private static volatile int logLevel;

    @Implementation
    protected void native_setParameter(String key, String value) {
        parameters.put(key, value);
    }

    @Implementation
    protected String native_getParameter(String key) {
        return parameters.get(key);
    }

    @Implementation
    protected void native_configure(Context applicationContext, String speechKitApiKey) {
        context = applicationContext;
        apiKey = speechKitApiKey;
    }

    @Implementation
    protected String native_getAPIKey() {
        return apiKey;
    }

    /** Made once, then kept with PreferencesStorageHelper, so it outlives the process. */
    @Implementation
    protected synchronized String native_getUuid() {
        if (uuid == null && context != null) {
            String stored = Engine.callStatic("internal.PreferencesStorageHelper", "getString",
                    from(Context.class, context), from(String.class, UUID_KEY));
            if (stored.isEmpty()) {
                stored = UUID.randomUUID().toString().replace("-", "");
                Engine.callStatic("internal.PreferencesStorageHelper", "setString",
                        from(Context.class, context), from(String.class, UUID_KEY), from(String.class, stored));
            }
            uuid = stored;
        }
        return uuid;
    }

    @Implementation
    protected String[] native_getSupportedLanguages(String model) {
        return Speech.LANGUAGES.clone();
    }

    @Implementation
    protected void native_setLogLevel(int level) {
        logLevel = level;
    }

    @Implementation
    protected Object native_getContext() {
        return context;
    }

    static Context context() {
        return context;
    }

    static boolean isConfigured() {
        return context != null;
    }

    static int logLevel() {
        return logLevel;
    }

    /** Forgets the engine's state, as a restart of the process does. */
    public static void reset() {
        parameters.clear();
        context = null;
        apiKey = null;
        uuid = null;
        logLevel = 0;
        Engine.reset();
    }
}
