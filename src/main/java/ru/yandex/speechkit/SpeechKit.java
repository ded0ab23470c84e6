package ru.yandex.speechkit;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.yandex.speechkit.internal.LocationProviderInternal;

/**
 * Базовый класс библиотеки SpeechKit.
 */
public class SpeechKit {

    /**
     * Log tag also used by RecognizerHelper.
     */
    final static String TAG = "SpeechKit";

    public abstract class Parameters {
        public final static String soundFormat = "soundformat";
        public final static String encodingQuality = "encodingquality";
        public final static String disableAntimat = "disableantimat";
        public final static String enablePunctuation = "enablepunctuation";
        public final static String silenceBetweenUtterances = "silencebetweenutterances";

        public abstract class SoundFormats {
            public final static String pcm = "pcm";
            public final static String pcmIfWifi = "pcm_if_wifi";
            public final static String speex = "speex";
        }
    };

    /**
     * Engine log levels for setLogLevel, rising in verbosity from 0 (errors) to 3 (debug).
     */
    public static int LOG_ERROR = 0;
    public static int LOG_WARN  = 1;
    public static int LOG_INFO  = 2;
    public static int LOG_DEBUG = 3;

    static {
        // Runs when the class is first used. Vocalizer calls getInstance for this reason. The
        // library name carries the same version string that getVersion returns, so keep the two in
        // step.
        System.loadLibrary("YandexSpeechKitJni.2.5.0");
    }

    private static SpeechKit theInstance = null;

    private SpeechKit() {
    }

    private native void native_setParameter(String key, String value);

    private native String native_getParameter(String key);

    private native void native_configure(Context applicationContext, String speechKitApiKey);

    private native String native_getAPIKey();

    private native String native_getUuid();

    private static native String native_getVersion();

    private native String[] native_getSupportedLanguages(String model);

    private native void native_setLogLevel(int level);

    private native Object native_getContext();

    /**
     * Возвращает текущую версию библиотеки.
     * @return версия библиотеки
     */
    public static String getVersion() {
        // A literal, not read from the native library. It must match the version in the loaded
        // library name.
        return "2.5.0";
    }

    /**
     * Возвращает синглтон для доступа к функциям библиотеки.
     * @return инстанс класса SpeechKit
     */
    public static SpeechKit getInstance() {
        // Created lazily on first call and then reused.
        if (theInstance == null) {
            theInstance = new SpeechKit();
        }
        return theInstance;
    }

    /**
     * Конфигурирует и инициализирует движок.
     * Перед началом использования систему распознавания необходимо сконфигурировать.
     *
     * @param context текущий контекст приложения
     * @param apiKey ключ доступа к системе распознавания
     */
    public void configure(Context context, String apiKey) {
        // Only the application context is passed down, so the engine does not hold on to an
        // Activity.
        native_configure(context.getApplicationContext(), apiKey);
    }

    /**
     * Конфигурирует и инициализирует движок.
     * Перед началом использования систему распознавания необходимо сконфигурировать.
     */
    public void configure(Context context, String apiKey, LocationProvider locationProvider) {
        // The provider is stored before the engine is configured, so it is already set when
        // configure runs.
        LocationProviderInternal.setLocationProvider(locationProvider);
        configure(context, apiKey);
    }
    
    /**
     * Устанавливает значение параметра системы.
     * @param key имя параметра
     * @param value значение параметра
     */
    public void setParameter(String key, String value) {
        native_setParameter(key, value);
    }

    /**
     * Возвращает значение параметра системы.
     * @param key имя параметра
     * @return значение параметра
     */
    public String getParameter(String key) {
        return native_getParameter(key);
    }
    
    /**
     * Возвращает токен, с которым инициализирована библиотека.
     * @return ключ авторизации
     */
    public String getAPIKey() {
        return native_getAPIKey();
    }

    /**
     * Возвращает идентификатор пользователя на стороне сервера.
     * @return идентификатор пользователя
     */
    public String getUuid() {
        return native_getUuid();
    }

    /**
     * Возвращает языки, поддерживаемые моделью распознавания.
     * @param model модель распознавания
     * @return список поддерживаемых языков
     */
    public List<String> getSupportedLanguages(String model) {
        String[] languages = native_getSupportedLanguages(model);
        // Copied into an ArrayList because Arrays.asList is fixed-size. Callers may add to or
        // remove from the result.
        return new ArrayList<String>(Arrays.asList(languages));
    }

    /**
     * Устанавливает текущий уровень логирования движка.
     * @param level уровень логирования
     */
    public void setLogLevel(int level) {
        native_setLogLevel(level);
    }
    
    /**
     * Возвращает текущий контекст приложения.
     * @return Application контекст
     */
    Context getContext() {
        // The native side returns a plain Object, cast back to Context here.
        return (Context) native_getContext();
    }

}
