/*
 * Robolectric tests for the crop screen, each opening a fresh activity on an 800x600 picture with
 * a red top-left quarter, put into AppConstants.cachedBitmap before the build. Colours sampled
 * just off the crop view's centre show where the red quarter sits after rotation. Ratio buttons
 * recolour their labels and shape the crop that Save leaves in the same static field when it
 * starts EraseActivity1. The Back key asks before leaving, while the header arrow leaves at once.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends;

import static zenvitec.girlfriendphoto.girlsphoto.girlfriends.ExitDialogAssert.assertBackAsksThenLeavesOnYes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppConstants;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act.CropActivity;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act.EraseActivity1;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CropActivityTest {
    /**
     * Label order matches the ratio buttons in the first test, so index i of each refers to the
     * same ratio.
     */
    private static final int[] LABELS = {R.id.txtfree, R.id.txtcrop11, R.id.txtcrop34, R.id.txtcrop43, R.id.txtcrop169, R.id.txtcrop916};

    /** Opens the crop screen on an 800x600 picture, blue with a red top-left quarter. */
    private CropActivity open() {
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Canvas c = new Canvas(b);
        // Clips to the top-left 400x300, so only that quarter turns red.
        c.clipRect(0, 0, 400, 300);
        c.drawColor(Color.RED);
        AppConstants.cachedBitmap = b;
        return Robolectric.buildActivity(CropActivity.class).setup().get();
    }

    /** The colour shown 20px left/up (dx, dy = -1) or right/down (+1) of the crop view's centre. */
    private int shown(CropActivity a, int dx, int dy) {
        View v = a.findViewById(R.id.crop_imageview);
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        // Samples 20px either side of the centre, inside whichever quarter lies in that direction.
        return shot.getPixel(v.getWidth() / 2 + 20 * dx, v.getHeight() / 2 + 20 * dy);
    }

    private Bitmap save(CropActivity a) {
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(EraseActivity1.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        return AppConstants.cachedBitmap;
    }

    private static void assertShape(Bitmap crop, float w, float h) {
        // The longer side of every saved crop is 500px, whatever the ratio.
        assertEquals(500, Math.max(crop.getWidth(), crop.getHeight()));
        assertEquals(w / h, (float) crop.getWidth() / crop.getHeight(), 0.01f);
    }

    @Test
    public void eachRatioMarksItsLabelAndShapesTheSavedCrop() {
        // Free crop keeps the picture's own 800x600 shape, hence 4:3.
        int[][] ratios = {{R.id.free, 4, 3}, {R.id.crop11, 1, 1}, {R.id.crop34, 3, 4},
                {R.id.crop43, 4, 3}, {R.id.crop169, 16, 9}, {R.id.crop916, 9, 16}};
        int green = org.robolectric.RuntimeEnvironment.getApplication().getColor(R.color.colorPrimaryGreen);
        for (int i = 0; i < ratios.length; i++) {
            CropActivity a = open();
            assertEquals(Color.RED, shown(a, -1, -1));
            assertEquals(Color.BLUE, shown(a, 1, 1));
            // Pressing the previous ratio first, which is the last one when i is 0, shows that the
            // tested button changes the selection rather than matching a default.
            a.findViewById(ratios[(i + 5) % 6][0]).performClick();
            a.findViewById(ratios[i][0]).performClick();
            for (int l = 0; l < LABELS.length; l++) {
                // Only the chosen label turns green; all the others stay white.
                assertEquals(l == i ? green : Color.WHITE, ((TextView) a.findViewById(LABELS[l])).getCurrentTextColor());
            }
            assertShape(save(a), ratios[i][1], ratios[i][2]);
        }
    }

    @Test
    public void rotateTurnsThePictureAQuarterMoreEachPress() {
        CropActivity a = open();
        // The red quarter goes round clockwise: top-left, top-right, bottom-right, bottom-left, top-left.
        int[][] red = {{1, -1}, {1, 1}, {-1, 1}, {-1, -1}};
        for (int[] corner : red) {
            // This button turns the picture a quarter clockwise each time.
            a.findViewById(R.id.btn_undo).performClick();
            assertEquals(Color.RED, shown(a, corner[0], corner[1]));
            assertEquals(Color.BLUE, shown(a, -corner[0], -corner[1]));
        }
        // Four presses bring it back to the start, so this fifth press leaves a single quarter
        // turn: 800x600 becomes 600x800, a 3:4 shape, with the red now at the top right.
        a.findViewById(R.id.btn_undo).performClick();
        Bitmap crop = save(a);
        assertShape(crop, 3, 4);
        assertEquals(Color.RED, crop.getPixel(crop.getWidth() - 10, 10));
    }

    @Test
    public void backAsksBeforeLeavingButTheHeaderArrowLeavesAtOnce() {
        CropActivity a = open();
        assertBackAsksThenLeavesOnYes(a);

        a = open();
        // Clears the dialog record from the check above, so the null check below only sees the
        // header arrow's effect.
        ShadowDialog.reset();
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
