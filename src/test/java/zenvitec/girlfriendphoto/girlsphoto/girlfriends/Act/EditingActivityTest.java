/*
 * Robolectric tests for EditingActivity working on a 300x200 orange photo passed through
 * AppConstants.cachedBitmap. setUp clears the static lists and frame in SaveActivity and
 * My_Creation_Activity, which would otherwise carry over between tests. start builds the activity
 * with an optional intent. Helpers tap pager pages to add stickers, send one-finger drags, draw
 * views into bitmaps and compare colours channel by channel. Saving is made synchronous by running
 * AsyncTask work on the calling thread.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import static zenvitec.girlfriendphoto.girlsphoto.girlfriends.ExitDialogAssert.assertBackAsksThenLeavesOnYes;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.text.Spanned;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import app.util.AppConstants;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerView;

/** The editor on a 300x200 orange photo, handed in as the launcher does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EditingActivityTest {
    /**
     * Each channel is far from grey, so any filter that changes colour shows at every pixel.
     */
    static final int ORANGE = Color.rgb(200, 120, 60);
    EditingActivity a;

    @Before
    public void setUp() {
        SaveActivity.stickerViewIds.clear();
        SaveActivity.saveFrame = null;
        My_Creation_Activity.savedImagePaths.clear();
        // Must be set before start, since the activity is built after setUp.
        AppConstants.cachedBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        AppConstants.cachedBitmap.eraseColor(ORANGE);
    }

    void start(Intent intent) {
        a = Robolectric.buildActivity(EditingActivity.class, intent).setup().get();
        idle();
    }

    static void idle() {
        // One second of looper time lets delayed posts and animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void click(int id) {
        a.findViewById(id).performClick();
        // Idles after every click, unlike the direct performClick calls used where a dialog must
        // be read first.
        idle();
    }

    com.google.android.material.bottomsheet.BottomSheetBehavior<View> sheet() {
        // The behaviour attached to bottomsheet1, used to read whether the sheet is expanded or
        // collapsed.
        return from(a.findViewById(R.id.bottomsheet1));
    }

    static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The red delete handle (12 px at mdpi) at the sticker's top-left corner. */
    static boolean handles(View sticker) {
        // The pixel at (12, 4) lies inside the delete handle. Checking red above 200 and green
        // below 60 tolerates anti-aliasing.
        int px = shot(sticker).getPixel(12, 4);
        return Color.red(px) > 200 && Color.green(px) < 60;
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        // Down, one move and up with a single pointer. When the start and end points match, it
        // acts as a tap, as in drag(v, 60, 60, 60, 60).
        v.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(obtain(0, 0, ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(obtain(0, 0, ACTION_UP, x1, y1, 0));
        idle();
    }

    static void near(int expected, int actual, int tol) {
        for (int s = 0; s <= 24; s += 8) {
            // Compares the blue, green, red and alpha bytes (shifts 0, 8, 16, 24) separately.
            // Example: 0xFF808080 against 0xFF838080 passes with tol 6, since only red differs, by
            // 3.
            assertEquals(expected >>> s & 255, actual >>> s & 255, tol);
        }
    }

    /** Shows page i and taps its first item; returns the sticker that lands on the photo. */
    View tap(int pagerId, int i) {
        ViewPager pager = a.findViewById(pagerId);
        ViewGroup main = a.findViewById(R.id.mainll);
        // The idle after switching pages lets the page's view be created before its first child is
        // clicked.
        pager.setCurrentItem(i);
        idle();
        // The child count before the tap gives the index of the new sticker, which is appended at
        // the end.
        int n = main.getChildCount();
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
        ((ViewGroup) page).getChildAt(0).performClick();
        idle();
        assertEquals(n + 1, main.getChildCount());
        assertTrue(main.getChildAt(n) instanceof StickerView);
        return main.getChildAt(n);
    }

    List<View> tapEachPage(int pagerId, int tabsId, String... titles) {
        TabLayout tabs = a.findViewById(tabsId);
        List<View> added = new ArrayList<>();
        // The tab count and each tab's title must match the given list exactly, in order.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            added.add(tap(pagerId, i));
        }
        return added;
    }

    @Test
    public void everyEffectThumbnailGivesThePhotoItsOwnFilter() {
        // No extras, so both pagers start at their defaults.
        start(null);
        click(R.id.imgeffect);
        assertEquals(STATE_EXPANDED, sheet().getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.horizontalscroll).getVisibility());
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.horizontalscroll)).getChildAt(0);
        // The effect row holds 20 thumbnails.
        assertEquals(20, row.getChildCount());
        for (int i = 0; i < row.getChildCount(); i++) {
            ImageView thumb = (ImageView) row.getChildAt(i);
            thumb.performClick();
            Bitmap expected = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            Paint p = new Paint();
            p.setColorFilter(thumb.getColorFilter());
            // The reference is drawn with the thumbnail's own colour filter, so each thumbnail
            // must apply exactly the filter it displays, within 2 per channel.
            new Canvas(expected).drawBitmap(AppConstants.cachedBitmap, 0, 0, p);
            Bitmap got = shot(a.findViewById(R.id.ivEffect));
            near(expected.getPixel(10, 10), got.getPixel(10, 10), 2);
            // Only thumbnail 0 leaves the photo exactly orange; every other one must change the
            // pixel.
            assertEquals("ef #" + i, i == 0, got.getPixel(10, 10) == ORANGE);
        }
    }

    @Test
    public void everyTabAddsAStickerAndATouchShowsOnlyItsHandles() {
        start(null);
        click(R.id.imgover);
        // Five overlay tabs and six sticker tabs each add one sticker.
        List<View> added = tapEachPage(R.id.view_pager, R.id.tab_layout,
                "Emoji", "Holiday", "Love", "Texts", "Teddy");
        click(R.id.imgSticker);
        added.addAll(tapEachPage(R.id.view_pager2, R.id.tab_layout2,
                "Light", "Heart", "Rainbow", "Butterfly", "Sparkles", "Bubbles"));
        // A tap on the first sticker must leave only its handles drawn; every later one hides
        // them.
        drag(added.get(0), 60, 60, 60, 60);
        for (View v : added) {
            assertEquals(v == added.get(0), handles(v));
        }
    }

    @Test
    public void stickerMovesTurnsAndDeletesAndHidingSkipsItsId() {
        start(null);
        click(R.id.imgSticker);
        View s = tap(R.id.view_pager2, 0);
        View other = tap(R.id.view_pager2, 1);
        // 96 px art + 12 px handles: a 120 px square centred on the photo's (150, 100).
        assertEquals(90, s.getX(), 0.5f);
        assertEquals(40, s.getY(), 0.5f);
        // Moving the finger by (20, 10) moves the sticker from (90, 40) to (110, 50).
        drag(s, 60, 60, 80, 70);
        assertEquals(110, s.getX(), 0.5f);
        assertEquals(50, s.getY(), 0.5f);
        // The green handle, 48 px right and down of the centre, to 72 px left and down: x1.5, 90°.
        drag(s, 108, 108, -12, 132);
        // The art's 96 px × 1.5 = 144, plus two 12 px handles, gives 168. The angle from the
        // centre goes from 45° to 135°, which is a 90° turn.
        assertEquals(168, s.getWidth());
        assertEquals(90, s.getRotation(), 0.5f);
        // The centre's x stays at 110 + 60 = 170 while the sticker grows around it.
        assertEquals(170, s.getX() + 84, 0.5f);
        // A tap at (12, 12) hits the delete handle and takes the sticker off its parent.
        drag(s, 12, 12, 12, 12);
        assertNull(s.getParent());
        // Both ids stay in the list after the delete, so hiding controls must cope with an id that
        // is no longer on screen.
        assertEquals(2, EditingActivity.stickerIds.size());
        drag(other, 60, 60, 60, 60);
        assertTrue(handles(other));
        // Scaled past the photo, the sticker leaves the photo's frame (and so the save) its size.
        drag(other, 108, 108, 308, 308);
        // Moving the handle from (48, 48) to (248, 248) from the centre scales by about 5, making
        // the sticker far taller than the photo.
        assertTrue(other.getHeight() > 400);
        assertEquals(200, a.findViewById(R.id.mainll).getHeight());
        // Clicking the photo's frame hides the handles of the sticker that showed them.
        click(R.id.mainll);
        assertFalse(handles(other));
    }

    @Test
    public void textToolAddsItsTextAsAStickerOnThePhoto() {
        start(null);
        click(R.id.imgText);
        Dialog d = ShadowDialog.getLatestDialog();
        // Saving with no text yet only shows a toast.
        d.findViewById(R.id.imgSave).performClick();
        assertEquals(a.getString(R.string.add_text_first_to_continue), ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.llTextStyle, R.id.llTextSize, R.id.llTextColor, R.id.llTextPattern,
                R.id.llTextBlur}) {
            ShadowToast.reset();
            d.findViewById(id).performClick();
            // Each style option refuses to open before there is text.
            assertEquals(a.getString(R.string.please_add_text_first), ShadowToast.getTextOfLatestToast());
        }
        d.findViewById(R.id.llAddText).performClick();
        ((EditText) d.findViewById(R.id.edtText)).setText("Hi");
        d.findViewById(R.id.imgBtnAddTextDone).performClick();
        idle();
        assertEquals("Hi", ((TextView) d.findViewById(R.id.tvMainText)).getText().toString());
        // Saving with text closes the dialog and adds the text as a sticker on mainll.
        d.findViewById(R.id.imgSave).performClick();
        idle();
        assertFalse(d.isShowing());
        ViewGroup main = a.findViewById(R.id.mainll);
        View sticker = main.getChildAt(main.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView && EditingActivity.stickerIds.contains(sticker.getId()));
        // Hiding the handles first means the white pixels counted below come from the text.
        click(R.id.mainll);
        Bitmap b = shot(sticker);
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        assertTrue(Arrays.stream(px).filter(c -> c == Color.WHITE).count() > 50);

        // After a later sticker, a click on the first shows the first one's controls.
        click(R.id.imgText);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.llAddText).performClick();
        ((EditText) d.findViewById(R.id.edtText)).setText("Yo");
        d.findViewById(R.id.imgBtnAddTextDone).performClick();
        d.findViewById(R.id.imgSave).performClick();
        idle();
        // The new text sticker is added after the first one, which stays one place from the end.
        assertEquals(sticker, main.getChildAt(main.getChildCount() - 2));
        click(R.id.mainll);
        sticker.performClick();
        assertTrue(handles(sticker));
    }

    @Test
    public void aSaveThatCannotWriteStaysAndSaysSo() throws Exception {
        // AsyncTask work runs at once on the calling thread, so the save finishes within the
        // click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start(null);
        // A file where the app's folder should be makes the write fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), AppConstants.appTitle).createNewFile());
        // The app folder cannot be made, so the write fails.
        a.findViewById(R.id.finaldone1).performClick();
        idle();
        assertEquals(a.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
        // A failed save starts no activity, records no path and leaves the screen open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(My_Creation_Activity.savedImagePaths.isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void indexExtrasPickTheFirstTabOfEachPager() {
        // index picks the first pager's page and index2 the second pager's.
        start(new Intent().putExtra("index", 3).putExtra("index2", 5));
        assertEquals(3, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(5, ((ViewPager) a.findViewById(R.id.view_pager2)).getCurrentItem());
    }

    @Test
    public void backCollapsesTheSheetThenAsksBeforeLeaving() {
        start(null);
        click(R.id.imgover);
        assertEquals(STATE_EXPANDED, sheet().getState());
        // The first back press only collapses the open sheet and shows no dialog.
        a.onBackPressed();
        idle();
        assertEquals(STATE_COLLAPSED, sheet().getState());
        assertNull(ShadowDialog.getLatestDialog());
        assertBackAsksThenLeavesOnYes(a);
    }

    @Test
    public void saveWritesTheComposedPictureAndOpensShare() throws Exception {
        // The save runs synchronously, so one idle after the click is enough.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start(null);
        click(R.id.imgeffect);
        click(R.id.ef1);
        click(R.id.imgSticker);
        View sticker = tap(R.id.view_pager2, 0);
        assertTrue(handles(sticker));
        a.findViewById(R.id.finaldone1).performClick();
        // The progress message must be a Spanned with one custom typeface span over the whole 12
        // characters of "Saving image".
        Spanned msg = (Spanned) shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage();
        Object[] spans = msg.getSpans(0, msg.length(), CustomTypefaceSpan.class);
        assertEquals("Saving image", msg.toString());
        assertEquals(1, spans.length);
        assertEquals(Arrays.asList(0, 12), Arrays.asList(msg.getSpanStart(spans[0]), msg.getSpanEnd(spans[0])));
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // The path extra names the saved file, which must sit in the app folder on external
        // storage and be the only recorded path.
        File file = new File(next.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppConstants.appTitle),
                file.getParentFile());
        assertEquals(Arrays.asList(file.getAbsolutePath()), My_Creation_Activity.savedImagePaths);
        Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(file));
        // The saved JPEG keeps the photo's 300x200 size, not the screen's.
        assertEquals(300, jpeg.getWidth());
        assertEquals(200, jpeg.getHeight());
        // 0.213 × 200 + 0.715 × 120 + 0.072 × 60 = 42.6 + 85.8 + 4.32 = 132.72, which rounds to
        // 133, the grey that ef1 must turn the orange into.
        int gray = Math.round(0.213f * 200 + 0.715f * 120 + 0.072f * 60);
        near(Color.rgb(gray, gray, gray), jpeg.getPixel(5, 5), 6);
        // The sticker's art, and grey photo where its red handle was (90 + 12, 40 + 4).
        near(shot(sticker).getPixel(60, 60), jpeg.getPixel(150, 100), 8);
        near(Color.rgb(gray, gray, gray), jpeg.getPixel(102, 44), 8);
        // ShareActivity built from the same intent must show the saved file.
        ImageView shown = Robolectric.buildActivity(ShareActivity.class, next).setup().get()
                .findViewById(R.id.share_image);
        near(jpeg.getPixel(5, 5), ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5), 6);
    }
}
