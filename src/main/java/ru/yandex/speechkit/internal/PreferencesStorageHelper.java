/*
 * Stores and reads string settings in one private SharedPreferences file, which both methods open
 * by name on every call, so getString sees what setString wrote for the same key.
 */
package ru.yandex.speechkit.internal;

import android.content.Context;
import android.content.SharedPreferences;

class PreferencesStorageHelper {
    final static String TAG = "SpeechKit";

    /**
     * Both methods must use this same file name, or reads will miss earlier writes.
     */
    final static String PREFERENCES_FILE_NAME = "ru.yandex.speechkit";

    /**
     * A key that was never stored reads as "".
     */
    public static String getString(Context applicationContext, String key) {
        SharedPreferences prefs = applicationContext
                .getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public static void setString(Context applicationContext, String key, String value) {
        SharedPreferences.Editor prefs = applicationContext
                .getSharedPreferences(PREFERENCES_FILE_NAME,
                        Context.MODE_PRIVATE).edit();

        // putString only stages the change in this editor; nothing is stored until commit runs.
        prefs.putString(key, value);
        // commit() writes synchronously on the calling thread.
        prefs.commit();
    }
}
