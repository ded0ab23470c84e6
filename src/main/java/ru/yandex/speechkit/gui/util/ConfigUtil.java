/*
 * Holds process-wide static flags and stores the chosen recognition language in a
 * SharedPreferences file named after the app package plus a fixed suffix. putLanguage and
 * getLanguage build the same file name, so a value written by one is read back by the other.
 * getLanguage returns null until a language has been stored. debugLog prints only while isDebug is
 * true.
 */
package ru.yandex.speechkit.gui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ru.yandex.speechkit.gui.ResourceRegistery;

/*
This class help us to define some application options
*/
public class ConfigUtil {
    private static final String LANGUAGE_PREFS_KEY = "gui_recognition_language";
    private static final String SPEECH_KIT_PREFS_SUFFIX = "_ru.yandex.speechkit.preferences";
    /**
     * Defaults to false, so debugLog stays silent unless a caller switches this on.
     */
    public static boolean isDebug = false;

    /**
     * Remains false until setDeviceType has been called with a context.
     */
    public static boolean isTablet = false;
    public static boolean showPartialResults;
    public static boolean showResultsList = false;

    public static void setDeviceType(Context context){
        ResourceRegistery R = ResourceRegistery.getInstance();
        isTablet = context.getResources().getBoolean(R.get("bool", "ysk_is_tablet"));
    }

    public static void putLanguage(Context context, String language) {
        final String PREFS_NAME = context.getPackageName() + SPEECH_KIT_PREFS_SUFFIX;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(ConfigUtil.LANGUAGE_PREFS_KEY, language);

        // commit writes synchronously and blocks the caller until the write finishes; its boolean
        // result is ignored.
        editor.commit();
    }

    public static String getLanguage(Context context) {
        final String PREFS_NAME = context.getPackageName() + SPEECH_KIT_PREFS_SUFFIX;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // The null default lets callers tell "never stored" apart from any stored string.
        return settings.getString(ConfigUtil.LANGUAGE_PREFS_KEY, null);
    }

    public static void debugLog(String tag, String msg){
        if (isDebug){
            Log.d(tag, msg);
        }
    }
}
