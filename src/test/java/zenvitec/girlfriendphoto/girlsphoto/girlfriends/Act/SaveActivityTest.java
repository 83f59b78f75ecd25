package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import app.util.AppConstants;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {
    private static final int GREEN = Color.rgb(0, 160, 0), BLUE = Color.rgb(0, 0, 200);
    private SaveActivity a;

    @Before
    public void start() {
        // A picture like BackgroundActivity's capture: green, with a blue square at the bottom left.
        Bitmap photo = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREEN);
        Paint p = new Paint();
        p.setColor(BLUE);
        new Canvas(photo).drawRect(40, 360, 120, 440, p);
        AppConstants.cachedBitmap = photo;
        a = Robolectric.buildActivity(SaveActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        click(a.findViewById(id));
    }

    private View d(int id) {
        return a.textDialog.findViewById(id);
    }

    private void touch(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private Bitmap asset(String path) throws Exception {
        try (InputStream in = a.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }

    private static float[] matrix(ImageView v) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) v.getColorFilter()).getColorMatrix(m);
        return m.getArray();
    }

    @Test
    public void frameThumbnailsSetTheFrameAndNoneClearsIt() throws Exception {
        ImageView bg = a.findViewById(R.id.bgview);
        String[] thumbs = a.getAssets().list("thumbframes"), frames = a.getAssets().list("frames");
        assertTrue(((BitmapDrawable) bg.getDrawable()).getBitmap().sameAs(asset("frames/" + frames[0])));
        click(R.id.imgFrame);
        RecyclerView list = a.findViewById(R.id.hl_background);
        assertEquals(thumbs.length, list.getAdapter().getItemCount());
        for (int i = thumbs.length - 1; i >= 0; i--) {
            ImageView cell = (ImageView) list.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(((BitmapDrawable) cell.getDrawable()).getBitmap().sameAs(asset("thumbframes/" + thumbs[i])));
            click(cell);
            assertTrue(((BitmapDrawable) bg.getDrawable()).getBitmap().sameAs(asset("frames/" + frames[i])));
        }
        click(R.id.noneimage);
        assertNull(bg.getDrawable());
    }

    @Test
    public void eachEffectThumbnailGivesThePhotoItsFilter() {
        int[] ids = {R.id.ef_original, R.id.ef1, R.id.ef2, R.id.ef4, R.id.ef5, R.id.ef6, R.id.ef7, R.id.ef9,
                R.id.ef10, R.id.ef11, R.id.ef12, R.id.ef14, R.id.ef15, R.id.ef16, R.id.ef17, R.id.ef18,
                R.id.ef19, R.id.ef20, R.id.ef21, R.id.ef22};
        ImageView photo = a.findViewById(R.id.saveimgfinal);
        Set<String> seen = new HashSet<>();
        for (int id : ids) {
            ImageView thumb = a.findViewById(id);
            click(thumb);
            assertArrayEquals(matrix(thumb), matrix(photo), 0f);
            assertTrue(seen.add(java.util.Arrays.toString(matrix(thumb))));
        }
        // The filter shows in the drawn photo: grayscale turns the blue square gray.
        click(R.id.ef1);
        int c = draw(photo).getPixel(photo.getWidth() / 4, photo.getHeight() * 5 / 6);
        assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && Color.blue(c) > 0);
    }

    @Test
    public void textToolStylesTheTextAndSavesItAsASticker() {
        click(R.id.imgText);
        TextView text = (TextView) d(R.id.tvMainText);
        click(d(R.id.llAddText));
        assertEquals(View.VISIBLE, d(R.id.rlAddText).getVisibility());
        ((EditText) d(R.id.edtText)).setText("Hi");
        click(d(R.id.imgBtnAddTextDone));
        assertEquals("Hi", text.getText().toString());
        assertEquals(View.GONE, d(R.id.rlAddText).getVisibility());

        click(d(R.id.llTextSize));
        assertEquals(View.VISIBLE, d(R.id.rlTextSize).getVisibility());
        ((SeekBar) d(R.id.skbTextSize)).setProgress(25);
        float sp55 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 55, a.getResources().getDisplayMetrics());
        assertEquals(sp55, text.getTextSize(), 0.01f);

        click(d(R.id.llTextPattern));
        assertEquals(View.VISIBLE, d(R.id.rlTextPattern).getVisibility());
        assertEquals(View.GONE, d(R.id.rlTextSize).getVisibility());
        GridView patterns = (GridView) d(R.id.gvTextPattern);
        assertEquals(10, patterns.getAdapter().getCount());
        patterns.performItemClick(patterns.getChildAt(3), 3, 3);
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);

        // The colour picker's cyan petal lies left of the wheel's centre; OK sets it and drops the pattern.
        click(d(R.id.llTextColor));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View wheel = shadowOf(picker).getView();
        touch(wheel, wheel.getWidth() * 0.17f, wheel.getHeight() / 2f);
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Color.CYAN, text.getCurrentTextColor());
        assertNull(text.getPaint().getShader());

        click(d(R.id.llTextStyle));
        GridView fonts = (GridView) d(R.id.gvFontstyle);
        assertEquals(3, fonts.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            fonts.performItemClick(fonts.getChildAt(i), i, i);
            Paint ref = new Paint(text.getPaint());
            ref.setTypeface(Typeface.createFromAsset(a.getAssets(), (String) fonts.getAdapter().getItem(i)));
            assertEquals(ref.measureText("Hi Wm"), text.getPaint().measureText("Hi Wm"), 0.01f);
        }

        click(d(R.id.llTextBlur));
        assertEquals(View.VISIBLE, d(R.id.rlTextBlur).getVisibility());
        for (int id : new int[]{R.id.rbInner, R.id.rbNormal, R.id.rbOuter, R.id.rbSolid}) {
            click(d(id));
            assertTrue(text.getPaint().getMaskFilter() instanceof BlurMaskFilter);
            click(d(R.id.rbNone));
            assertNull(text.getPaint().getMaskFilter());
        }

        Dialog dialog = a.textDialog;
        int before = SaveActivity.saveFrame.getChildCount();
        click(d(R.id.imgSave));
        assertFalse(dialog.isShowing());
        assertEquals(before + 1, SaveActivity.saveFrame.getChildCount());
        StickerView sticker = (StickerView) SaveActivity.saveFrame.getChildAt(before);
        assertTrue(count(draw(sticker), Color.CYAN) > 30);
    }

    @Test
    public void textToolAsksForTextFirst() {
        click(R.id.imgText);
        int[] tools = {R.id.llTextSize, R.id.llTextColor, R.id.llTextPattern, R.id.llTextStyle, R.id.llTextBlur};
        int[] panels = {R.id.rlTextSize, R.id.rlTextPattern, R.id.rlTextStyle, R.id.rlTextBlur};
        for (int id : tools) {
            ShadowToast.reset();
            click(d(id));
            assertEquals(a.getString(R.string.please_add_text_first), ShadowToast.getTextOfLatestToast());
        }
        for (int id : panels) assertEquals(View.GONE, d(id).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Empty input is refused; saving with no text adds no sticker.
        click(d(R.id.llAddText));
        click(d(R.id.imgBtnAddTextDone));
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());
        int before = SaveActivity.saveFrame.getChildCount();
        click(d(R.id.imgSave));
        assertEquals(a.getString(R.string.add_text_first_to_continue), ShadowToast.getTextOfLatestToast());
        assertEquals(before, SaveActivity.saveFrame.getChildCount());
        assertTrue(a.textDialog.isShowing());
        // With text but the add panel still open, the tools still refuse.
        ((EditText) d(R.id.edtText)).setText("Hi");
        click(d(R.id.imgBtnAddTextDone));
        click(d(R.id.llAddText));
        ShadowToast.reset();
        click(d(R.id.llTextSize));
        assertEquals(a.getString(R.string.please_add_text_first), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, d(R.id.rlTextSize).getVisibility());
    }

    @Test
    public void eachToolOpensItsPanelAndHidesTheOthers() {
        int[] tools = {R.id.imgover, R.id.imgSticker, R.id.imgFrame, R.id.imgeffect};
        int[] panels = {R.id.overlay_lay, R.id.sticker_lay, R.id.ll_bg, R.id.horizontalscroll};
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (i == j) continue;
                click(tools[i]);
                click(tools[j]);
                for (int k = 0; k < 4; k++)
                    assertEquals(tools[i] + "," + tools[j] + "," + k, k == j, a.findViewById(panels[k]).getVisibility() == View.VISIBLE);
                click(tools[j]);
                for (int panel : panels) assertEquals(View.GONE, a.findViewById(panel).getVisibility());
            }
        }
    }

    // Taps the first item of every page of the pager and checks that each tap adds a sticker.
    private void tapEveryPage(int pagerId) {
        ViewPager pager = a.findViewById(pagerId);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        for (int p = 0; p < pages.getCount(); p++) {
            pager.setCurrentItem(p, false);
            ShadowLooper.idleMainLooper();
            RecyclerView list = (RecyclerView) pages.getItem(p).getView();
            int before = SaveActivity.saveFrame.getChildCount();
            click(list.findViewHolderForAdapterPosition(0).itemView);
            assertEquals(before + 1, SaveActivity.saveFrame.getChildCount());
            assertTrue(SaveActivity.saveFrame.getChildAt(before) instanceof StickerView);
        }
    }

    // The red delete handle at the sticker's top-left corner shows while its controls do.
    private static boolean showsHandle(View sticker) {
        float h = 12 * sticker.getResources().getDisplayMetrics().density;
        return draw(sticker).getPixel(Math.round(h), Math.round(h * 0.4f)) == Color.RED;
    }

    @Test
    public void pagerItemsAddStickersAndTouchingTheFrameHidesTheirControls() {
        ViewGroup frame = SaveActivity.saveFrame;
        int first = frame.getChildCount();
        click(R.id.imgover);
        tapEveryPage(R.id.view_pager);
        click(R.id.imgSticker);
        tapEveryPage(R.id.view_pager1);
        assertEquals(first + 11, frame.getChildCount());
        for (int i = first; i < frame.getChildCount(); i++) assertTrue(showsHandle(frame.getChildAt(i)));
        touch(a.findViewById(R.id.frm), 2, 2);
        for (int i = first; i < frame.getChildCount(); i++) assertFalse(showsHandle(frame.getChildAt(i)));
    }

    @Test
    public void saveWritesTheComposedJpegAndOpensShare() throws Exception {
        click(R.id.imgSticker);
        ViewPager pager = a.findViewById(R.id.view_pager1);
        click(((RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView())
                .findViewHolderForAdapterPosition(0).itemView);
        View sticker = SaveActivity.saveFrame.getChildAt(SaveActivity.saveFrame.getChildCount() - 1);
        assertTrue(showsHandle(sticker));
        int w = SaveActivity.saveFrame.getWidth(), h = SaveActivity.saveFrame.getHeight();
        click(R.id.save_click);

        File jpeg = new File(AppConstants.savedImagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppConstants.appTitle), jpeg.getParentFile());
        BitmapFactory.Options format = new BitmapFactory.Options();
        Bitmap saved;
        try (InputStream in = new FileInputStream(jpeg)) {
            saved = BitmapFactory.decodeStream(in, null, format);
        }
        assertEquals("image/jpeg", format.outMimeType);
        assertEquals(w, saved.getWidth());
        assertEquals(h, saved.getHeight());
        assertNear(GREEN, saved.getPixel(w * 85 / 100, h * 15 / 100));
        assertNear(BLUE, saved.getPixel(w / 4, h * 5 / 6));
        // The sticker is in the picture, without its delete handle.
        float hd = 12 * a.getResources().getDisplayMetrics().density;
        assertNear(GREEN, saved.getPixel(Math.round(sticker.getX() + hd), Math.round(sticker.getY() + hd * 0.4f)));
        assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static void assertNear(int want, int got) {
        assertTrue(Integer.toHexString(got), Math.abs(Color.red(want) - Color.red(got)) < 24
                && Math.abs(Color.green(want) - Color.green(got)) < 24 && Math.abs(Color.blue(want) - Color.blue(got)) < 24);
    }
}
