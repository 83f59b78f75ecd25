/*
 * Robolectric tests that drive the feathering screen through its real views and check the bitmaps
 * it shows and hands on. Each test first puts a known cut-out into the static
 * AppConstants.cachedBitmap and then builds the activity, which reads that picture during setup.
 * The tests then move the seekbar and fire its release callback, tap the background button and
 * drag the image. They assert on the bitmap in the main view and on what Done leaves in the same
 * static field. The helpers read the shown bitmap, fire the release step and count partly
 * transparent pixels at the shape's left edge.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import static zenvitec.girlfriendphoto.girlsphoto.girlfriends.ExitDialogAssert.assertBackAsksThenLeavesOnYes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.util.AppConstants;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FeatherActivityTest {
    static final int SHAPE = 0xFFD02020;
    Bitmap cutOut;
    FeatherActivity activity;
    ImageView mainImg;

    /** An opaque red square (50..150) on a transparent 200x200 picture. */
    @Before
    public void start() {
        cutOut = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 50; y < 150; y++) for (int x = 50; x < 150; x++) cutOut.setPixel(x, y, SHAPE);
        // This must happen before the activity is built, because the activity reads the cache
        // during setup; later assertSame checks compare against this same object.
        AppConstants.cachedBitmap = cutOut;
        activity = Robolectric.buildActivity(FeatherActivity.class).setup().get();
        // Runs anything the setup posted to the main thread before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        mainImg = activity.findViewById(R.id.main_img);
    }

    static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    void release(int progress) {
        SeekBar bar = activity.findViewById(R.id.seekbar);
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so the listener is read by reflection
        // from the SeekBar's private field and called by hand, since the screen acts on release.
        SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        l.onStopTrackingTouch(bar);
    }

    /** Counts pixels of row 100 near the left edge (x = 50) with alpha strictly between 0 and 255. */
    static int softPixels(Bitmap b) {
        int soft = 0;
        // alpha % 255 is non-zero only for alpha 1..254, so fully clear and fully opaque pixels
        // are skipped; x 40..69 straddles the square's left edge at x = 50.
        for (int x = 40; x < 70; x++) if (Color.alpha(b.getPixel(x, 100)) % 255 != 0) soft++;
        return soft;
    }

    void clickBackground(int times) {
        for (int i = 0; i < times; i++) activity.findViewById(R.id.imgbgtransparent).performClick();
    }

    @Test
    public void featherBackgroundsDragAndDone() {
        assertSame(cutOut, shown(mainImg));
        int[] bgs = {R.drawable.tbg1, R.drawable.tbg3, R.drawable.tbg, R.drawable.tbg5, R.drawable.tbg4, R.drawable.tbg1};
        int[] icons = {R.drawable.icon_bg_transparent, R.drawable.icon_bg_black, R.drawable.icon_bg_green,
                R.drawable.icon_gray_bg, R.drawable.icon_bg_white, R.drawable.icon_bg_transparent};
        ImageView bg = activity.findViewById(R.id.tbg_img);
        ImageView button = activity.findViewById(R.id.imgbgtransparent);
        int last = 0;
        for (int i = 0; i < bgs.length; i++) {
            // The first pass clicks zero times to check the starting background, and each later
            // pass advances one step; the sixth entry equals the first, so the cycle wraps after
            // five.
            clickBackground(i > 0 ? 1 : 0);
            Bitmap art = BitmapFactory.decodeResource(activity.getResources(), bgs[i]);
            int colour = shown(bg).getPixel(shown(bg).getWidth() / 2, shown(bg).getHeight() / 2);
            assertEquals(art.getPixel(art.getWidth() / 2, art.getHeight() / 2), colour);
            // Neighbouring backgrounds must differ at the centre, or the match against the art
            // above could pass with no change at all.
            assertNotEquals(last, colour);
            last = colour;
            if (i > 0) assertEquals(icons[i], shadowOf(button.getDrawable()).getCreatedFromResId());
        }

        release(10);
        Bitmap soft = shown(mainImg);
        // Feathering leaves the centre opaque and the far-left pixel clear, and softens at least
        // five pixels across the edge; the source cut-out has no soft pixels, so it is left
        // untouched.
        assertEquals(SHAPE, soft.getPixel(100, 100));
        assertEquals(0, Color.alpha(soft.getPixel(5, 100)));
        assertTrue("soft pixels across the edge: " + softPixels(soft), softPixels(soft) >= 5);
        assertEquals(0, softPixels(cutOut));
        clickBackground(1);
        // Changing the background keeps the same feathered bitmap object rather than redrawing it.
        assertSame(soft, shown(mainImg));
        release(0);
        // Progress 0 shows the original cut-out object again, not a copy.
        assertSame(cutOut, shown(mainImg));

        long t = SystemClock.uptimeMillis();
        mainImg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A drag from (100,100) to (140,70) moves the view by +40 horizontally and -30 vertically.
        mainImg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 140, 70, 0));
        assertEquals(40f, mainImg.getTranslationX(), 0.01f);
        assertEquals(-30f, mainImg.getTranslationY(), 0.01f);

        release(8);
        Bitmap feathered = shown(mainImg);
        activity.findViewById(R.id.menu_done).performClick();
        assertEquals(BackgroundActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Done passes on exactly the bitmap on screen, through the same static field, when it
        // starts BackgroundActivity.
        assertSame(feathered, AppConstants.cachedBitmap);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void featheringStartsFromTheCutOutEachTimeAndZeroUndoesIt() {
        release(10);
        Bitmap once = shown(mainImg);
        release(20);
        release(10);
        // 10 after 20 matches the first 10, so each release blurs the original cut-out rather than
        // the previous result.
        assertTrue(once.sameAs(shown(mainImg)));
        release(0);
        clickBackground(1);
        // Zero restores the cut-out even after a background change in between.
        assertSame(cutOut, shown(mainImg));
        activity.findViewById(R.id.menu_done).performClick();
        assertSame(cutOut, AppConstants.cachedBitmap);
    }

    @Test
    public void backAsksFirstAndLeavesOnlyOnYes() {
        assertBackAsksThenLeavesOnYes(activity);
    }
}
