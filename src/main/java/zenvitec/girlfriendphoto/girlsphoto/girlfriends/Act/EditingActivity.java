/*
 * Runs a photo editor screen that shows one picture in a preview with colour filters, overlays,
 * stickers and styled text on top, and saves the composite as a JPEG. onCreate binds the views in
 * initViews, then setupEffectsAndTabs wires the filter thumbnails, the sticker and overlay pagers
 * and the click handlers, so the two must run in that order. Taps arrive in onClick, which
 * switches the bottom sheet between its effect, overlay and sticker panels or opens the text
 * dialog. Text typed in that dialog is rendered to a bitmap and added to mainLayout as a
 * StickerView whose id goes into the shared stickerIds list. Saving hides every sticker's
 * controls, draws mainLayout into a bitmap, writes it from an AsyncTask and then opens
 * ShareActivity with the file path.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import lib.color.picker.ColorChangeListener;

import lib.color.picker.ColorWheel;
import lib.color.picker.builder.ColorDialogBuilder;
import lib.color.picker.builder.ColorDialogOkListener;

import app.adapter.EmojiPagerAdapter;
import app.adapter.FontListAdapter;
import app.adapter.PatternThumbAdapter;
import app.adapter.StickerPagerAdapter;

import app.filter.ImageFilters;
import app.gallery.ui.EmojiOverlayFragment;
import app.gallery.ui.HolidayOverlayFragment;
import app.gallery.ui.LoveOverlayFragment;
import app.gallery.ui.TeadyAssetFragment;
import app.gallery.ui.TextAssetFragment;
import app.sticker.BubbleStickerFragment;
import app.sticker.ButterflyStickerFragment;
import app.sticker.HeartStickerFragment;
import app.sticker.LightStickerFragment;
import app.sticker.RainbowStickerFragment;
import app.sticker.SparkleStickerFragment;
import app.util.AppConstants;

import com.comix.rounded.RoundedCornerImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerUtil;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerView;

@SuppressLint("WrongConstant")
public class EditingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The sticker created most recently by addStickerBitmap; each new text sticker replaces the
     * reference, while older stickers stay in mainLayout.
     */
    public static StickerView currentSticker;

    /**
     * Absolute path of the last saved JPEG, set by SaveTask alongside outputPath and
     * AppConstants.pushToken.
     */
    public static String imagePath;
    /**
     * Ids of every StickerView this screen adds to mainLayout, which hideStickerControls walks.
     * The field takes whatever list SaveActivity.stickerViewIds refers to when this class is
     * initialised, so both classes add to and read the same list object unless one of the fields
     * is reassigned later.
     */
    public static ArrayList<Integer> stickerIds = SaveActivity.stickerViewIds;
    /**
     * Holds the last random id handed to a sticker, overwritten on each call to addStickerBitmap
     * rather than counted up.
     */
    public static int stickerIdCounter = 1;
    /**
     * Canvas that captureView draws into, kept in a static field and replaced on every capture.
     */
    public static Canvas captureCanvas;

    /**
     * Bitmap backing captureCanvas; captureView returns it and the next capture replaces it.
     */
    public static Bitmap capturedBitmap;
    public static RelativeLayout mainLayout;
    /**
     * Cropped bitmap of the styled text, built by the dialog's save button and turned into a
     * sticker.
     */
    public static Bitmap savedBitmap;
    public ArrayList<String> assetPaths;
    /**
     * The text styling dialog; showTextDialog builds a fresh one on every call and rebinds all the
     * dialog fields below to its views.
     */
    public Dialog textDialog;
    HorizontalScrollView effectScroll;
    ImageView finalDoneButton;
    /**
     * Drives the bottom panel; it is made non-hideable in initViews, so it moves only between
     * collapsed and expanded, and the back key collapses it before offering to leave.
     */
    BottomSheetBehavior bottomSheetBehavior;

    LinearLayout bottomSheetLayout;
    LinearLayout stickerLayout;
    LinearLayout overlayLayout;
    public ImageView effectButton;
    public ImageView stickerButton;
    public ImageView overlayButton;
    public ImageView textButton;

    /**
     * Adapter for the overlay pager, built from emojiFragments and emojiTitles, which must stay in
     * the same order.
     */
    private EmojiPagerAdapter emojiPagerAdapter;
    private StickerPagerAdapter stickerPagerAdapter;
    /**
     * Overlay tab to open first, read from the "index" intent extra (0 when absent);
     * stickerStartIndex comes from "index2" the same way.
     */
    private int emojiStartIndex;
    private int stickerStartIndex;
    private TabLayout emojiTabLayout;
    private TabLayout stickerTabLayout;
    private ViewPager emojiViewPager;
    private ViewPager stickerViewPager;
    /**
     * Scrolling parent of the pagers; the overlay pager's touch listener uses its parent to settle
     * whether a drag scrolls or swipes.
     */
    private NestedScrollView scrollContainer;

    /**
     * Overlay pages and their tab titles are kept as parallel lists, so position i in one belongs
     * with position i in the other.
     */
    private ArrayList<Fragment> emojiFragments = new ArrayList<>();
    private ArrayList<String> emojiTitles = new ArrayList<>();

    /**
     * Sticker pages and their tab titles, paired by index in the same way as the overlay lists.
     */
    private ArrayList<Fragment> stickerFragments = new ArrayList<>();
    private ArrayList<String> stickerTitles = new ArrayList<>();

    /**
     * Draws a view into a new ARGB_8888 bitmap. A view that has never been laid out reports a
     * height of 0, so it is measured and laid out at the origin first. Otherwise its current size
     * and position are used. Each call overwrites the static captureCanvas and capturedBitmap.
     */
    public static Bitmap captureView(View v) {
        // The measured height is checked rather than getHeight, because a view that was never
        // measured reports 0 and would give a zero-sized bitmap.
        if (v.getMeasuredHeight() <= 0) {
            // The text sticker passes a freshly created ImageView, so it always takes this branch
            // and is sized from its own content.
            v.measure(-2, -2);
            Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(bitmap);
            capturedBitmap = bitmap;
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        } else {
            // An already measured view is drawn at its on-screen size, and layout is called again
            // with its current bounds, which leaves its position unchanged.
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(bitmap);
            capturedBitmap = bitmap;
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        }
        // The view draws itself into the new canvas at its own origin, so the bitmap holds only
        // this view and not its parent.
        v.draw(captureCanvas);
        return capturedBitmap;
    }

    /**
     * The keyboard is hidden 100 ms after the call by posting HideKeyboardTask on the view, so it
     * runs on the UI thread after the current event has been handled.
     */
    public static void closeInput(View v) {
        v.postDelayed(new HideKeyboardTask(v), 100);
    }

    /**
     * Hides the handles on every sticker so that a tap on the photo or a save leaves only the
     * sticker images visible. Ids whose view is no longer in mainLayout, or is not a StickerView,
     * are skipped.
     */
    public static void hideStickerControls() {
        for (int i = 0; i < stickerIds.size(); i += 1) {
            View view = mainLayout.findViewById(stickerIds.get(i));
            // findViewById returns null for a missing id and instanceof is false for null, so
            // stale ids need no separate check.
            if (view instanceof StickerView) {
                ((StickerView) view).setControlItemsHidden(true);
            }
        }
    }

    /**
     * Returns the tight box of pixels with alpha above 0, widened by up to 10 px of padding, or
     * null when every pixel is fully transparent.
     */
    Bitmap cropToContent(Bitmap source) {
        // The bounds start inverted, left and top at the far edge and right and bottom at -1, so
        // the first visible pixel sets all four and an image with no visible pixel keeps right
        // below left.
        int left = source.getWidth(), top = source.getHeight();
        int right = -1, bottom = -1;

        // Every pixel is read once with getPixel, so the cost grows with width times height.
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int pixel = source.getPixel(x, y);
                // The alpha is the top byte of the ARGB int: a half-transparent pixel such as
                // 0x80FF0000 gives alpha 128 and counts, while 0x00FFFFFF gives 0 and is ignored.
                int alpha = (pixel >> 24) & 0xff;
                if (alpha > 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        // A fully transparent text image gives null here, and that null is passed straight on to
        // addStickerBitmap by the dialog's save button.
        if (right < left || bottom < top) return null; // no pixels found

        // Example: opaque pixels spanning x 15..84 and y 12..51 give a crop from (5, 2), 89 wide
        // and 59 high. The padding is cut back where it would leave the source.
        int x0 = Math.max(left - 10, 0), y0 = Math.max(top - 10, 0);
        return Bitmap.createBitmap(source, x0, y0, Math.min(right + 10, source.getWidth()) - x0, Math.min(bottom + 10, source.getHeight()) - y0);
    }

    /**
     * Unlike captureView this draws the view at its current size without measuring or laying it
     * out, so a view that has not been laid out yet has a width or height of 0.
     */
    public Bitmap captureViewBitmap(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * The blur radius grows with the text: a text size of 60 px gives a radius of 6 px, and 120 px
     * gives 12 px.
     */
    public void setTextBlur(TextView v, BlurMaskFilter.Blur style) {
        // The BlurMaskFilter style decides where the blur goes, and the radio group in the text
        // dialog offers INNER, NORMAL, OUTER and SOLID.
        BlurMaskFilter mask = new BlurMaskFilter(v.getTextSize() / 10.0f, style);
        // The software layer type makes the view draw on the software path,
        // where the mask filter takes effect.
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        v.getPaint().setMaskFilter(mask);
    }

    /**
     * Sets the preview text and a shadow in textColor, which this class never reassigns, so the
     * shadow is black. Every styling change in the dialog calls this again with textString and the
     * three shadow fields.
     */
    public void setTextWithShadow(String text, float radius, float dx, float dy) {
        tvMainText.setText(text);
        tvMainText.setShadowLayer(radius, dx, dy, textColor);
    }

    /**
     * Turns a bitmap into a new sticker on the photo: the StickerView gets stickerListener so it
     * can ask for all controls to be hidden, gets a random positive id, is recorded in stickerIds
     * and is added to mainLayout.
     */
    public void addStickerBitmap(Bitmap bitmap) {
        // The sticker receives this activity as its context and stickerListener, whose callback
        // runs hideStickerControls.
        currentSticker = new StickerView(this, this.stickerListener);
        currentSticker.setImageBitmap(bitmap);
        // Ids are drawn at random and are not checked against those already in stickerIds, so two
        // stickers could share an id.
        stickerIdCounter = new Random().nextInt();
        // Subtracting twice a negative number flips its sign: -7 - (-14) gives 7.
        // Integer.MIN_VALUE stays negative, because doubling it overflows to 0.
        if (stickerIdCounter < 0) {
            stickerIdCounter -= stickerIdCounter * 2;
        }
        currentSticker.setId(stickerIdCounter);
        // The id is recorded before the view is added, which is how hideStickerControls and the
        // sticker fragments find every sticker later.
        stickerIds.add(stickerIdCounter);
        // Tapping a sticker brings its handles back after they were hidden by a tap on the photo
        // or by a save.
        currentSticker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((StickerView) v).setControlItemsHidden(false);
            }
        });
        // The sticker is added as the top child of mainLayout, so it draws over the photo and is
        // included when SaveTask captures mainLayout.
        mainLayout.addView(currentSticker);
    }

    /**
     * Lists the files in the given asset folder as "folder/file" paths that
     * Typeface.createFromAsset can open. If listing fails the list stays empty but not null, and
     * the font grid then shows nothing.
     */
    public void loadAssetList(String name) {
        this.assetPaths = new ArrayList<>();
        AssetManager assetManager = getResources().getAssets();
        try {
            // AssetManager.list returns only the entry names, not full paths, so the folder name
            // is put back in front below.
            String[] fileList = assetManager.list(name);
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    this.assetPaths.add(name + "/" + fileList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Back first collapses an open bottom sheet; only with the sheet collapsed does it ask whether
     * to leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            showExitDialog();
        }
    }

    /**
     * Handles the bottom toolbar, the save button, the filter thumbnails and taps on the photo
     * area, all registered in setupEffectsAndTabs. Toolbar cases resize the bottom container,
     * expand the sheet, show one panel and highlight the tapped icon in green while the others
     * turn white.
     */
    @Override
    public void onClick(View view)
    {
        // Each case returns at its end, so exactly one branch runs per tap and ids with no case
        // are ignored.
        switch (view.getId()) {
            case R.id.imgeffect:

                // The height is set in raw pixels: 170 for the single row of filter thumbnails and
                // 420 in the overlay and sticker cases for a tabbed pager. The width is copied
                // from the container's current width.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
                params.height = 170;
                params.width = bottomContainer.getWidth();
                bottomContainer.setLayoutParams(params);
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                effectScroll.setVisibility(View.VISIBLE);
                overlayLayout.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.GONE);
                effectButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.colorPrimaryGreen));
                stickerButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                textButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                overlayButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));

                return;

            case R.id.imgover:
                // Same steps as the effect case but with the taller 420 px container and the
                // overlay panel shown.
                LinearLayout.LayoutParams overlayParams = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
                overlayParams.height = 420;
                overlayParams.width = bottomContainer.getWidth();
                bottomContainer.setLayoutParams(overlayParams);
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                effectScroll.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.VISIBLE);
                effectButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                stickerButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                textButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                overlayButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.colorPrimaryGreen));

                return;


            // Same steps as the overlay case with the sticker panel shown instead.
            case R.id.imgSticker:


                LinearLayout.LayoutParams stickerParams = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
                stickerParams.height = 420;
                stickerParams.width = bottomContainer.getWidth();
                bottomContainer.setLayoutParams(stickerParams);
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                effectScroll.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.VISIBLE);
                effectButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                stickerButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.colorPrimaryGreen));
                textButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                overlayButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));

                return;

            case R.id.imgText:

                // Both branches open the text dialog with the text icon highlighted; the only
                // difference is that an expanded sheet is collapsed first.
                if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    effectButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                    stickerButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                    textButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.colorPrimaryGreen));
                    overlayButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                    effectScroll.setVisibility(View.GONE);
                    showTextDialog();
                } else {
                    effectButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                    stickerButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                    textButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.colorPrimaryGreen));
                    overlayButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                    effectScroll.setVisibility(View.GONE);
                    showTextDialog();
                }


                return;

            // Saving: the sheet is collapsed, sticker handles are hidden so they stay out of the
            // picture, and SaveTask captures and writes mainLayout.
            case R.id.finaldone1:

                if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                // This must come before SaveTask starts, because its onPreExecute captures
                // mainLayout exactly as currently drawn.
                hideStickerControls();
                effectButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                stickerButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                textButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));

                // A new SaveTask is created on each tap, since an AsyncTask instance can be
                // executed only once.
                new SaveTask().execute();

                return;

            // Every filter case applies to the large preview the same ImageFilters call that
            // setupEffectsAndTabs used on that thumbnail, so a thumbnail shows what its tap will
            // do.
            case R.id.ef_original:
                ImageFilters.applyIdentity(effectPreview);
                return;

            case R.id.ef1:
                ImageFilters.applyGrayscale(effectPreview);

                return;

            case  R.id.ef2:
                ImageFilters.applyTint(effectPreview);

                return;

            case R.id.ef4:
                ImageFilters.applyHighContrast(effectPreview);

                return;

            case R.id.ef5:
                ImageFilters.applyMediumContrast(effectPreview);

                return;

            case R.id.ef6:
                ImageFilters.applyBrightness(effectPreview);

                return;

            case R.id.ef7:
                ImageFilters.applyBrightnessContrast(effectPreview);

                return;

            case R.id.ef9:
                ImageFilters.applyDimFade(effectPreview);

                return;

            case R.id.ef10:
                ImageFilters.applyFadeGlow(effectPreview);

                return;

            case R.id.ef11:
                ImageFilters.applyInvertedGrayscale(effectPreview);

                return;

            case R.id.ef12:
                ImageFilters.applyCoolGlow(effectPreview);

                return;

            case R.id.ef14:
                ImageFilters.applyVividBoost(effectPreview);

                return;

            case R.id.ef15:
                ImageFilters.applyWarmBoost(effectPreview);

                return;

            case R.id.ef16:
                ImageFilters.applySoftBoost(effectPreview);

                return;

            case R.id.ef17:
                ImageFilters.applyContrastBoost(effectPreview);

                return;

            case R.id.ef18:
                ImageFilters.applyFadedLook(effectPreview);

                return;

            case R.id.ef19:
                ImageFilters.applyCoolFade(effectPreview);


                return;

            case R.id.ef20:
                ImageFilters.applyWarmGlow(effectPreview);

                return;

            case R.id.ef21:
                ImageFilters.applyMutedTone(effectPreview);

                return;

            case R.id.ef22:
                ImageFilters.applyMutedBlueTone(effectPreview);
                return;
            // A tap on empty space in the photo area hides all sticker handles.
            case R.id.mainll:
                hideStickerControls();
                return;

            default:
                return;

        }
    }

    /**
     * Sets the layout, makes the window full screen, then binds views before wiring them;
     * setupEffectsAndTabs reads effectPreview and the start indexes that initViews sets.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.extra_activity_editing);
        // FLAG_FULLSCREEN is passed as both flag and mask.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run first: it sets effectPreview, the sheet behaviour and the pager fields that
        // setupEffectsAndTabs uses.
        initViews();
        setupEffectsAndTabs();

    }

    /**
     * Both onCreateView overrides pass straight through to the superclass and add no behaviour of
     * their own.
     */
    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, name, context, attributeSet);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attributeSet) {
        return super.onCreateView(name, context, attributeSet);
    }

    public SeekBar sizeSeekBar;
    /**
     * Full-size tiled text patterns. The grid shows thumbIds, and a grid position indexes this
     * array, so the two arrays must keep the same order and length of 10.
     */
    public int[] patternIds = new int[]{
            R.drawable.pattern_01,
            R.drawable.pattern_02,
            R.drawable.pattern_03,
            R.drawable.pattern_04,
            R.drawable.pattern_05,
            R.drawable.pattern_06,
            R.drawable.pattern_07,
            R.drawable.pattern_08,
            R.drawable.pattern_09,
            R.drawable.pattern_10
    };
    /**
     * Shadow offset and radius passed to every setTextWithShadow call; all three start at 0 and
     * nothing in this class changes them.
     */
    public float shadowDx = 0.0f;
    public float shadowDy = 0.0f;
    public float shadowRadius = 0.0f;
    public TextView tvMainText;
    public String textString = "";
    /**
     * Opaque black. It is used as the shadow colour.
     */
    public int textColor = Color.BLACK;
    /**
     * Text size in scaled pixels, set to seek bar progress plus 30 once the bar moves: progress 10
     * gives 40 and progress 0 gives 30.
     */
    public int textSize = 0;
    public LinearLayout addTextLayout;
    public RelativeLayout addTextPanel;
    public RelativeLayout sizePanel;
    public RelativeLayout blurPanel;
    public RelativeLayout patternPanel;
    public RelativeLayout stylePanel;
    public EditText textEditor;
    public ImageView addTextIcon;
    public ImageView textSizeIcon;
    public ImageView colorIcon;
    public ImageView styleIcon;
    public ImageView patternButton;
    public ImageView alignmentButton;
    public ImageView addTextDoneButton;
    public ImageView backButton;
    public TextView textDoneButton;
    public TextView blurDoneButton;
    public TextView patternDoneButton;
    public TextView fontDoneButton;
    private LinearLayout bottomContainer;
    public LinearLayout sizeLayout;
    public LinearLayout blurLayout;
    public LinearLayout colorLayout;
    public LinearLayout styleLayout;
    public LinearLayout patternLayout;
    public RadioGroup styleRadioGroup;
    public GridView patternGrid;
    public GridView fontGrid;
    /**
     * Thumbnails shown in the pattern grid; entry i previews patternIds[i].
     */
    public int[] thumbIds = new int[]{
            R.drawable.thumb_pattern_01,
            R.drawable.thumb_pattern_02,
            R.drawable.thumb_pattern_03,
            R.drawable.thumb_pattern_04,
            R.drawable.thumb_pattern_05,
            R.drawable.thumb_pattern_06,
            R.drawable.thumb_pattern_07,
            R.drawable.thumb_pattern_08,
            R.drawable.thumb_pattern_09,
            R.drawable.thumb_pattern_10
    };
    /**
     * Typeface last chosen in the font grid, created from the asset path at the tapped position.
     */
    public Typeface typeface;

    /**
     * Builds and shows a fresh text dialog each time: the user types text, styles it with size,
     * colour, font, pattern and blur panels, and the save button turns the styled TextView into a
     * cropped bitmap sticker on the photo. The panels share one rule: they open only when
     * tvMainText has text and the add-text panel is hidden.
     */
    @SuppressLint({"NewApi"})
    protected void showTextDialog() {
        // A new Dialog is built on every call and the dialog fields below are rebound to its
        // views, so listeners from an earlier dialog keep pointing at that dialog's views.
        this.textDialog = new Dialog(this, R.style.AppTheme);
        // The feature must be requested before setContentView.
        this.textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent ColorDrawable lets only the layout's own background show.
        this.textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window pans to keep the focused field above the keyboard instead of resizing.
        this.textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.textDialog.setContentView(R.layout.dialog_text);
        // tvMainText is the live preview that every styling control changes and that the save
        // button later renders.
        this.tvMainText = (TextView) this.textDialog.findViewById(R.id.tvMainText);

        this.styleRadioGroup = (RadioGroup) this.textDialog.findViewById(R.id.rg);
        // The no-blur option is checked before the change listener is attached further down, so
        // this initial check runs none of the blur code.
        this.styleRadioGroup.check(R.id.rbNone);


        this.addTextIcon = (ImageView) this.textDialog.findViewById(R.id.imgAddText);
        this.textSizeIcon = (ImageView) this.textDialog.findViewById(R.id.imgTextSizeBtn);
        this.colorIcon = (ImageView) this.textDialog.findViewById(R.id.imgColorBtn);
        this.styleIcon = (ImageView) this.textDialog.findViewById(R.id.imgStyleBtn);
        this.patternButton = (ImageView) this.textDialog.findViewById(R.id.imgPatternBtn);
        this.alignmentButton = (ImageView) this.textDialog.findViewById(R.id.imgAlignmentBtn);
        this.textDoneButton = (TextView) this.textDialog.findViewById(R.id.tvBtnTextDone);
        this.blurDoneButton = (TextView) this.textDialog.findViewById(R.id.tvBtnBlurDone);
        this.patternDoneButton = (TextView) this.textDialog.findViewById(R.id.tvBtnPatternDone);
        this.fontDoneButton = (TextView) this.textDialog.findViewById(R.id.tvBtnFontStyleDone);
        this.addTextDoneButton = (ImageView) this.textDialog.findViewById(R.id.imgBtnAddTextDone);

        this.sizePanel = (RelativeLayout) this.textDialog.findViewById(R.id.rlTextSize);
        this.blurPanel = (RelativeLayout) this.textDialog.findViewById(R.id.rlTextBlur);
        this.patternPanel = (RelativeLayout) this.textDialog.findViewById(R.id.rlTextPattern);
        this.stylePanel = (RelativeLayout) this.textDialog.findViewById(R.id.rlTextStyle);
        this.addTextPanel = (RelativeLayout) this.textDialog.findViewById(R.id.rlAddText);

        this.addTextLayout = (LinearLayout) this.textDialog.findViewById(R.id.llAddText);
        this.sizeLayout = (LinearLayout) this.textDialog.findViewById(R.id.llTextSize);
        this.colorLayout = (LinearLayout) this.textDialog.findViewById(R.id.llTextColor);
        this.patternLayout = (LinearLayout) this.textDialog.findViewById(R.id.llTextPattern);
        this.styleLayout = (LinearLayout) this.textDialog.findViewById(R.id.llTextStyle);
        this.blurLayout = (LinearLayout) this.textDialog.findViewById(R.id.llTextBlur);
        this.backButton = (ImageView) this.textDialog.findViewById(R.id.imgBack);
        this.saveButton = (ImageView) this.textDialog.findViewById(R.id.imgSave);
       this.sizeSeekBar = (SeekBar) this.textDialog.findViewById(R.id.skbTextSize);
        this.patternGrid = (GridView) this.textDialog.findViewById(R.id.gvTextPattern);

        this.fontGrid = (GridView) this.textDialog.findViewById(R.id.gvFontstyle);
        this.textEditor = (EditText) this.textDialog.findViewById(R.id.edtText);

        // The back arrow closes the dialog without adding a sticker.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textDialog.dismiss();
            }
        });

        // Opens the add-text panel: the editor is filled with the current preview text so it can
        // be edited, and the other four panels are hidden.
        this.addTextLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.colorPrimaryGreen));
                textSizeIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                colorIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                styleIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                patternButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                alignmentButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));

                // When the panel is already showing, the tap only updates the icon colours.
                if (addTextPanel.getVisibility() == View.GONE) {
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    addTextPanel.setVisibility(View.VISIBLE);
                    textEditor.setText(tvMainText.getText());
                    blurPanel.setVisibility(View.GONE);
                    sizePanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                }
            }
        });

        // Touches on the preview text go through this detector, whose only override reports a
        // double tap as handled; the touch listener returns whatever the detector returns.
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });
        this.tvMainText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Each done button hides its own panel; the text styling already applied stays on
        // tvMainText.
        this.textDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                sizePanel.setVisibility(View.GONE);
            }
        });

        this.patternDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                patternPanel.setVisibility(View.GONE);
            }
        });
        this.fontDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                stylePanel.setVisibility(View.GONE);
            }
        });

        this.fontDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                stylePanel.setVisibility(View.GONE);
            }
        });

        this.blurDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                blurPanel.setVisibility(View.GONE);
            }
        });
        // Confirms the typed text: an empty editor shows a toast, otherwise the text goes to
        // textString and the preview, and the panel closes. The editor is cleared in both cases.
        this.addTextDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard closes in both cases, and because closeInput posts a delayed task
                // it is hidden 100 ms after the tap.
                closeInput(textDoneButton);
                // Only the empty string is refused, so text made of spaces is accepted and shows
                // up as blank preview text.
                if (textEditor.getText().toString().equals("")) {
                    Toast.makeText(EditingActivity.this, "add text first", Toast.LENGTH_SHORT).show();
                } else {
                    textString = textEditor.getText().toString();
                    setTextWithShadow(textString, shadowRadius, shadowDx, shadowDy);
                    addTextPanel.setVisibility(View.GONE);
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                }
                textEditor.setText("");
            }
        });

        // Opens a colour wheel dialog when there is text and the add-text panel is hidden,
        // otherwise shows a toast; in both cases the size, blur, style and pattern panels are
        // hidden afterwards.
        this.colorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                textSizeIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                colorIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.colorPrimaryGreen));
                styleIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                patternButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                alignmentButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));

                if (!tvMainText.getText().toString().equalsIgnoreCase("") && addTextPanel.getVisibility() == View.GONE) {
                    ColorDialogBuilder dialog = ColorDialogBuilder.withTheme(EditingActivity.this, R.style.AppDialog);
                    dialog.setTitle("Choose color");
                    dialog.setInitialColor(getResources().getColor(R.color.white));
                    dialog.setStyle(ColorWheel.ColorDialogStyle.FLOWER);
                    dialog.setDensity(12);
                    // Colour changes while dragging are ignored; the text colour changes only when
                    // the user presses ok.
                    dialog.setOnColorChangeListener(new ColorChangeListener() {
                        @Override
                        public void onColorChanged(int color) {
                        }
                    });
                    dialog.setPositiveButton("ok", new ColorDialogOkListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                            // A shader on the paint takes the place of its colour when drawing, so
                            // any pattern picked earlier is removed first or the new colour would
                            // not show.
                            tvMainText.getPaint().setShader(null);
                            tvMainText.setTextColor(selectedColor);
                            // The text is set again from textString with the shadow, so the shadow
                            // colour stays textColor whatever colour the text takes.
                            setTextWithShadow(textString, shadowRadius, shadowDx, shadowDy);
                        }
                    });
                    dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int id) {
                        }
                    });
                    dialog.build().show();
                } else {
                    Toast.makeText(EditingActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
                blurPanel.setVisibility(View.GONE);
                sizePanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                patternPanel.setVisibility(View.GONE);
            }
        });

        // Toggles the font panel when there is text and the add-text panel is hidden, otherwise
        // shows a toast. The other panels are closed and the font grid is rebuilt from assetPaths
        // on each tap.
        this.styleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                textSizeIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                colorIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                styleIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.colorPrimaryGreen));
                patternButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                alignmentButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                if (!tvMainText.getText().toString().equalsIgnoreCase("") && addTextPanel.getVisibility() == View.GONE) {
                    if (stylePanel.getVisibility() == View.GONE) {
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        stylePanel.setVisibility(View.VISIBLE);
                    } else {
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        stylePanel.setVisibility(View.GONE);
                    }
                    blurPanel.setVisibility(View.GONE);
                    sizePanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                    // The adapter receives the same assetPaths list that the click handler
                    // indexes, so grid position i opens font assetPaths.get(i).
                    fontGrid.setAdapter(new FontListAdapter(EditingActivity.this, assetPaths));
                    fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // The typeface is loaded from assets again on every tap; setting it
                            // keeps the current colour, pattern and blur.
                            typeface = Typeface.createFromAsset(getAssets(), assetPaths.get(position));
                            tvMainText.setTypeface(typeface);
                            setTextWithShadow(textString, shadowRadius, shadowDx, shadowDy);
                        }
                    });
                    return;
                }
                Toast.makeText(EditingActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
            }
        });
        // Toggles the pattern panel under the same text rule as the font panel, and rebuilds the
        // thumbnail grid each time.
        this.patternLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                textSizeIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                colorIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                styleIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                patternButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.colorPrimaryGreen));
                alignmentButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                if (!tvMainText.getText().toString().equalsIgnoreCase("") && addTextPanel.getVisibility() == View.GONE) {
                    if (patternPanel.getVisibility() == View.GONE) {
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        patternPanel.setVisibility(View.VISIBLE);
                    } else {
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        patternPanel.setVisibility(View.GONE);
                    }
                    blurPanel.setVisibility(View.GONE);
                    sizePanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                    // The grid shows the small thumbIds, while the click handler below decodes the
                    // full pattern with the same index.
                    patternGrid.setAdapter(new PatternThumbAdapter(EditingActivity.this, thumbIds));
                    patternGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // The pattern is decoded and tiled in both directions as a shader on
                            // the text paint, so it fills the glyphs and replaces the solid colour
                            // until a colour is picked again.
                            tvMainText.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), patternIds[position]), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                            setTextWithShadow(textString, shadowRadius, shadowDx, shadowDy);
                        }
                    });
                    return;
                }
                Toast.makeText(EditingActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
            }
        });

        // Toggles the size panel under the same text rule and closes the blur, pattern and style
        // panels.
        this.sizeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                textSizeIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.colorPrimaryGreen));
                colorIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                styleIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                patternButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                alignmentButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                if (!tvMainText.getText().toString().equalsIgnoreCase("") && addTextPanel.getVisibility() == View.GONE) {
                    if (sizePanel.getVisibility() == View.GONE) {
                        sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        sizePanel.setVisibility(View.VISIBLE);
                    } else {
                        sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        sizePanel.setVisibility(View.GONE);
                    }
                    blurPanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                } else {
                    Toast.makeText(EditingActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Toggles the blur panel under the same text rule; the icon it highlights in green is
        // alignmentButton.
        this.blurLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                textSizeIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                colorIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                styleIcon.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                patternButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.white));
                alignmentButton.setColorFilter(ContextCompat.getColor(EditingActivity.this, R.color.colorPrimaryGreen));
                if (!tvMainText.getText().toString().equalsIgnoreCase("") && addTextPanel.getVisibility() == View.GONE) {
                    if (blurPanel.getVisibility() == View.GONE) {
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        blurPanel.setVisibility(View.VISIBLE);
                    } else {
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        blurPanel.setVisibility(View.GONE);
                    }
                    sizePanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                } else {
                    Toast.makeText(EditingActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each checked option maps to a BlurMaskFilter style applied through setTextBlur; the
        // no-blur option removes the mask filter but keeps the software layer.
        this.styleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbNone) {
                    // The software layer from setTextBlur stays on with no filter, which only
                    // changes how the view draws, not how it looks.
                    tvMainText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    tvMainText.getPaint().setMaskFilter(null);
                }
                if (checkedId == R.id.rbInner) {
                    setTextBlur(tvMainText, BlurMaskFilter.Blur.INNER);
                }
                if (checkedId == R.id.rbNormal) {
                    setTextBlur(tvMainText, BlurMaskFilter.Blur.NORMAL);
                }
                if (checkedId == R.id.rbOuter) {
                    setTextBlur(tvMainText, BlurMaskFilter.Blur.OUTER);
                }
                if (checkedId == R.id.rbSolid) {
                    setTextBlur(tvMainText, BlurMaskFilter.Blur.SOLID);
                }
            }
        });
        // The progress is set before the change listener exists, so this starting value of 10
        // changes neither textSize nor the preview, which keep their layout size until the bar
        // moves.
        this.sizeSeekBar.setProgress(10);
        this.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Progress is shifted up by 30, so the smallest size is 30 and progress 10 gives 40;
            // TextView.setTextSize(float) reads the value as scaled pixels.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSize = progress + 30;
                tvMainText.setTextSize((float) textSize);
            }
        });
        // The drawing cache is what the save button reads to get the styled text as a bitmap.
        this.tvMainText.setDrawingCacheEnabled(true);
        // Turns the styled text into a sticker: the cached rendering of tvMainText is wrapped in
        // an ImageView, drawn by captureView, cropped to its visible pixels by cropToContent,
        // added to mainLayout by addStickerBitmap, and the dialog is closed.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tvMainText.getText().toString().equals("")) {
                    Toast.makeText(EditingActivity.this, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The ImageView is never attached to a layout, so captureView measures and lays it
                // out from the cached bitmap's size.
                ImageView imageView = new ImageView(getApplicationContext());
                tvMainText.buildDrawingCache();
                imageView.setImageBitmap(tvMainText.getDrawingCache());
                imageView.setVisibility(View.GONE);
                savedBitmap = captureView(imageView);
                // Cropping removes the transparent area around the glyphs so the sticker's box
                // fits the text, with a margin of up to 10 px.
                savedBitmap = cropToContent(savedBitmap);
                addStickerBitmap(savedBitmap);
                textDialog.dismiss();
            }
        });
        // The dialog is shown before its key listener is attached; from then on the back key
        // closes it.
        this.textDialog.show();
        this.textDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // only the back key closes the dialog; other keys reach the views
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                textDialog.dismiss();
                return true;
            }
        });
    }

    /**
     * Looks up the views the rest of the screen needs and reads the tabs to open first from the
     * starting intent; setupEffectsAndTabs depends on every field set here.
     */
    public void initViews() {
        overlayButton = findViewById(R.id.imgover);
        effectPreview = findViewById(R.id.ivEffect);

        bottomSheetLayout = findViewById(R.id.bottomsheet1);
        stickerLayout = findViewById(R.id.stickerlay);
        bottomContainer = findViewById(R.id.aaa);
        scrollContainer = findViewById(R.id.nestedScrollView);
        overlayLayout = findViewById(R.id.overlay2);


        //bottom sheet behaviour
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // With hiding disabled the sheet moves only between collapsed and expanded, which is what
        // onBackPressed and onClick check for.
        bottomSheetBehavior.setHideable(false);

        effectButton = findViewById(R.id.imgeffect);
        stickerButton = findViewById(R.id.imgSticker);
        textButton = findViewById(R.id.imgText);

        // The sticker and overlay panels start hidden, so the sheet shows neither of them until
        // its toolbar button is tapped.
        stickerLayout.setVisibility(View.GONE);
        overlayLayout.setVisibility(View.GONE);

        emojiViewPager = findViewById(R.id.view_pager);
        emojiTabLayout = findViewById(R.id.tab_layout);

        stickerViewPager = findViewById(R.id.view_pager2);
        stickerTabLayout = findViewById(R.id.tab_layout2);

        // Missing extras default to 0, so the first tab of each pager opens.
        emojiStartIndex = getIntent().getIntExtra("index", 0);
        stickerStartIndex = getIntent().getIntExtra("index2", 0);


    }


    /**
     * Asks whether to leave the screen. The dialog cannot be dismissed with back or by touching
     * outside it, so one of its two buttons has to be pressed.
     */
    public void showExitDialog() {
        final Dialog exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.backdialough);

        exitDialog.setCancelable(false);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((Button) exitDialog.findViewById(R.id.yesexit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                // The superclass method is called directly, because calling this activity's
                // onBackPressed would find the sheet collapsed and show this dialog again.
                EditingActivity.super.onBackPressed();
            }
        });
        ((Button) exitDialog.findViewById(R.id.noexit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // "No" sets the result to RESULT_CANCELED and closes the dialog, keeping the user
                // on this screen.
                EditingActivity.this.setResult(Activity.RESULT_CANCELED);
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }
    /**
     * Fills the preview from AppConstants.cachedBitmap, binds the 20 filter thumbnails to onClick
     * and shows each one with its filter, loads the font list, and builds the overlay and sticker
     * pagers with their tabs.
     */
    public void setupEffectsAndTabs() {
        // The picture to edit arrives through the static AppConstants.cachedBitmap rather than
        // through the intent, so it must be set before this screen starts.
        effectPreview.setImageBitmap(AppConstants.cachedBitmap);

        mainLayout = findViewById(R.id.mainll);
        // The sticker and overlay fragments add to SaveActivity.saveFrame, so in the editor it is the photo.
        SaveActivity.saveFrame = mainLayout;
        finalDoneButton = findViewById(R.id.finaldone1);
        effectScroll = findViewById(R.id.horizontalscroll);
        originalEffectThumb = findViewById(R.id.ef_original);
        effect1Thumb = findViewById(R.id.ef1);
        effect2Thumb = findViewById(R.id.ef2);
        effect4Thumb = findViewById(R.id.ef4);
        effect5Thumb = findViewById(R.id.ef5);
        effect6Thumb = findViewById(R.id.ef6);
        effect7Thumb = findViewById(R.id.ef7);
        effect9Thumb = findViewById(R.id.ef9);
        effect10Thumb = findViewById(R.id.ef10);
        effect11Thumb = findViewById(R.id.ef11);
        effect12Thumb = findViewById(R.id.ef12);
        effect14Thumb = findViewById(R.id. ef14);
        effect15Thumb = findViewById(R.id.ef15);
        effect16Thumb = findViewById(R.id.ef16);
        effect17Thumb = findViewById(R.id.ef17);
        effect18Thumb = findViewById(R.id.ef18);
        effect19Thumb = findViewById(R.id.ef19);
        effect20Thumb = findViewById(R.id.ef20);
        effect21Thumb = findViewById(R.id.ef21);
        effect22Thumb = findViewById(R.id.ef22);

        // This activity is the click listener for the save button and every thumbnail, so all of
        // them are handled by the switch in onClick.
        finalDoneButton.setOnClickListener(this);
        originalEffectThumb.setOnClickListener(this);
        effect1Thumb.setOnClickListener(this);
        effect2Thumb.setOnClickListener(this);
        effect4Thumb.setOnClickListener(this);
        effect5Thumb.setOnClickListener(this);
        effect6Thumb.setOnClickListener(this);
        effect7Thumb.setOnClickListener(this);
        effect9Thumb.setOnClickListener(this);
        effect10Thumb.setOnClickListener(this);
        effect11Thumb.setOnClickListener(this);
        effect12Thumb.setOnClickListener(this);
        effect14Thumb.setOnClickListener(this);
        effect15Thumb.setOnClickListener(this);
        effect16Thumb.setOnClickListener(this);
        effect17Thumb.setOnClickListener(this);
        effect18Thumb.setOnClickListener(this);
        effect19Thumb.setOnClickListener(this);
        effect20Thumb.setOnClickListener(this);
        effect21Thumb.setOnClickListener(this);
        effect22Thumb.setOnClickListener(this);

        // Each thumbnail gets the same ImageFilters call as its onClick case, which keeps the
        // thumbnail preview and the tap result the same.
        ImageFilters.applyIdentity(originalEffectThumb);
        ImageFilters.applyGrayscale(effect1Thumb);
        ImageFilters.applyTint(effect2Thumb);
        ImageFilters.applyHighContrast(effect4Thumb);
        ImageFilters.applyMediumContrast(effect5Thumb);
        ImageFilters.applyBrightness(effect6Thumb);
        ImageFilters.applyBrightnessContrast(effect7Thumb);
        ImageFilters.applyDimFade(effect9Thumb);
        ImageFilters.applyFadeGlow(effect10Thumb);
        ImageFilters.applyInvertedGrayscale(effect11Thumb);
        ImageFilters.applyCoolGlow(effect12Thumb);
        ImageFilters.applyVividBoost(effect14Thumb);
        ImageFilters.applyWarmBoost(effect15Thumb);
        ImageFilters.applySoftBoost(effect16Thumb);
        ImageFilters.applyContrastBoost(effect17Thumb);
        ImageFilters.applyFadedLook(effect18Thumb);
        ImageFilters.applyCoolFade(effect19Thumb);
        ImageFilters.applyWarmGlow(effect20Thumb);
        ImageFilters.applyMutedTone(effect21Thumb);
        ImageFilters.applyMutedBlueTone(effect22Thumb);



        // The photo area itself is clickable so a tap on it reaches the mainll case and hides
        // sticker handles.
        mainLayout.setOnClickListener(this);
        overlayButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);

        // Fonts are listed once here; the font grid in each new text dialog reuses the same
        // assetPaths.
        loadAssetList("fonts");

        // The order here sets both the tab order and the meaning of the "index" extra used for
        // emojiStartIndex.
        emojiFragments.add(new EmojiOverlayFragment());
        emojiFragments.add(new HolidayOverlayFragment());
        emojiFragments.add(new LoveOverlayFragment());
        emojiFragments.add(new TextAssetFragment());
        emojiFragments.add(new TeadyAssetFragment());

        emojiTitles.add("Emoji");
        emojiTitles.add("Holiday");
        emojiTitles.add("Love");
        emojiTitles.add("Texts");
        emojiTitles.add("Teddy");

        // The pager adapter uses the activity's fragment manager, so the overlay fragments live as
        // long as this activity.
        emojiPagerAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), emojiFragments, emojiTitles);
        emojiViewPager.setAdapter(emojiPagerAdapter);
        emojiTabLayout.setupWithViewPager(emojiViewPager);

        // Selects the starting tab after the adapter is set; an index outside the five pages is
        // passed straight to the ViewPager.
        emojiViewPager.setCurrentItem(emojiStartIndex);
        // Decides per gesture whether the drag belongs to the pager or to the vertical scroll. A
        // move of more than 30 raw pixels, mostly horizontal, reserves it for the pager, a mostly
        // vertical one for the scroll container, and lifting the finger clears both requests.
        emojiViewPager.setOnTouchListener(new View.OnTouchListener() {
            int startX, startY;
            // Moves of 30 px or less in both directions change nothing, so small jitters after
            // touch-down leave the parents alone.
            int threshold = 30; // swipe threshold

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int deltaX = Math.abs((int) event.getRawX() - startX);
                        int deltaY = Math.abs((int) event.getRawY() - startY);

                        if (deltaY > deltaX && deltaY > threshold) {
                            // Vertical scroll: let the scroll container take over
                            emojiViewPager.getParent().requestDisallowInterceptTouchEvent(false);
                            scrollContainer.getParent().requestDisallowInterceptTouchEvent(true);
                        } else if (deltaX > deltaY && deltaX > threshold) {
                            // Horizontal swipe: lock ViewPager
                            emojiViewPager.getParent().requestDisallowInterceptTouchEvent(true);
                            scrollContainer.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Reset
                        emojiViewPager.getParent().requestDisallowInterceptTouchEvent(false);
                        scrollContainer.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false lets the ViewPager receive every event as usual; this listener
                // only adjusts who may intercept.
                return false;
            }
        });


        // The order here sets both the sticker tab order and the meaning of the "index2" extra.
        stickerFragments.add(new LightStickerFragment());
        stickerFragments.add(new HeartStickerFragment());
        stickerFragments.add(new RainbowStickerFragment());
        stickerFragments.add(new ButterflyStickerFragment());
        stickerFragments.add(new SparkleStickerFragment());
        stickerFragments.add(new BubbleStickerFragment());

        stickerTitles.add("Light");
        stickerTitles.add("Heart");
        stickerTitles.add("Rainbow");
        stickerTitles.add("Butterfly");
        stickerTitles.add("Sparkles");
        stickerTitles.add("Bubbles");

        stickerPagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), stickerFragments, stickerTitles);
        stickerViewPager.setAdapter(stickerPagerAdapter);
        stickerTabLayout.setupWithViewPager(stickerViewPager);

        // Selects the starting sticker tab read from "index2".
        stickerViewPager.setCurrentItem(stickerStartIndex);

    }

    /**
     * Hides the soft keyboard for the window the given view belongs to.
     */
    static class HideKeyboardTask implements Runnable {
        /**
         * The view whose window token is used; any view in the window where the keyboard is open
         * works.
         */
        public final View view;

        HideKeyboardTask(View view) {
            this.view = view;
        }

        /**
         * HIDE_NOT_ALWAYS tells the input method it may keep the keyboard open if the user opened
         * it explicitly.
         */
        public void run() {
            ((InputMethodManager) this.view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Renders mainLayout and shows a non-cancelable spinner, writes the picture to external
     * storage in the background, then hands the path to ShareActivity, or stays if the write fails.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {
        /**
         * Spinner shown from onPreExecute until onPostExecute; it cannot be cancelled, so the user
         * waits for the write to end.
         */
        public ProgressDialog progressDialog;
        /**
         * Composite of mainLayout captured on the UI thread in onPreExecute and written in
         * doInBackground.
         */
        private Bitmap finalBitmap;

        @Override
        protected Void doInBackground(Void... params) {
            // Logs the bitmap reference at error level before writing.
            Log.e("bitmap", "bitmap" + finalBitmap);
            // The saved composite replaces the shared cached bitmap, so screens reading
            // AppConstants.cachedBitmap next see the edited picture.
            AppConstants.cachedBitmap = finalBitmap;
            File myDir = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.appTitle + "/");
            myDir.mkdirs();
            // The file name is the local time to the second, so two saves within the same second
            // target the same file and the second write replaces the first.
            outputFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
            File file = new File(myDir, outputFileName);
            file.renameTo(file);
            // outputPath and imagePath are the same string; outputPath is cleared on failure and
            // decides what onPostExecute does.
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.appTitle + "/" + outputFileName;
            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.appTitle + "/" + outputFileName;
            AppConstants.pushToken = imagePath;

            try {
                // If the folder could not be created or written, opening the stream throws and the
                // catch below marks the save as failed.
                OutputStream out = new FileOutputStream(file);
                // JPEG at quality 100. If anything in this block throws, the file is not listed
                // and outputPath is cleared, so onPostExecute stays on this screen.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // The path is listed for the creations screen only after the stream has been
                // closed without error.
                My_Creation_Activity.savedImagePaths.add(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                // A null outputPath is the failure signal that onPostExecute checks.
                outputPath = null;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the view capture happens where view
            // drawing is allowed.
            super.onPreExecute();
            // The composite is taken on the main thread from mainLayout exactly as currently
            // drawn, so the filter on effectPreview, the stickers and the text all end up in the
            // file.
            finalBitmap = captureViewBitmap(mainLayout);
            // The message comes from AppConstants.createStyledTitle.
            progressDialog = new ProgressDialog(EditingActivity.this);
            progressDialog.setMessage(AppConstants.createStyledTitle(EditingActivity.this, "Saving image"));

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so back does not dismiss the spinner while the file is written.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Dismissing is wrapped in a try block, so an exception from the dialog is logged
                // and the method still goes on to report the result.
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed write shows a toast and leaves the user on the editor with the edits still
            // in place.
            if (outputPath == null) {
                Toast.makeText(EditingActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // ShareActivity gets the saved file path and a flag marking the request as coming from
            // this flow; this screen then finishes and leaves the back stack.
            Intent intent = new Intent(EditingActivity.this, ShareActivity.class);
            intent.putExtra("path", outputPath);
            intent.putExtra("fromAddBackground", true);
            startActivity(intent);
            finish();
        }
    }

    public ImageView saveButton;
    /**
     * Filter thumbnails bound in setupEffectsAndTabs; each shows its own filter and is handled by
     * the matching case in onClick.
     */
    public RoundedCornerImageView originalEffectThumb;
    public RoundedCornerImageView effect17Thumb;
    public RoundedCornerImageView effect16Thumb;
    public RoundedCornerImageView effect15Thumb;
    public RoundedCornerImageView effect14Thumb;
    public RoundedCornerImageView effect12Thumb;
    public RoundedCornerImageView effect1Thumb;
    public RoundedCornerImageView effect18Thumb;
    public RoundedCornerImageView effect19Thumb;
    public RoundedCornerImageView effect20Thumb;
    public RoundedCornerImageView effect21Thumb;
    public RoundedCornerImageView effect22Thumb;
    public RoundedCornerImageView effect2Thumb;
    public RoundedCornerImageView effect4Thumb;
    public RoundedCornerImageView effect5Thumb;
    public RoundedCornerImageView effect6Thumb;
    public RoundedCornerImageView effect7Thumb;
    public RoundedCornerImageView effect9Thumb;
    public RoundedCornerImageView effect10Thumb;
    public RoundedCornerImageView effect11Thumb;
    /**
     * Passed to every StickerView created by addStickerBitmap; when a sticker calls it, handles
     * are hidden on all stickers, not just the caller.
     */
    public StickerUtil.ControlHideListener stickerListener = new StickerUtil.ControlHideListener() {
        @Override
        public void onHideControls() {
            hideStickerControls();
        }
    };
    /**
     * Timestamped name of the JPEG being written, set in doInBackground.
     */
    public String outputFileName;
    /**
     * Full path of the saved JPEG, or null after a failed write; onPostExecute sends it to
     * ShareActivity.
     */
    String outputPath;

    /**
     * The large preview image the filters are applied to; it is static, so the reference outlives
     * this activity instance until reassigned.
     */
    public static ImageView effectPreview;

}
