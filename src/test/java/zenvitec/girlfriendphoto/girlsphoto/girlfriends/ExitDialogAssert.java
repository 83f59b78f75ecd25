/*
 * Drives an activity's exit dialog under Robolectric: it finds the most recently shown dialog
 * through ShadowDialog and clicks its views by the noexit and yesexit ids.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import org.robolectric.shadows.ShadowDialog;

/** The screens' shared "Do you want to leave?" dialog, as a user answers it. */
public class ExitDialogAssert {

    /** Back shows the dialog; "No" closes it and stays, "Yes" after a second Back leaves. */
    public static void assertBackAsksThenLeavesOnYes(Activity a) {
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.noexit).performClick();
        // One check covers both: No must dismiss the dialog and must not start finishing the
        // activity.
        assertFalse(dialog.isShowing() || a.isFinishing());
        a.onBackPressed();
        // Looked up again, since the second Back may show a new dialog object.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yesexit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());
    }
}
