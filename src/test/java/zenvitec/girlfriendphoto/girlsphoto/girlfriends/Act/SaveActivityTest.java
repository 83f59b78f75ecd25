/*
 * Robolectric tests for the final editing screen, which composes the captured photo with a frame,
 * effect filters, overlays, stickers and styled text, then saves a JPEG and opens sharing. Setup
 * puts a green photo with a blue square into AppConstants.cachedBitmap before building the
 * activity, so the saved file can be checked against known colours. Text work goes through a
 * separate dialog, textDialog, whose views are looked up on the dialog. Stickers from the text
 * tool and from both pagers end up as children of the static SaveActivity.saveFrame, which the
 * tests count before and after each action. Every click idles the main looper so posted work
 * settles before anything is asserted.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import static zenvitec.girlfriendphoto.girlsphoto.girlfriends.ExitDialogAssert.assertBackAsksThenLeavesOnYes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import app.util.AppConstants;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {
    /**
     * Both colours are opaque, so the saved JPEG can be checked channel by channel against them.
     */
    private static final int GREEN = 0xFF00A000, BLUE = 0xFF0000C8;
    private SaveActivity a;

    @Before
    public void start() {
        // A portrait picture like BackgroundActivity's capture: green, a blue square at bottom left.
        Bitmap photo = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREEN);
        Canvas c = new Canvas(photo);
        c.clipRect(40, 360, 120, 440);
        c.drawColor(BLUE);
        // The photo must be cached before the activity is built, because setup reads it.
        AppConstants.cachedBitmap = photo;
        a = Robolectric.buildActivity(SaveActivity.class).setup().get();
        idleMainLooper();
    }

    private static void click(View v) { v.performClick(); idleMainLooper(); }
    private void click(int id) { click(a.findViewById(id)); }
    /**
     * The text dialog's views are not in the activity's tree, so they are looked up on the dialog
     * itself.
     */
    private View d(int id) { return a.textDialog.findViewById(id); }
    private static boolean shown(View v) { return v.getVisibility() == View.VISIBLE; }

    private boolean showsAsset(ImageView v, String path) throws IOException {
        try (InputStream in = a.getAssets().open(path)) {
            // Compares the pixels of the shown bitmap with a fresh decode of the asset, so the
            // check holds even when the two are different bitmap objects.
            return ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(in));
        }
    }

    private static Bitmap draw(View v) {
        // Renders the view offscreen at its laid-out size, so the view must already be measured.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static float[] matrix(ImageView v) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) v.getColorFilter()).getColorMatrix(m);
        return m.getArray();
    }

    // The red delete handle at the sticker's top-left corner shows while its controls do.
    private static boolean showsHandle(View sticker) {
        // The point is 12dp in and 4.8dp down, in pixels; at a density of 2 that is (24, 10),
        // where the handle's pure red shows.
        float h = 12 * sticker.getResources().getDisplayMetrics().density;
        return draw(sticker).getPixel(Math.round(h), Math.round(h * 0.4f)) == Color.RED;
    }

    private static void assertNear(int want, int got) {
        // Checks blue, green and red (shifts 0, 8, 16) each within 12 and ignores alpha, allowing
        // for the small colour shifts that JPEG compression brings.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(got), want >> shift & 255, got >> shift & 255, 12);
    }

    @Test
    public void frameThumbnailsSetTheFrameAndNoneClearsIt() throws IOException {
        ImageView bg = a.findViewById(R.id.bgview);
        String[] thumbs = a.getAssets().list("thumbframes"), frames = a.getAssets().list("frames");
        // The first frame is already shown before the frame tool is opened.
        assertTrue(showsAsset(bg, "frames/" + frames[0]));
        click(R.id.imgFrame);
        RecyclerView list = a.findViewById(R.id.hl_background);
        // Walking backwards means the first click picks a frame other than the starting one, so
        // each step shows a change.
        for (int i = thumbs.length - 1; i >= 0; i--) {
            // findViewHolderForAdapterPosition gives null for cells that are not laid out, so
            // every thumbnail must fit on screen.
            ImageView cell = (ImageView) list.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(showsAsset(cell, "thumbframes/" + thumbs[i]));
            click(cell);
            assertTrue(showsAsset(bg, "frames/" + frames[i]));
        }
        click(R.id.noneimage);
        assertNull(bg.getDrawable());
    }

    @Test
    public void eachEffectThumbnailGivesThePhotoItsFilter() {
        ImageView photo = a.findViewById(R.id.saveimgfinal);
        // Builds the ids ef_original, ef1, ef2 and so on by name; only the numbers listed here are
        // checked.
        for (String n : "_original 1 2 4 5 6 7 9 10 11 12 14 15 16 17 18 19 20 21 22".split(" ")) {
            ImageView thumb = a.findViewById(a.getResources().getIdentifier("ef" + n, "id", a.getPackageName()));
            click(thumb);
            // A delta of 0 means the photo must carry the very same matrix values as the thumbnail
            // it was picked from.
            assertArrayEquals(matrix(thumb), matrix(photo), 0f);
        }
    }

    @Test
    public void textToolStylesTheTextAndSavesItAsASticker() {
        click(R.id.imgText);
        TextView text = (TextView) d(R.id.tvMainText);
        a.textDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
        assertTrue(a.textDialog.isShowing()); // only Back closes it
        click(d(R.id.llAddText));
        assertTrue(shown(d(R.id.rlAddText)));
        ((EditText) d(R.id.edtText)).setText("jump");
        click(d(R.id.imgBtnAddTextDone));
        assertEquals("jump", text.getText().toString());
        assertFalse(shown(d(R.id.rlAddText)));

        click(d(R.id.llTextSize));
        assertTrue(shown(d(R.id.rlTextSize)));
        ((SeekBar) d(R.id.skbTextSize)).setProgress(100);
        // At full progress the text size is 130sp, converted to pixels with scaledDensity.
        assertEquals(130 * a.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);

        click(d(R.id.llTextPattern));
        assertTrue(shown(d(R.id.rlTextPattern)));
        GridView patterns = (GridView) d(R.id.gvTextPattern);
        assertEquals(10, patterns.getAdapter().getCount());
        patterns.performItemClick(patterns.getChildAt(3), 3, 3);
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);

        // The picker's cyan petal lies left of the wheel's centre; OK sets it and drops the pattern.
        click(d(R.id.llTextColor));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View wheel = shadowOf(picker).getView();
        // Touching 17% of the width at half the height lands on the wheel's cyan.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.17f, wheel.getHeight() / 2f, 0));
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Color.CYAN, text.getCurrentTextColor());
        // Picking a colour drops the pattern shader, so the plain colour shows.
        assertNull(text.getPaint().getShader());

        click(d(R.id.llTextStyle));
        GridView fonts = (GridView) d(R.id.gvFontstyle);
        for (int i = 0; i < 3; i++) {
            fonts.performItemClick(fonts.getChildAt(i), i, i);
            // Copies the text's paint and swaps only the typeface for the font named by item i;
            // equal widths of a mixed sample show that font is in use.
            Paint font = new Paint(text.getPaint());
            font.setTypeface(Typeface.createFromAsset(a.getAssets(), (String) fonts.getAdapter().getItem(i)));
            assertEquals(font.measureText("Hi Wm"), text.getPaint().measureText("Hi Wm"), 0.01f);
        }

        click(d(R.id.llTextBlur));
        assertTrue(shown(d(R.id.rlTextBlur)));
        for (int id : new int[]{R.id.rbInner, R.id.rbNormal, R.id.rbOuter, R.id.rbSolid}) {
            // Clearing to none before each style proves that every style sets a blur filter from
            // an empty state.
            click(d(R.id.rbNone));
            assertNull(text.getPaint().getMaskFilter());
            click(d(id));
            assertTrue(text.getPaint().getMaskFilter() instanceof BlurMaskFilter);
        }
        // The blur of this large text in the last font reaches the text view's bottom edge.

        int before = SaveActivity.saveFrame.getChildCount();
        // Saving closes the dialog and appends one sticker as the next child of the static frame.
        click(d(R.id.imgSave));
        assertFalse(a.textDialog.isShowing());
        assertEquals(before + 1, SaveActivity.saveFrame.getChildCount());
        Bitmap sticker = draw((StickerView) SaveActivity.saveFrame.getChildAt(before));
        int[] px = new int[sticker.getWidth() * sticker.getHeight()]; // the text shows in cyan
        sticker.getPixels(px, 0, sticker.getWidth(), 0, 0, sticker.getWidth(), sticker.getHeight());
        // More than 30 pixels of exact cyan prove the styled text was drawn into the sticker.
        assertTrue(Arrays.stream(px).filter(c -> c == Color.CYAN).count() > 30);
    }

    @Test
    public void textToolAsksForTextFirst() {
        click(R.id.imgText);
        for (int id : new int[]{R.id.llTextSize, R.id.llTextColor, R.id.llTextPattern, R.id.llTextStyle, R.id.llTextBlur}) {
            ShadowToast.reset();
            click(d(id));
            // With no text, every tool only shows this toast.
            assertEquals(a.getString(R.string.please_add_text_first), ShadowToast.getTextOfLatestToast());
        }
        for (int id : new int[]{R.id.rlTextSize, R.id.rlTextPattern, R.id.rlTextStyle, R.id.rlTextBlur}) assertFalse(shown(d(id)));
        // The colour tool opens no picker while there is no text.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        int before = SaveActivity.saveFrame.getChildCount();
        click(d(R.id.imgSave));
        assertEquals(a.getString(R.string.add_text_first_to_continue), ShadowToast.getTextOfLatestToast());
        // Saving without text adds no sticker and shows a different toast.
        assertEquals(before, SaveActivity.saveFrame.getChildCount());
    }

    @Test
    public void eachToolOpensItsPanelAndHidesTheOthersAndBackAsksBeforeLeaving() {
        int[] tools = {R.id.imgover, R.id.imgSticker, R.id.imgFrame, R.id.imgeffect};
        int[] panels = {R.id.overlay_lay, R.id.sticker_lay, R.id.ll_bg, R.id.horizontalscroll};
        // Covers every ordered pair of different tools: opening j after i shows only j's panel,
        // and tapping j again hides all panels.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (i == j) continue;
                click(tools[i]);
                click(tools[j]);
                for (int k = 0; k < 4; k++) assertEquals(i + "," + j + "," + k, k == j, shown(a.findViewById(panels[k])));
                click(tools[j]);
                for (int panel : panels) assertFalse(shown(a.findViewById(panel)));
            }
        }
        assertBackAsksThenLeavesOnYes(a);
    }

    // Taps the first item of each page of the pager; each tap must add a sticker.
    private View tapPages(int pagerId) {
        ViewPager pager = a.findViewById(pagerId);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        ViewGroup frame = SaveActivity.saveFrame;
        for (int p = 0; p < adapter.getCount(); p++) {
            // Jumps without animation, then idles so the page's fragment view exists before it is
            // used.
            pager.setCurrentItem(p, false);
            idleMainLooper();
            int before = frame.getChildCount();
            // The page's view is taken to be a RecyclerView, and its first cell is tapped.
            click(((RecyclerView) adapter.getItem(p).getView()).findViewHolderForAdapterPosition(0).itemView);
            assertEquals(before + 1, frame.getChildCount());
            assertTrue(frame.getChildAt(before) instanceof StickerView);
        }
        // Returns the sticker added from the last page.
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    @Test
    public void pagerItemsAddStickersAndTouchingTheFrameHidesTheirControls() {
        ViewGroup frame = SaveActivity.saveFrame;
        int first = frame.getChildCount();
        click(R.id.imgText);
        click(d(R.id.llAddText));
        ((EditText) d(R.id.edtText)).setText("jump");
        click(d(R.id.imgBtnAddTextDone));
        click(d(R.id.imgSave));
        click(R.id.imgover);
        tapPages(R.id.view_pager);
        click(R.id.imgSticker);
        tapPages(R.id.view_pager1);
        // The text sticker plus one per pager page add twelve children in all.
        assertEquals(first + 12, frame.getChildCount());
        for (int i = first; i < frame.getChildCount(); i++) assertTrue(showsHandle(frame.getChildAt(i)));
        // A down at (2,2) on the frame hides the controls of every sticker.
        a.findViewById(R.id.frm).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        for (int i = first; i < frame.getChildCount(); i++) assertFalse(showsHandle(frame.getChildAt(i)));
        // A click on any sticker, however many came after it, shows that sticker's own controls.
        for (int i = first; i < frame.getChildCount(); i++) {
            click(frame.getChildAt(i));
            assertTrue(showsHandle(frame.getChildAt(i)));
        }
    }

    @Test
    public void saveWritesTheComposedJpegAndOpensShare() throws IOException {
        click(R.id.imgSticker);
        View sticker = tapPages(R.id.view_pager1); // new stickers show their handles
        // The frame's size is read before saving, since the screen finishes on success.
        int w = SaveActivity.saveFrame.getWidth(), h = SaveActivity.saveFrame.getHeight();
        click(R.id.save_click);

        File jpeg = new File(AppConstants.savedImagePath);
        // The file goes into a folder named AppConstants.appTitle under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppConstants.appTitle), jpeg.getParentFile());
        BitmapFactory.Options format = new BitmapFactory.Options();
        byte[] bytes = java.nio.file.Files.readAllBytes(jpeg.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, format);
        // The JPEG has the frame's pixel size, not the photo's 360x480.
        assertEquals("image/jpeg " + w + "x" + h, format.outMimeType + " " + saved.getWidth() + "x" + saved.getHeight());
        assertNear(GREEN, saved.getPixel(w * 85 / 100, h * 15 / 100));
        // The blue square spans 40..120 by 360..440 of 360x480, about 11%..33% across and 75%..92%
        // down, so (w/4, 5h/6) falls inside it.
        assertNear(BLUE, saved.getPixel(w / 4, h * 5 / 6));
        // Where the sticker's delete handle was, the picture shows the photo.
        float hd = 12 * a.getResources().getDisplayMetrics().density;
        // The delete handle is left out of the saved picture.
        assertNear(GREEN, saved.getPixel(Math.round(sticker.getX() + hd), Math.round(sticker.getY() + hd * 0.4f)));
        assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSaveThatCannotWriteStaysAndSaysSo() throws IOException {
        // A file where the app's folder should be makes the write fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), AppConstants.appTitle).createNewFile());
        click(R.id.save_click);
        assertEquals(a.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
        // On failure no activity is started and the screen stays open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
