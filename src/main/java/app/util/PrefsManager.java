/*
 * Reads and writes string preferences in a private file named by the app_name string resource. It
 * goes through one shared instance, which getInstance must create before any read or write.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;

public class PrefsManager {

    private static PrefsManager instance = null;
    private static Context appContext = null;
    public static String prefsName;

    public static PrefsManager getInstance(Context context) {

        // Every call replaces the stored context and file name, even when the instance already
        // exists.
        appContext = context.getApplicationContext();
        prefsName = context.getString(R.string.app_name);
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    /**
     * Retrieve prefs of type string.
     **/
    public String getString(String key) {
        if (appContext != null) {
            SharedPreferences sp = appContext.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            // A key never stored reads as "", the same value returned when no context is set.
            return sp.getString(key, "");
        } else {
            return "";
        }
    }

    /** Store prefs of type string. */
    public void putString(String key, String value) {
        SharedPreferences sp = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit() writes synchronously, and its success flag is ignored here.
        editor.commit();
    }
}
