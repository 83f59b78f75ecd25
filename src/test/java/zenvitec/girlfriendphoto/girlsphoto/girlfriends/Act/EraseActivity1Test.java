/*
 * Robolectric tests for EraseActivity1 on a 360x640 dp screen. open paints a 100x100 picture of up
 * to four colour areas into AppConstants.cachedBitmap and builds the screen, which shows it at
 * 360x360 in the second child of main_rel. touch sends one-finger strokes and pinch two-finger
 * gestures, and pixel draws the erase view to read what is shown. Undo and redo run off the main
 * thread behind a dialog, so step polls in real time, idling the looper, until the dialog closes.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import static zenvitec.girlfriendphoto.girlsphoto.girlfriends.ExitDialogAssert.assertBackAsksThenLeavesOnYes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.util.AppConstants;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EraseActivity1Test {
    /**
     * Opaque ARGB colours, so an erased pixel is told apart by its alpha of 0.
     */
    static final int BG = 0xFF20A040, SHAPE = 0xFFD02020;
    EraseActivity1 activity;
    ViewGroup mainRel;
    View eraseView;

    /** Opens the screen on a 100x100 picture, which it scales to 360x360. */
    void open(int bg, int topRight, int bottomRight, int square) {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The square covers 30..69 on both axes; the rest of the left half is bg; the right half
        // is topRight above y 50 and bottomRight below. At 3.6× on screen, the square spans about
        // 108..252.
        for (int y = 0; y < 100; y++) for (int x = 0; x < 100; x++)
            picture.setPixel(x, y, x >= 30 && x < 70 && y >= 30 && y < 70 ? square : x < 50 ? bg : y < 50 ? topRight : bottomRight);
        AppConstants.cachedBitmap = picture;
        activity = Robolectric.buildActivity(EraseActivity1.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mainRel = activity.findViewById(R.id.main_rel);
        // Child 0 is the guide view that Restore makes visible.
        eraseView = mainRel.getChildAt(1);
        assertEquals(360, eraseView.getWidth());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    static MotionEvent ev(int action, float x, float y) {
        // Single-pointer event stamped with the current uptime.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** Touches down at the first point, moves through the rest and lifts at the last. */
    static void touch(View v, float... xy) {
        // Needs at least one (x, y) pair; a single pair sends only down and up.
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
    }

    int pixel(int x, int y) {
        Bitmap shown = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        // Draws the whole erase view on every call, so each check sees the current state.
        eraseView.draw(new Canvas(shown));
        return shown.getPixel(x, y);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 5 s. Each pass sleeps 20 ms of real time, then idles so the worker's
        // posted dismiss can run.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks undo or redo and waits until the worker thread has dismissed its dialog. */
    void step(int id) throws InterruptedException {
        click(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must already be showing right after the click, or the wait below would pass
        // at once.
        assertTrue(dialog.isShowing());
        await(() -> !dialog.isShowing());
    }

    @Test
    public void eraseAutoRestoreUndoRedoZoomAndDone() throws Exception {
        open(BG, BG, BG, SHAPE);
        // Zoom (the start mode): a touch leaves the picture alone, a drag pans, a pinch zooms.
        touch(eraseView, 180, 380, 200, 380);
        assertEquals(SHAPE, pixel(180, 180));
        // Dragging the container from (100, 100) to (150, 130) moves it by (50, 30).
        touch(mainRel, 100, 100, 150, 130);
        assertEquals(50f, mainRel.getTranslationX(), 0.01f);
        assertEquals(30f, mainRel.getTranslationY(), 0.01f);
        pinch(mainRel, 100, 200);
        assertEquals(2f, mainRel.getScaleX(), 0.01f);

        // Manual: a brush of radius 28 clears a line 200 px above the finger.
        click(R.id.iv_Manual);
        // The finger line at y 380 erases at y 180 from x 130 to 230. Points 35 px above and below
        // it stay, while (130, 200), 20 px off the line, is cleared.
        touch(eraseView, 130, 380, 230, 380);
        assertEquals(0, Color.alpha(pixel(180, 180)));
        assertEquals(0, Color.alpha(pixel(130, 200)));
        assertEquals(SHAPE, pixel(180, 145));
        assertEquals(SHAPE, pixel(180, 215));

        // Auto: lifting the finger 200 px below the background clears all of it, not the shape.
        click(R.id.iv_Auto);
        // The touch at (10, 210) acts on (10, 10) in the background. Everything connected to it is
        // cleared, and the square is kept.
        touch(eraseView, 10, 210);
        assertEquals(0, Color.alpha(pixel(10, 10)));
        assertEquals(0, Color.alpha(pixel(350, 350)));
        assertEquals(SHAPE, pixel(120, 120));

        // Restore brings the original pixels back under the brush, with the guide view shown.
        click(R.id.iv_Restore);
        assertEquals(View.VISIBLE, mainRel.getChildAt(0).getVisibility());
        touch(eraseView, 130, 380, 230, 380);
        assertEquals(SHAPE, pixel(180, 180));

        // The first undo reverts the restore, so (180, 180) is clear again. The second reverts
        // auto, bringing the background back but not the earlier manual line.
        step(R.id.iv_undo);
        assertEquals(0, Color.alpha(pixel(180, 180)));
        step(R.id.iv_undo);
        assertEquals(BG, pixel(10, 10));
        assertEquals(0, Color.alpha(pixel(180, 180)));
        // Redo applies the auto erase again.
        step(R.id.iv_redo);
        assertEquals(0, Color.alpha(pixel(10, 10)));

        click(R.id.iv_done);
        assertEquals(FeatherActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap result = AppConstants.cachedBitmap;
        // The result keeps the 360 px screen size, not the 100 px input.
        assertEquals(360, result.getWidth());
        assertEquals(0, Color.alpha(result.getPixel(10, 10)));
        assertEquals(0, Color.alpha(result.getPixel(180, 180)));
        assertEquals(SHAPE, result.getPixel(120, 120));
        assertTrue(activity.isFinishing());
    }

    static MotionEvent two(int action, float x1, float x2) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids 0 and 1, both on y 100, so the spacing is x2 − x1.
        props[1].id = 1;
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = x1; a.y = 100;
        b.x = x2; b.y = 100;
        return MotionEvent.obtain(0, 0, action, 2, props, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers come down "from" px apart and spread (or close) to "to" px apart. */
    static void pinch(View v, float from, float to) {
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 comes down "from" px from the first finger, then moves to "to" px away.
        v.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100 + from));
        v.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, 100, 100 + to));
    }

    @Test
    public void autoEraseKeepsWithinThresholdStopsAtClearedPixelsAndUndoesOneStep() throws Exception {
        // 0x99 − 0x80 = 25 and 0xA8 − 0x80 = 40 on each channel.
        int a = 0xFF808080, b = 0xFF999999, c = 0xFFA8A8A8; // b is 25 and c 40 from a
        open(a, b, c, a);
        click(R.id.iv_Manual);
        // The stroke at x 90 erases along x 90 from y 0 to 360, about 28 px either side.
        touch(eraseView, 90, 200, 90, 560); // a cleared wall from top to bottom at x 62..118
        click(R.id.iv_Auto);
        // The fill starts at (30, 180), left of the cleared wall, so the square's matching colour
        // at (150, 180) beyond the wall is kept.
        touch(eraseView, 30, 380);
        assertEquals(0, Color.alpha(pixel(30, 180)));
        assertEquals(a, pixel(150, 180));
        // From (150, 90), right of the wall, the fill takes a, then b (25 away) in the top right,
        // but stops at c (40 away) with the default threshold.
        touch(eraseView, 150, 290);
        assertEquals(0, Color.alpha(pixel(150, 90)));
        assertEquals(0, Color.alpha(pixel(270, 90)));
        assertEquals(c, pixel(270, 270));
        touch(eraseView, 150, 290); // on a cleared pixel: nothing, and no step to undo
        // One undo brings b back but keeps the first fill, so the repeated touch added no step.
        step(R.id.iv_undo);
        assertEquals(b, pixel(270, 90));
        assertEquals(0, Color.alpha(pixel(30, 180)));
        ((SeekBar) activity.findViewById(R.id.threshold_seekbar)).setProgress(35); // threshold 45
        // With threshold 45, c at 40 is now taken.
        touch(eraseView, 150, 290);
        assertEquals(0, Color.alpha(pixel(270, 270)));
    }

    @Test
    public void undoWithNothingDoneAndRedoAfterANewStrokeChangeNothing() throws Exception {
        open(BG, BG, BG, BG);
        // Undo with an empty history leaves the picture as it was.
        step(R.id.iv_undo);
        assertEquals(BG, pixel(30, 30));
        click(R.id.iv_Manual);
        touch(eraseView, 30, 230);
        step(R.id.iv_undo);
        assertEquals(BG, pixel(30, 30));
        // A new stroke at (300, 300) after an undo clears the redo history, so the redo brings
        // nothing back.
        touch(eraseView, 300, 500);
        step(R.id.iv_redo);
        assertEquals(BG, pixel(30, 30));
        assertEquals(0, Color.alpha(pixel(300, 300)));
    }

    @Test
    public void barsSetOffsetAndRadiusAndOnlyZoomMovesTheContainer() {
        open(BG, BG, BG, BG);
        click(R.id.iv_Manual);
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(300); // offset 0
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(0); // radius 10
        // With offset 0 and radius 10, the pixel under the finger clears and one 15 px below
        // stays.
        touch(eraseView, 100, 100);
        assertEquals(0, Color.alpha(pixel(100, 100)));
        assertEquals(BG, pixel(100, 115));
        // Outside zoom mode, dragging the container leaves its translation at 0.
        touch(mainRel, 100, 450, 150, 450);
        assertEquals(0f, mainRel.getTranslationX(), 0f);

        click(R.id.iv_Zoom);
        // In zoom mode a touch on the picture erases nothing.
        touch(eraseView, 200, 200);
        assertEquals(BG, pixel(200, 200));
        // Dragging by 50 in zoom mode moves the container by 50.
        touch(mainRel, 100, 450, 150, 450);
        assertEquals(50f, mainRel.getTranslationX(), 0.01f);
        pinch(mainRel, 100, 200);
        // Lifting one finger of two: the drag picks up where the other finger is, with no jump.
        mainRel.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 105));
        // The first move after the lift only re-anchors, so the translation stays at 50 although
        // the finger is at (300, 300).
        mainRel.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 300, 300));
        assertEquals(50f, mainRel.getTranslationX(), 0.01f);
        mainRel.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 310, 290));
        // The next move of (+10, −10) gives a translation of (60, −10).
        assertEquals(60f, mainRel.getTranslationX(), 0.01f);
        assertEquals(-10f, mainRel.getTranslationY(), 0.01f);
    }

    @Test
    public void backAsksFirstAndLeavesOnlyOnYes() {
        open(BG, BG, BG, BG);
        // Back must show the exit dialog and finish only when it is answered yes.
        assertBackAsksThenLeavesOnYes(activity);
    }
}
