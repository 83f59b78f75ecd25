/*
 * Tests the launcher screen StartActivity under Robolectric, with native graphics and a 360x640 dp
 * screen. Both the cut-out button and the edit button start a chooser around an ACTION_PICK of
 * images. The chosen Uri is decoded into AppConstants.cachedBitmap before CropActivity or
 * EditingActivity is started. A gallery pick is played by registering bytes for a content Uri with
 * the shadow content resolver and then handing the chooser a result. Unreadable, missing or
 * cancelled picks must start nothing, leave the cache empty and keep the screen open.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.AppConstants;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act.CropActivity;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act.EditingActivity;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act.StartActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartActivityTest {
    /**
     * Gives each served Uri its own id. Because of the pre-increment the first id is 1, so media/0
     * is never registered. JUnit makes a new instance for each test, so the ids restart in each
     * test.
     */
    private int served;

    /** Serves the bytes at a new content Uri of the activity's content resolver, as a gallery does. */
    private Uri serve(Activity activity, byte[] bytes) {
        Uri uri = Uri.parse("content://media/external/images/media/" + ++served);
        // The supplier makes a new stream on each open, so the activity can read the Uri more than
        // once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    private Uri png(Activity activity, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A blue picture with one red pixel at (0, 0) lets the test tell that the decoded copy
        // kept its pixels and was not flipped or rotated.
        b.eraseColor(Color.BLUE);
        b.setPixel(0, 0, Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the colours decode back exactly; Android ignores the quality value
        // for PNG.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return serve(activity, out.toByteArray());
    }

    /** Clicks the button, checks the gallery chooser it asks for and feeds it the picked uri. */
    private Intent pick(StartActivity activity, int button, int result, Uri uri) {
        activity.findViewById(button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());
        // A null uri gives a null result Intent, as a picker returning no data would.
        // receiveResult delivers the result to onActivityResult for the chooser's request.
        shadowOf(activity).receiveResult(chooser, result, uri == null ? null : new Intent().setData(uri));
        // Null when the activity started nothing in response.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pickedPhotoOpensInCutOutOrEditor() throws IOException {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Draws the whole window, sized by the w360dp-h640dp qualifier, into a bitmap and writes
        // it to target/screens/launcher.png. Native graphics mode gives real pixels; nothing here
        // is asserted.
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/launcher.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // With a 120x80 picture, (60, 40) is the centre, so the cached copy must keep that size,
        // the red corner and the blue fill.
        Intent next = pick(activity, R.id.btn_cutout, Activity.RESULT_OK, png(activity, 120, 80));
        assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
        // The picked picture is handed on through the static, not looked up again.
        Bitmap picked = AppConstants.cachedBitmap;
        assertEquals(120, picked.getWidth());
        assertEquals(80, picked.getHeight());
        assertEquals(Color.RED, picked.getPixel(0, 0));
        assertEquals(Color.BLUE, picked.getPixel(60, 40));

        // The same activity is used again; a 90-wide picture shows that the cache was replaced,
        // not left from the cut-out pick.
        next = pick(activity, R.id.btn_edit, Activity.RESULT_OK, png(activity, 90, 60));
        assertEquals(EditingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(90, AppConstants.cachedBitmap.getWidth());
    }

    @Test
    public void unreadableOrCancelledPickOpensNothing() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Cleared first, because the static can still hold a bitmap from an earlier test; the
        // final null check then shows that no failed pick filled it.
        AppConstants.cachedBitmap = null;
        assertNull(pick(activity, R.id.btn_cutout, Activity.RESULT_OK, serve(activity, "not a picture".getBytes())));
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        // This Uri was never registered, since served ids start at 1, so opening it fails.
        assertNull(pick(activity, R.id.btn_edit, Activity.RESULT_OK, Uri.parse("content://media/external/images/media/0")));
        // Reset here so that the later null toast check covers only the cancelled pick and the
        // pick with no data.
        ShadowToast.reset();
        // A cancelled result must be ignored even when the Uri points to a readable picture.
        assertNull(pick(activity, R.id.btn_edit, Activity.RESULT_CANCELED, png(activity, 10, 10)));
        assertNull(pick(activity, R.id.btn_cutout, Activity.RESULT_OK, null));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(AppConstants.cachedBitmap);
        assertFalse(activity.isFinishing());
    }
}
