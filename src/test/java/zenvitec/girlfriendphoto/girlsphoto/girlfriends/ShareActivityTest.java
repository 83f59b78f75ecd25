/*
 * Tests ShareActivity under Robolectric. The screen shows the bitmap held in
 * AppConstants.cachedBitmap. On Share it starts a chooser wrapping an ACTION_SEND of a JPEG, with
 * read permission granted and the stream given as a content Uri of the "<package>.provider"
 * authority. The file's path comes from either the static AppConstants.savedImagePath or a "path"
 * intent extra.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.util.AppConstants;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** Where both save screens put the JPEG: external storage / app title / name. */
    private static String saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), AppConstants.appTitle + "/" + name).getAbsolutePath();
    }

    /** Opens the share screen, checks it shows the cached picture, shares and returns the shared file's path in the provider. */
    private String share(Intent intent) {
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        AppConstants.cachedBitmap = picture;
        // setup() creates, starts and resumes the activity, so its views exist; the bitmap must be
        // cached before this call.
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertSame(picture, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.share_image)).getDrawable()).getBitmap());
        a.findViewById(R.id.btn_share).performClick();
        // Robolectric queues started intents instead of launching them; this call takes the oldest
        // one not yet taken.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(a.getPackageName() + ".provider", stream.getAuthority());
        // Only the Uri's path is returned. The provider exposes external storage under
        // "/external/", so the caller compares against that prefix rather than the file's absolute
        // path.
        return stream.getPath();
    }

    @Test
    public void sharesTheSavedFileFromEitherSaveScreen() {
        // SaveActivity leaves the path in the static.
        AppConstants.savedImagePath = saved("from_save.jpeg");
        // For example, "<storage>/<title>/from_save.jpeg" is shared as
        // "/external/<title>/from_save.jpeg".
        String dir = "/external/" + AppConstants.appTitle + "/";
        // An intent with no extras falls back to the static path.
        assertEquals(dir + "from_save.jpeg", share(new Intent()));
        // EditingActivity passes it in the extra, which wins over a static left from before.
        assertEquals(dir + "from_editor.jpeg", share(new Intent().putExtra("path", saved("from_editor.jpeg"))));
    }
}
