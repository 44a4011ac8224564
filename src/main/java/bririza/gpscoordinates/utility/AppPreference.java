/*
 * Holds one static SharedPreferences for the whole process, named after the package and private to
 * the app, and reads and writes ints in it.
 */
package bririza.gpscoordinates.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences. Init must be called before putInt or getInt.
 */
public class AppPreference {
    /**
     * Null until Init runs, so putInt or getInt called before it throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void Init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
