/*
 * Robolectric tests for BackgroundActivity on a 360x640 dp screen. setUp puts a 100x80 cut-out
 * into the shared AppConstants.cachedBitmap, empties FileProvider's static root cache and builds
 * the activity. The tests then click views by id, answer the activities it starts through its
 * shadow, and check results by reading the preview's bitmap or drawing views into bitmaps. The
 * main looper is advanced by hand with idle(), and some static state (cachedBitmap,
 * EditingActivity.stickerIds) lives across tests.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import static zenvitec.girlfriendphoto.girlsphoto.girlfriends.ExitDialogAssert.assertBackAsksThenLeavesOnYes;
import static android.app.Activity.*;
import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.view.MotionEvent.PointerCoords;
import androidx.core.content.FileProvider;
import app.util.AppConstants;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BackgroundActivityTest {
    /**
     * Built fresh for each test in setUp.
     */
    private BackgroundActivity a;

    // The cut-out as FeatherActivity hands it on: 100x80, transparent but for a black 40x20 box.
    @Before
    public void setUp() throws Exception {
        Bitmap cut = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        new Canvas(cut).drawRect(30, 30, 70, 50, new Paint());
        // Set before the activity is built, so the screen starts with this cut-out.
        AppConstants.cachedBitmap = cut;
        // FileProvider keeps its roots for the process, but each test has its own storage dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Built only after the cache is cleared, so provider roots are worked out again against
        // this test's directories.
        a = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        idle();
    }

    @Test
    public void eachThumbnailShowsItsBackground() throws Exception {
        Set<Integer> colours = new HashSet<>();
        // Each button id bN is matched by reflection on R to the drawable bgN, and the shown
        // bitmap's centre pixel is compared with that drawable's centre pixel.
        for (int n : new int[] {21, 22, 23, 24, 25, 27, 29, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 8}) {
            click(R.id.class.getField("b" + n).getInt(null));
            int want = centre(BitmapFactory.decodeResource(a.getResources(), R.drawable.class.getField("bg" + n).getInt(null)));
            assertEquals("b" + n, want, centre(shown()));
            colours.add(want);
        }
        // All 19 centre colours differ, so no button can pass its check while showing another
        // button's background.
        assertEquals(19, colours.size());
    }

    @Test
    public void colourPickerFillsCanvas() {
        click(R.id.colorback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        // the red petal (hue 0) lies a third of the wheel's width right of its centre
        View wheel = ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // The touch is made at x = c + 0.33 × width and y = c; for a 300 px wide wheel that is
        // (249, 150).
        float c = wheel.getWidth() / 2f;
        wheel.dispatchTouchEvent(ev(ACTION_DOWN, c + wheel.getWidth() * 0.33f, c));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Both the background drawable's colour and a drawn pixel are checked, so the colour must
        // also reach the screen.
        assertEquals(Color.RED, ((ColorDrawable) a.canvasLayout.getBackground()).getColor());
        assertEquals(Color.RED, draw(a.canvasLayout).getPixel(5, 5));
    }

    @Test
    public void galleryPickBecomesBackground() throws Exception {
        click(R.id.gal1);
        IntentForResult pick = shadowOf(a).peekNextStartedActivityForResult();
        // The pick intent is wrapped in a chooser, so the ACTION_PICK intent is read from
        // EXTRA_INTENT.
        assertEquals(9072, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers with a 200x100 blue PNG from the cache directory.
        answer(RESULT_OK, picked(Color.BLUE));
        Bitmap bg = shown();
        assertEquals(Color.BLUE, centre(bg));
        // a 2:1 picture is stretched to the canvas's size
        assertEquals(a.imageWidth, bg.getWidth());
        assertEquals(a.imageHeight, bg.getHeight());

        // A file holding text cannot be decoded. The test expects the import_error toast, and
        // assertSame shows the earlier bitmap is still shown.
        File junk = new File(a.getCacheDir(), "junk.png");
        Files.write(junk.toPath(), "not a picture".getBytes());
        click(R.id.gal1);
        answer(RESULT_OK, new Intent().setData(Uri.fromFile(junk)));
        assertEquals(a.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertSame(bg, shown());
    }

    @Test
    public void cameraPhotoBecomesBackground() throws Exception {
        Drawable before = a.previewImage.getDrawable();
        click(R.id.cam1);
        // A cancelled capture shows no toast. A successful capture with no photobg.jpg on disk
        // shows the import_error toast and keeps the old drawable.
        answer(RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        click(R.id.cam1);
        answer(RESULT_OK, null);
        // no photobg.jpg yet
        assertEquals(a.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertSame(before, a.previewImage.getDrawable());

        // A 300x400 green JPEG is written where the camera result is read from.
        save(Color.GREEN, 300, 400, new File(Environment.getExternalStorageDirectory(), "photobg.jpg"));
        click(R.id.cam1);
        IntentForResult shot = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(9062, shot.requestCode);
        assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra("output");
        // The output Uri points at photobg.jpg under the "external" root of the package's
        // ".provider" authority.
        assertEquals("content://" + a.getPackageName() + ".provider/external/photobg.jpg", out.toString());
        answer(RESULT_OK, null);
        Bitmap bg = shown();
        int px = centre(bg);
        // JPEG is lossy, so the green is checked by channel ranges instead of by equality.
        assertTrue(Integer.toHexString(px), Color.green(px) > 220 && Color.red(px) < 30 && Color.blue(px) < 30);
        // 3:4 fitted to the display less a tenth of its width
        assertEquals(324, bg.getWidth());
        assertEquals(432, bg.getHeight());
    }

    @Test
    public void flipMirrorsCutOut() {
        click(R.id.imgflip);
        // Each click adds 180 to rotationY instead of switching back to 0, so two clicks give 360.
        assertEquals(180f, a.erasedImage.getRotationY(), 0f);
        click(R.id.imgflip);
        assertEquals(360f, a.erasedImage.getRotationY(), 0f);
    }

    @Test
    public void girlBecomesStickerAndCanvasTouchHidesControls() throws Exception {
        click(R.id.imggirl);
        idle();
        // The picker holds one item per file in the girls asset folder.
        assertEquals(a.getAssets().list("girls").length, a.girlRecycler.getAdapter().getItemCount());
        int before = a.canvasLayout.getChildCount();
        // Item 1 is compared below with girls/b.png.
        a.girlRecycler.getChildAt(1).performClick();
        idle();
        assertEquals(before + 1, a.canvasLayout.getChildCount());
        StickerView sticker = (StickerView) a.canvasLayout.getChildAt(before);
        assertEquals(centre(BitmapFactory.decodeStream(a.getAssets().open("girls/b.png"))), centre(draw(sticker)));
        // the red delete handle is centred on the picture's top-left corner (12, 12)
        assertEquals(Color.RED, draw(sticker).getPixel(4, 12));
        // an id from another screen's canvas is skipped
        EditingActivity.stickerIds.add(123456);
        // main_rel's listener (a tap from the window is taken first by the clickable rel)
        assertFalse(shadowOf(a.mainLayout).getOnTouchListener().onTouch(a.mainLayout, ev(ACTION_DOWN, 5, 5)));
        // The handle pixel is now transparent, so the canvas's touch listener hid the sticker's
        // controls.
        assertEquals(Color.TRANSPARENT, draw(sticker).getPixel(4, 12));
        // after another girl is added, a click on the first shows the first one's controls
        a.girlRecycler.getChildAt(0).performClick();
        // A second girl is added after the first one's controls were hidden.
        idle();
        sticker.performClick();
        // Clicking the first sticker brings its red handle back.
        assertEquals(Color.RED, draw(sticker).getPixel(4, 12));
    }

    @Test
    public void dragMovesAndPinchScalesCutOut() {
        View v = a.erasedImage;
        // Down at (50, 40) and a move to (80, 60) give a drag of (30, 20).
        v.dispatchTouchEvent(ev(ACTION_DOWN, 50, 40));
        v.dispatchTouchEvent(ev(ACTION_MOVE, 80, 60));
        assertEquals(30f, v.getTranslationX(), 0.01f);
        assertEquals(20f, v.getTranslationY(), 0.01f);
        // A fresh down re-anchors the drag. The pointer-down at index 1 anchors a pinch with
        // fingers 100 px apart, and the move to 200 px apart doubles the scale.
        v.dispatchTouchEvent(ev(ACTION_DOWN, 0, 0));
        v.dispatchTouchEvent(ev(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
        v.dispatchTouchEvent(ev(ACTION_MOVE, 0, 0, 200, 0));
        assertEquals(2f, v.getScaleX(), 0.01f);
        assertEquals(2f, v.getScaleY(), 0.01f);
        // pinched right in, it stops at this screen's minimum of a tenth
        v.dispatchTouchEvent(ev(ACTION_MOVE, 0, 0, 1, 0));
        // A spacing of 1 gives 1 × 1 × 2 / 100 = 0.02, which is clamped up to 0.1.
        assertEquals(0.1f, v.getScaleX(), 0.001f);
    }

    @Test
    public void doneSavesTrimmedCanvasWithoutStickerControls() throws Exception {
        click(R.id.gal1);
        // A transparent backdrop means only opaque content is left after trimming.
        answer(RESULT_OK, picked(Color.TRANSPARENT));
        click(R.id.imggirl);
        idle();
        a.girlRecycler.getChildAt(1).performClick();
        idle();
        click(R.id.finaldone);
        Intent next = null;
        // The loop sleeps in real time so work off the main looper can finish, then idles so its
        // posted results run. It gives up after about 10 s, leaving next null.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(10);
            idle();
            next = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Over a see-through backdrop only the girl's 96 px picture (over the cut-out) is left, its
        // handles would make it 120 px. Each edge of the box touches the picture.
        Bitmap saved = AppConstants.cachedBitmap;
        int w = saved.getWidth(), h = saved.getHeight();
        assertTrue(w + "x" + h, w <= 96 && h <= 96);
        // The midpoints of all four edges are opaque, so the crop is tight to the picture on every
        // side.
        for (int p : new int[] {saved.getPixel(0, h / 2), saved.getPixel(w - 1, h / 2), saved.getPixel(w / 2, 0), saved.getPixel(w / 2, h - 1)}) {
            assertNotEquals(0, Color.alpha(p));
        }
        assertEquals(centre(BitmapFactory.decodeStream(a.getAssets().open("girls/b.png"))), centre(saved));
    }

    @Test
    public void backAsksBeforeLeaving() {
        assertBackAsksThenLeavesOnYes(a);
    }

    private void click(int id) {
        // Clicks without idling, so callers idle themselves when posted work matters.
        a.findViewById(id).performClick();
    }

    private static void idle() {
        // Runs 50 ms of main-looper time, which lets delayed posts in that window run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private Bitmap shown() {
        // Requires the preview to hold a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) a.previewImage.getDrawable()).getBitmap();
    }

    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static Bitmap draw(View v) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    // A picture of one colour, as a JPEG if the name says so, else as a PNG.
    private static File save(int colour, int w, int h, File f) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The quality of 95 only affects JPEG output, because PNG is lossless.
            b.compress(f.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
        }
        return f;
    }

    // A gallery result: a 200x100 PNG of one colour.
    private Intent picked(int colour) throws IOException {
        return new Intent().setData(Uri.fromFile(save(colour, 200, 100, new File(a.getCacheDir(), "pick.png"))));
    }

    private void answer(int code, Intent data) {
        // Takes the next started intent from the shadow (consuming it) and delivers the result for
        // it. A click must have started an activity first.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), code, data);
    }

    // A touch with one finger at each (x, y) pair.
    private static MotionEvent ev(int action, float... xy) {
        // Pointer ids come from the fixed array {0, 1}, so at most two pairs may be passed. Event
        // and down times are 0.
        int n = xy.length / 2;
        PointerCoords[] c = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, new int[] {0, 1}, c, 0, 1, 1, 0, 0, 0, 0);
    }
}
