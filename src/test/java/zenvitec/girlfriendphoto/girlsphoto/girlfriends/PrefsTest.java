/*
 * Checks that stored preferences read back. PrefsManager strings land in the shared preferences
 * file named by the app_name string, and the AppConstants int and boolean helpers return what they
 * saved.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppConstants;
import app.util.PrefsManager;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void storedPrefsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsManager prefs = PrefsManager.getInstance(context);
        // Robolectric starts each test with empty preferences, so this is the default: a missing
        // key reads as the empty string, not null.
        assertEquals("", prefs.getString("name"));
        prefs.putString("name", "Ann");
        // A second getInstance call sees the value as well.
        assertEquals("Ann", PrefsManager.getInstance(context).getString("name"));
        // Reading the file directly, with mode 0 (private), shows where PrefsManager keeps the
        // value.
        assertEquals("Ann", context.getSharedPreferences(context.getString(R.string.app_name), 0).getString("name", null));

        // An unset int reads as 1, and an unset boolean reads as false.
        assertEquals(1, AppConstants.getPrefInt(context, "count"));
        AppConstants.savePrefInt(context, "count", 7);
        assertEquals(7, AppConstants.getPrefInt(context, "count"));
        assertFalse(AppConstants.getPrefBoolean(context, "rated"));
        AppConstants.savePrefBoolean(context, "rated", true);
        assertTrue(AppConstants.getPrefBoolean(context, "rated"));
    }
}
