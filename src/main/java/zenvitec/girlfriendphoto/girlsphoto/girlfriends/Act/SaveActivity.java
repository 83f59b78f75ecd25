/*
 * Runs a photo-editing screen: it shows AppConstants.cachedBitmap and lets the user pick an asset
 * background, apply a color filter to the photo, open overlay and sticker pagers and add styled
 * text, then writes the composed frame to a JPEG. onCreate calls initViews, which wires every
 * button and filter thumbnail, then fills the background strip and shows the first frame. Text is
 * styled in a dialog, drawn to a bitmap, cropped to its visible pixels and added to saveFrame as a
 * StickerView whose id joins the static stickerViewIds list. Saving draws saveFrame, stores the
 * bitmap and file path in AppConstants and opens ShareActivity.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import android.app.Dialog;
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
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerUtil;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerView;

import app.adapter.EmojiPagerAdapter;
import app.adapter.FontListAdapter;
import app.adapter.PatternThumbAdapter;
import app.adapter.StickerPagerAdapter;
import app.adapter.ThumbnailAdapter;
import app.util.AppConstants;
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
import app.listener.OnItemTapListener;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.tabs.TabLayout;

import lib.color.picker.ColorChangeListener;
import lib.color.picker.ColorWheel;
import lib.color.picker.builder.ColorDialogBuilder;
import lib.color.picker.builder.ColorDialogOkListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Acts as the click listener for the toolbar, the None button, save and every filter thumbnail. It
 * is also the tap listener that ThumbnailAdapter calls with a background position.
 */
public class SaveActivity extends AppCompatActivity implements View.OnClickListener, OnItemTapListener {

    /**
     * The frame that new stickers are added to and that the save click draws. It is assigned in
     * initViews; being static, it refers to the frame of the most recently created instance of
     * this screen.
     */
    public static ViewGroup saveFrame;
    /**
     * Holds the last text bitmap built in the text dialog, after cropToContent has trimmed it;
     * null when the text drew no visible pixel.
     */
    public static Bitmap savedBitmap;
    /**
     * The sticker added most recently by addStickerView; each call replaces it.
     */
    public static StickerView stickerView;
    /**
     * Scratch bitmap and canvas for viewToBitmap. Both are replaced on every call, so a bitmap
     * returned earlier is not drawn over by a later call.
     */
    public static Bitmap measureBitmap;
    public static Canvas measureCanvas;
    /**
     * Ids of every sticker view added by addStickerView. hideStickerControls looks each one up, so
     * a sticker whose id is not listed here never has its controls hidden by a background touch.
     * Being static, the list outlives a single screen; ids whose views cannot be found are
     * skipped.
     */
    public static ArrayList<Integer> stickerViewIds = new ArrayList<>();
    /**
     * Set to a fresh random id by each addStickerView call before it is used.
     */
    public static int stickerViewId = 1;
    LinearLayout stickerLayout;
    public TextView textView;
    HorizontalScrollView horizontalScroll;
    public Dialog textDialog;
    FrameLayout frameView;
    public RadioGroup blurRadioGroup;
    public GridView patternGrid;
    public ImageView addTextIcon;
    public ImageView textSizeIcon;
    public ImageView textColorIcon;
    public ImageView textStyleIcon;
    public ImageView textPatternIcon;
    public ImageView textBlurIcon;
    public TextView textDoneView;
    public TextView blurDoneView;
    public TextView patternDoneView;
    public TextView fontStyleDoneView;
    public ImageView textDoneButton;
    public RelativeLayout textSizeLayout;
    public RelativeLayout textBlurLayout;
    public RelativeLayout textPatternLayout;
    public RelativeLayout textStyleLayout;
    public RelativeLayout addTextLayout;
    public LinearLayout addTextButtonLayout;
    public LinearLayout textSizeButtonLayout;
    public LinearLayout textColorLayout;
    public LinearLayout textPatternButtonLayout;
    public LinearLayout textStyleButtonLayout;
    public LinearLayout textBlurButtonLayout;
    public ImageView backTextButton;
    public ImageView saveTextButton;
    public GridView fontGrid;
    public SeekBar textSizeSeekBar;
    public EditText inputEditText;
    ImageView overImageView;
    ImageView backView;
    ImageView stickerButton;
    ImageView saveClickView;
    RecyclerView backgroundList;
    LinearLayout overlayLayout;
    LinearLayout backgroundLayout;
    Animation bottomUpAnim;
    Animation bottomDownAnim;
    ImageView saveImageView;
    ImageView textButton;
    private ImageView frameButton;
    ImageView effectButton;
    /**
     * Asset paths of full-size backgrounds, in the order AssetManager.list returns them. onItemTap
     * indexes this list with a position from the thumbnail strip, which is built from assetList,
     * so the thumbframes and frames folders must hold matching files in the same order and count.
     */
    ArrayList<String> frameList = new ArrayList<>();
    /**
     * Asset paths of the background thumbnails shown in backgroundList.
     */
    ArrayList<String> assetList = new ArrayList<>();
    StickerPagerAdapter stickerPagerAdapter;
    private TabLayout overlayTabs;
    private TabLayout stickerTabs;
    private ImageView noneButton;
    private ViewPager stickerPager;
    private ViewPager overlayPager;
    private ImageView backgroundView;
    private EmojiPagerAdapter overlayPagerAdapter;
    private ArrayList<Fragment> overlayFragments = new ArrayList<>();
    private ArrayList<String> overlayTitles = new ArrayList<>();
    private ArrayList<Fragment> stickerFragments = new ArrayList<>();
    private ArrayList<String> stickerTitles = new ArrayList<>();
    /**
     * Intent extra index, default 0, used as the first page of both the overlay pager and the
     * sticker pager.
     */
    private int startIndex;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private InterstitialAd facebookInterstitial;
    public ArrayList<String> fontList;
    public Typeface textTypeface;
    /**
     * Last text accepted from the add-text field; each style change redraws textView with it.
     */
    public String inputText = "";
    /**
     * Text size in sp, derived from the seek bar as progress + 30. It stays 0 until the bar is
     * moved.
     */
    public int textSize = 0;
    /**
     * Shadow color passed to setShadowLayer together with the three shadow fields below.
     */
    public int textShadowColor = Color.BLACK;
    /**
     * Full-size text patterns. The pattern grid shows thumbPatternIds and maps the tapped position
     * straight into this array, so both arrays must keep the same length and order, ten entries
     * each.
     */
    public int[] patternIds = new int[]{R.drawable.pattern_01, R.drawable.pattern_02, R.drawable.pattern_03, R.drawable.pattern_04, R.drawable.pattern_05, R.drawable.pattern_06, R.drawable.pattern_07, R.drawable.pattern_08, R.drawable.pattern_09, R.drawable.pattern_10};
    public int[] thumbPatternIds = new int[]{R.drawable.thumb_pattern_01, R.drawable.thumb_pattern_02, R.drawable.thumb_pattern_03, R.drawable.thumb_pattern_04, R.drawable.thumb_pattern_05, R.drawable.thumb_pattern_06, R.drawable.thumb_pattern_07, R.drawable.thumb_pattern_08, R.drawable.thumb_pattern_09, R.drawable.thumb_pattern_10};
    /**
     * Shadow settings used by every setTextWithShadow call. All three stay 0 in this code, and a
     * radius of 0 draws no shadow.
     */
    public float shadowRadius = 0.0f;
    public float shadowDx = 0.0f;
    public float shadowDy = 0.0f;
    private ImageView effectOriginalView;
    private ImageView effect1View;
    private ImageView effect2View;
    private ImageView effect4View;
    private ImageView effect5View;
    private ImageView effect6View;
    private ImageView effect7View;
    private ImageView effect9View;
    private ImageView effect10View;
    private ImageView effect11View;
    private ImageView effect12View;
    private ImageView effect14View;
    private ImageView effect15View;
    private ImageView effect16View;
    private ImageView effect17View;
    private ImageView effect18View;
    private ImageView effect19View;
    private ImageView effect20View;
    private ImageView effect21View;
    private ImageView effect22View;
    /**
     * Set once the Facebook interstitial has been dismissed; from then on onResume no longer
     * schedules showAdRunnable.
     */
    private boolean interstitialDismissed = false;
    /**
     * Created on the main thread, so showAdRunnable runs there, 4000 ms after onResume posts it.
     */
    Handler uiHandler = new Handler();
    Runnable showAdRunnable = new Runnable() {

        public void run() {
            SaveActivity.this.showFacebookInterstitial();
        }
    };
    /**
     * Given to every StickerView. When any sticker reports that controls should hide, the controls
     * of all stickers listed in stickerViewIds are hidden.
     */
    private StickerUtil.ControlHideListener stickerListener = new StickerUtil.ControlHideListener() {

        @Override
        public void onHideControls() {
            SaveActivity.this.hideStickerControls();
        }
    };

    /**
     * Hides the handles of every sticker so that only their content shows. Each id is looked up
     * under frameView; a null result, or a view that is not a StickerView, fails the instanceof
     * test and is skipped.
     */
    private void hideStickerControls() {
        for (int i = 0; i < stickerViewIds.size(); i++) {
            View v = this.frameView.findViewById(stickerViewIds.get(i).intValue());
            if (v instanceof StickerView) {
                ((StickerView) v).setControlItemsHidden(true);
            }
        }
    }

    /**
     * Builds the AdMob interstitial with the unit id from resources. onCreate must call this
     * before loadAdMobRequest, which dereferences adMobInterstitial.
     */
    private com.google.android.gms.ads.InterstitialAd createAdMobInterstitial() {
        com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

            public void onAdLoaded() {
            }

            // Requests a new ad after each close, so the next showAdMobInterstitial call can find
            // one loaded.
            public void onAdClosed() {
                SaveActivity.this.loadAdMobRequest();
            }

            public void onAdOpened() {
            }
        });
        return interstitial;
    }

    private void showAdMobInterstitial() {
        // Nothing happens when the interstitial is missing or its isLoaded() check returns false.
        if (this.adMobInterstitial != null && this.adMobInterstitial.isLoaded()) {
            this.adMobInterstitial.show();
        }
    }

    /**
     * Shows the Facebook ad only when the object exists and has finished loading. Otherwise the
     * call does nothing and is not retried.
     */
    private void showFacebookInterstitial() {
        if (this.facebookInterstitial != null) {
            if (this.facebookInterstitial.isAdLoaded()) {
                this.facebookInterstitial.show();
            }
        }
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. The view must
     * already have a non-zero width and height, because Bitmap.createBitmap rejects a zero
     * dimension. The save click uses it on saveFrame, which is on screen by then.
     */
    private Bitmap drawViewToBitmap(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    /**
     * Renders a view to a bitmap whether or not it has been laid out. A view with no measured
     * height is measured and laid out at its own size at the origin. A measured one keeps its
     * current position and is drawn at its current width and height. The text save path passes a
     * fresh ImageView that was never attached, so it takes the first branch.
     */
    public static Bitmap viewToBitmap(View view) {
        if (view.getMeasuredHeight() <= 0) {
            view.measure(-2, -2);
            measureBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            measureCanvas = new Canvas(measureBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            measureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            measureCanvas = new Canvas(measureBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        // Draws into the shared static canvas; the returned bitmap also stays in measureBitmap
        // until the next call.
        view.draw(measureCanvas);
        return measureBitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a folder named AppConstants.appTitle at the
     * root of external storage and reports success. The file name comes from the current time as
     * yyyyMMdd_HHmmss.jpeg. Two saves within the same second therefore write to the same file, and
     * the later one replaces the first.
     */
    private boolean saveBitmapToCache(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File file = Environment.getExternalStorageDirectory();
        File appFolder = new File(file.getAbsolutePath() + "/" + AppConstants.appTitle);
        // The result is not checked. If the folder cannot be made, opening the stream below throws
        // and the method returns false.
        appFolder.mkdirs();
        Date date = new Date();
        String filename = new StringBuilder(String.valueOf(new SimpleDateFormat("yyyyMMdd_HHmmss").format(date))).append(".jpeg").toString();
        File imageFile = new File(appFolder, filename);
        String fileUri = "file://" + file.getAbsolutePath() + "/" + AppConstants.appTitle + "/" + filename;
        // The path is recorded before the write is attempted. If compress or the stream throws,
        // it may point at a file that does not exist, and false tells the caller to stay here.
        AppConstants.savedImagePath = new StringBuilder(String.valueOf(file.getAbsolutePath())).append("/").append(AppConstants.appTitle).append("/").append(filename).toString();
        Log.d("cache uri=", fileUri);
        try {
            OutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // Asks the media scanner to index the new file so it appears in galleries.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(fileUri)));
            // Also scans the file through a scanner connection. The scan completes asynchronously,
            // so onScanCompleted may replace savedImagePath with the scanned path after this
            // method has returned.
            MediaScannerConnection.scanFile(this, new String[]{AppConstants.savedImagePath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {

                public void onMediaScannerConnected() {
                }

                public void onScanCompleted(String path, Uri uri) {
                    AppConstants.savedImagePath = path;
                }
            });
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(fileUri)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lists an asset folder into assetList and shows it as a horizontal strip. A listing error is
     * logged and leaves the strip empty. The adapter gets this activity as its tap listener, so a
     * tapped thumbnail calls onItemTap with its position.
     */
    private void loadThumbnails(String folderPath) {
        // A new list replaces the old one, so an adapter built earlier keeps the list it was
        // given.
        this.assetList = new ArrayList<>();
        this.assetList.clear();
        AssetManager assetManager = getResources().getAssets();
        try {
            // AssetManager.list returns bare names, so each is prefixed with the folder to form a
            // path that AssetManager.open accepts.
            String[] files = assetManager.list(folderPath);
            if (files != null) {
                for (String fileName : files) {
                    this.assetList.add(folderPath + "/" + fileName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A horizontal layout, so the thumbnails scroll sideways.
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        this.backgroundList.setLayoutManager(horizontalLayout);
        this.backgroundList.setItemAnimator(new DefaultItemAnimator());
        this.backgroundList.setAdapter(new ThumbnailAdapter(this, this.assetList, this));
    }

    /**
     * Hides the keyboard from the view's window after a 100 ms delay posted on the view; the
     * add-text done button uses it.
     */
    public static void closeInput(View view) {
        view.postDelayed(new HideKeyboardTask(view), 100);
    }

    /**
     * Lists the frames folder into frameList, the same way loadThumbnails fills assetList, and
     * shows the first entry as the starting background.
     */
    private void loadFrames(String folderPath) {
        this.frameList = new ArrayList<>();
        this.frameList.clear();
        InputStream inputStream;
        AssetManager assetManager = getResources().getAssets();
        try {
            String[] files = assetManager.list(folderPath);
            if (files != null) {
                for (String fileName : files) {
                    this.frameList.add(folderPath + "/" + fileName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Opens the first listed frame and decodes it straight into backgroundView.
            inputStream = getAssets().open(this.frameList.get(0));
            this.backgroundView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the toolbar, pagers and filter views and installs the click listeners. It must run
     * after setContentView, since every lookup is by id in that layout. It must also run before
     * loadThumbnails and loadFrames, which use backgroundList and backgroundView found here.
     */
    private void initViews() {
        this.textButton = (ImageView) findViewById(R.id.imgText);
        this.textButton.setOnClickListener(this);
        this.frameButton = (ImageView) findViewById(R.id.imgFrame);
        this.frameButton.setOnClickListener(this);
        this.overlayPager = (ViewPager) findViewById(R.id.view_pager);
        this.overlayTabs = (TabLayout) findViewById(R.id.tab_layout);
        this.stickerPager = (ViewPager) findViewById(R.id.view_pager1);
        this.stickerTabs = (TabLayout) findViewById(R.id.tab_layout1);
        this.backgroundList = (RecyclerView) findViewById(R.id.hl_background);
        this.backgroundLayout = (LinearLayout) findViewById(R.id.ll_bg);
        this.noneButton = (ImageView) findViewById(R.id.noneimage);
        this.noneButton.setOnClickListener(this);
        this.stickerLayout = (LinearLayout) findViewById(R.id.sticker_lay);
        // The sticker and overlay panels both start hidden; the toolbar toggles them in onClick.
        this.stickerLayout.setVisibility(View.GONE);
        this.overlayLayout = (LinearLayout) findViewById(R.id.overlay_lay);
        this.overlayLayout.setVisibility(View.GONE);
        this.startIndex = getIntent().getIntExtra("index", 0);
        // The overlay fragments and the titles below pair up by position, five of each, and
        // EmojiPagerAdapter receives both lists.
        this.overlayFragments.add(new EmojiOverlayFragment());
        this.overlayFragments.add(new HolidayOverlayFragment());
        this.overlayFragments.add(new LoveOverlayFragment());
        this.overlayFragments.add(new TeadyAssetFragment());
        this.overlayFragments.add(new TextAssetFragment());
        this.overlayTitles.add("Emoji");
        this.overlayTitles.add("Holiday");
        this.overlayTitles.add("Love");
        this.overlayTitles.add("Teddy");
        this.overlayTitles.add("Texts");
        this.overlayPagerAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), this.overlayFragments, this.overlayTitles);
        this.overlayPager.setAdapter(this.overlayPagerAdapter);
        this.overlayTabs.setupWithViewPager(this.overlayPager);
        // ViewPager clamps the page to the adapter's range. With five overlay pages, an index of 5
        // opens Texts, the last one, while the six-page sticker pager below opens Sparkles at that
        // same index.
        this.overlayPager.setCurrentItem(this.startIndex);
        // Six sticker fragments, paired by position with the six titles below.
        this.stickerFragments.add(new BubbleStickerFragment());
        this.stickerFragments.add(new ButterflyStickerFragment());
        this.stickerFragments.add(new HeartStickerFragment());
        this.stickerFragments.add(new LightStickerFragment());
        this.stickerFragments.add(new RainbowStickerFragment());
        this.stickerFragments.add(new SparkleStickerFragment());
        this.stickerTitles.add("Bubbles");
        this.stickerTitles.add("Butterfly");
        this.stickerTitles.add("Heart");
        this.stickerTitles.add("Light");
        this.stickerTitles.add("Rainbow");
        this.stickerTitles.add("Sparkles");
        this.stickerPagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), this.stickerFragments, this.stickerTitles);
        this.stickerPager.setAdapter(this.stickerPagerAdapter);
        this.stickerTabs.setupWithViewPager(this.stickerPager);
        this.stickerPager.setCurrentItem(this.startIndex);
        this.backgroundView = (ImageView) findViewById(R.id.bgview);
        this.effectButton = (ImageView) findViewById(R.id.imgeffect);
        this.effectButton.setOnClickListener(this);
        this.backView = (ImageView) findViewById(R.id.back);
        this.backView.setOnClickListener(this);
        this.stickerButton = (ImageView) findViewById(R.id.imgSticker);
        this.stickerButton.setOnClickListener(this);
        this.overImageView = (ImageView) findViewById(R.id.imgover);
        this.overImageView.setOnClickListener(this);
        ImageView imgBackground = (ImageView) findViewById(R.id.overlayview);
        this.saveImageView = (ImageView) findViewById(R.id.saveimgfinal);
        // The photo being edited comes from the shared AppConstants.cachedBitmap; filter clicks
        // later act on this view.
        this.saveImageView.setImageBitmap(AppConstants.cachedBitmap);
        // saveFrame is both the parent for new stickers and the view the save click draws.
        saveFrame = (FrameLayout) findViewById(R.id.saveimgfrm);
        this.frameView = (FrameLayout) findViewById(R.id.frm);
        this.saveClickView = (ImageView) findViewById(R.id.save_click);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.fff1);
        this.saveClickView.setOnClickListener(this);
        // horizontalScroll holds the filter thumbnails; imgeffect toggles it.
        this.horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontalscroll);
        this.effectOriginalView = (ImageView) findViewById(R.id.ef_original);
        this.effect1View = (ImageView) findViewById(R.id.ef1);
        this.effect2View = (ImageView) findViewById(R.id.ef2);
        this.effect4View = (ImageView) findViewById(R.id.ef4);
        this.effect5View = (ImageView) findViewById(R.id.ef5);
        this.effect6View = (ImageView) findViewById(R.id.ef6);
        this.effect7View = (ImageView) findViewById(R.id.ef7);
        this.effect9View = (ImageView) findViewById(R.id.ef9);
        this.effect10View = (ImageView) findViewById(R.id.ef10);
        this.effect11View = (ImageView) findViewById(R.id.ef11);
        this.effect12View = (ImageView) findViewById(R.id.ef12);
        this.effect14View = (ImageView) findViewById(R.id.ef14);
        this.effect15View = (ImageView) findViewById(R.id.ef15);
        this.effect16View = (ImageView) findViewById(R.id.ef16);
        this.effect17View = (ImageView) findViewById(R.id.ef17);
        this.effect18View = (ImageView) findViewById(R.id.ef18);
        this.effect19View = (ImageView) findViewById(R.id.ef19);
        this.effect20View = (ImageView) findViewById(R.id.ef20);
        this.effect21View = (ImageView) findViewById(R.id.ef21);
        this.effect22View = (ImageView) findViewById(R.id.ef22);
        // Every filter thumbnail routes its click to onClick, where its id selects the matching
        // filter for the photo.
        this.effectOriginalView.setOnClickListener(this);
        this.effect1View.setOnClickListener(this);
        this.effect2View.setOnClickListener(this);
        this.effect4View.setOnClickListener(this);
        this.effect5View.setOnClickListener(this);
        this.effect6View.setOnClickListener(this);
        this.effect7View.setOnClickListener(this);
        this.effect9View.setOnClickListener(this);
        this.effect10View.setOnClickListener(this);
        this.effect11View.setOnClickListener(this);
        this.effect12View.setOnClickListener(this);
        this.effect14View.setOnClickListener(this);
        this.effect15View.setOnClickListener(this);
        this.effect16View.setOnClickListener(this);
        this.effect17View.setOnClickListener(this);
        this.effect18View.setOnClickListener(this);
        this.effect19View.setOnClickListener(this);
        this.effect20View.setOnClickListener(this);
        this.effect21View.setOnClickListener(this);
        this.effect22View.setOnClickListener(this);
        // Each thumbnail previews the filter it applies
        ImageFilters.applyIdentity(this.effectOriginalView);
        ImageFilters.applyGrayscale(this.effect1View);
        ImageFilters.applyTint(this.effect2View);
        ImageFilters.applyHighContrast(this.effect4View);
        ImageFilters.applyMediumContrast(this.effect5View);
        ImageFilters.applyBrightness(this.effect6View);
        ImageFilters.applyBrightnessContrast(this.effect7View);
        ImageFilters.applyDimFade(this.effect9View);
        ImageFilters.applyFadeGlow(this.effect10View);
        ImageFilters.applyInvertedGrayscale(this.effect11View);
        ImageFilters.applyCoolGlow(this.effect12View);
        ImageFilters.applyVividBoost(this.effect14View);
        ImageFilters.applyWarmBoost(this.effect15View);
        ImageFilters.applySoftBoost(this.effect16View);
        ImageFilters.applyContrastBoost(this.effect17View);
        ImageFilters.applyFadedLook(this.effect18View);
        ImageFilters.applyCoolFade(this.effect19View);
        ImageFilters.applyWarmGlow(this.effect20View);
        ImageFilters.applyMutedTone(this.effect21View);
        ImageFilters.applyMutedBlueTone(this.effect22View);
        // Fills fontList now, so the font grid in the text dialog has its entries before the
        // dialog is first opened.
        loadFontAssets("fonts");
        // Any touch on the photo area hides every sticker's controls. Returning false leaves the
        // event unconsumed, so the view's own touch handling still runs.
        saveFrame.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                SaveActivity.this.hideStickerControls();
                return false;
            }
        });
        // frameView gets the same listener, so a touch on either frame hides the controls.
        this.frameView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                SaveActivity.this.hideStickerControls();
                return false;
            }
        });
    }

    /**
     * Starts loading an AdMob interstitial. It is called once in onCreate and again after each
     * close.
     */
    private void loadAdMobRequest() {
        this.adMobInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * Creates a new Facebook interstitial on every onResume, replacing the previous object, and
     * starts loading it. showAdRunnable shows whichever object the field holds when it runs.
     */
    private void loadFacebookAd() {
        this.facebookInterstitial = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));
        this.facebookInterstitial.setAdListener(new InterstitialAdListener() {

            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onAdLoaded(Ad ad) {
            }

            // After the ad closes, the next ad is loaded, any show still pending is cancelled, and
            // the flag is set so later resumes stop scheduling one.
            public void onInterstitialDismissed(Ad ad) {
                SaveActivity.this.facebookInterstitial.loadAd();
                SaveActivity.this.uiHandler.removeCallbacks(SaveActivity.this.showAdRunnable);
                SaveActivity.this.interstitialDismissed = true;
            }

            public void onError(Ad ad, AdError error) {
            }
        });
        this.facebookInterstitial.loadAd();
    }

    /**
     * Finds the smallest box holding every pixel whose alpha is above 0, and returns that region
     * plus a margin, or null when every pixel is transparent. The alpha is the top byte of each
     * ARGB pixel: 0x80FF0000 gives 128 and counts, while 0x00FFFFFF gives 0 and does not. Each
     * pixel is read once with getPixel, so the cost grows with width times height.
     */
    Bitmap cropToContent(Bitmap bitmap) {
        // The minimums start at the far edges and the maximums at -1, so the first visible pixel
        // sets all four bounds.
        int firstX = bitmap.getWidth();
        int firstY = bitmap.getHeight();
        int lastX = -1;
        int lastY = -1;
        // The scan runs column by column; the order does not matter, since only the extremes are
        // kept.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (((bitmap.getPixel(x, y) >> 24) & 255) > 0) {
                    if (x < firstX) {
                        firstX = x;
                    }
                    if (x > lastX) {
                        lastX = x;
                    }
                    if (y < firstY) {
                        firstY = y;
                    }
                    if (y > lastY) {
                        lastY = y;
                    }
                }
            }
        }
        // Bounds the scan never touched mean that no visible pixel was found.
        if (lastX < firstX || lastY < firstY) {
            return null;
        }
        // The crop keeps a 10-pixel margin on each side. Content spanning x 15..40 gives a start
        // of 5 and a width of 40 - 15 + 20 = 45, covering x 5..49.
        // The margin is cut back at the bitmap's edges, which blurred text can reach.
        int left = Math.max(firstX - 10, 0), top = Math.max(firstY - 10, 0);
        // At the right edge, for a bitmap 45 pixels wide with content at x 15..40: min(50, 45) =
        // 45, so the width is 45 - 5 = 40, covering x 5..44, and the right margin shrinks to 4.
        return Bitmap.createBitmap(bitmap, left, top, Math.min(lastX + 10, bitmap.getWidth()) - left, Math.min(lastY + 10, bitmap.getHeight()) - top);
    }

    /**
     * Blurs the text's outline with the given style. The radius is a tenth of the current text
     * size in pixels, so 60 px text gets a 6 px blur. A later size change does not update a blur
     * already set.
     */
    public void setTextBlur(TextView textview, BlurMaskFilter.Blur blurStyle) {
        BlurMaskFilter filter = new BlurMaskFilter(textview.getTextSize() / 10.0f, blurStyle);
        // Mask filters are not drawn under hardware
        // acceleration, so the blur would otherwise not appear.
        textview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textview.getPaint().setMaskFilter(filter);
    }

    /**
     * Sets the text and reapplies the shadow from the shared fields. Every style handler calls it
     * with inputText, so the shown text returns to the last accepted input, not whatever the edit
     * field holds.
     */
    public void setTextWithShadow(String text, float radius, float dx, float dy) {
        this.textView.setText(text);
        this.textView.setShadowLayer(radius, dx, dy, this.textShadowColor);
    }

    /**
     * Wraps a bitmap in a new StickerView inside saveFrame. The view gets a random id, which is
     * recorded in stickerViewIds so hideStickerControls can find it.
     */
    public void addStickerView(Bitmap bitmap) {
        stickerView = new StickerView(this, this.stickerListener);
        stickerView.setImageBitmap(bitmap);
        // A fresh Random per call; the id can be any int, negative included.
        stickerViewId = new Random().nextInt();
        // Turns a negative random id into its positive counterpart
        if (stickerViewId < 0) {
            // Subtracting twice the value flips the sign: -5 - (-10) = 5. For Integer.MIN_VALUE,
            // the doubling overflows to 0, so that one id stays negative.
            stickerViewId -= stickerViewId * 2;
        }
        stickerView.setId(stickerViewId);
        stickerViewIds.add(Integer.valueOf(stickerViewId));
        // Tapping a sticker shows its own controls; touches on the frames, or the sticker
        // listener, hide them again.
        stickerView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ((StickerView) v).setControlItemsHidden(false);
            }
        });
        // Adding it to saveFrame puts it inside the view that the save click draws, so the sticker
        // ends up in the saved image.
        saveFrame.addView(stickerView);
    }

    /**
     * Lists a font folder into a fresh fontList of asset paths made of the folder, a slash and the
     * file name. On a listing error the list stays empty and the font grid shows nothing.
     */
    public void loadFontAssets(String folderPath) {
        this.fontList = new ArrayList<>();
        this.fontList.clear();
        AssetManager assetManager = getResources().getAssets();
        try {
            String[] files = assetManager.list(folderPath);
            if (files != null) {
                for (String fileName : files) {
                    this.fontList.add(folderPath + "/" + fileName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ThumbnailAdapter calls this with the tapped thumbnail's position, which indexes frameList to
     * load and show that full-size background. An IO failure is logged and leaves the current
     * background in place.
     */
    @Override
    public void onItemTap(int pos) {
        InputStream inputStream;
        AssetManager assetManager = getAssets();
        try {
            inputStream = assetManager.open(this.frameList.get(pos));
            this.backgroundView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back asks for confirmation through showExitDialog instead of closing; only its Yes button
     * calls the base onBackPressed.
     */
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Handles the toolbar, the None button, save and the filter thumbnails, keyed by view id. Each
     * toolbar toggle tints its own icon green and the other four white. It then opens its panel
     * and hides the rest, or closes the panel if it was open. The slide animations are reloaded on
     * every click.
     */
    public void onClick(View v) {
        this.bottomUpAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        this.bottomDownAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        switch (v.getId()) {
            case R.id.back :
                onBackPressed();
                finish();
                break;
            // Overlay toggle: the sticker panel is hidden first in either case.
            case R.id.imgover :
                this.stickerLayout.setVisibility(View.GONE);
                this.effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.overImageView.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                this.textButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.frameButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                // A visible overlay panel slides down and hides. Otherwise it slides up, and the
                // sticker, background and filter panels close.
                if (this.overlayLayout.getVisibility() != View.GONE) {
                    this.overlayLayout.setAnimation(this.bottomDownAnim);
                    this.overlayLayout.setVisibility(View.GONE);
                    break;
                } else {
                    this.overlayLayout.setAnimation(this.bottomUpAnim);
                    this.overlayLayout.setVisibility(View.VISIBLE);
                    this.stickerLayout.setAnimation(this.bottomDownAnim);
                    this.stickerLayout.setVisibility(View.GONE);
                    this.backgroundLayout.setVisibility(View.GONE);
                    this.horizontalScroll.setVisibility(View.GONE);
                    break;
                }
            // Background toggle: opening it closes the overlay, sticker and filter panels.
            case R.id.imgFrame :
                this.effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.overImageView.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.textButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.frameButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                if (this.backgroundLayout.getVisibility() != View.GONE) {
                    this.backgroundLayout.setVisibility(View.GONE);
                    break;
                } else {
                    this.overlayLayout.setAnimation(this.bottomDownAnim);
                    this.backgroundLayout.setVisibility(View.VISIBLE);
                    this.overlayLayout.setVisibility(View.GONE);
                    this.stickerLayout.setAnimation(this.bottomDownAnim);
                    this.stickerLayout.setVisibility(View.GONE);
                    this.horizontalScroll.setVisibility(View.GONE);
                    break;
                }
            // Filter toggle: opening the thumbnail strip closes the other three panels.
            case R.id.imgeffect :
                this.effectButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                this.stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.overImageView.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.textButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.frameButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                if (this.horizontalScroll.getVisibility() != View.GONE) {
                    this.horizontalScroll.setVisibility(View.GONE);
                    break;
                } else {
                    this.stickerLayout.setAnimation(this.bottomDownAnim);
                    this.overlayLayout.setAnimation(this.bottomDownAnim);
                    this.stickerLayout.setVisibility(View.GONE);
                    this.overlayLayout.setVisibility(View.GONE);
                    this.backgroundLayout.setVisibility(View.GONE);
                    this.horizontalScroll.setVisibility(View.VISIBLE);
                    break;
                }
            // Sticker toggle: the overlay panel is hidden first in either case, then the sticker
            // panel flips.
            case R.id.imgSticker :
                this.overlayLayout.setVisibility(View.GONE);
                this.effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                this.overImageView.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.textButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.frameButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                if (this.stickerLayout.getVisibility() != View.GONE) {
                    this.stickerLayout.setAnimation(this.bottomDownAnim);
                    this.stickerLayout.setVisibility(View.GONE);
                    break;
                } else {
                    this.stickerLayout.setAnimation(this.bottomUpAnim);
                    this.stickerLayout.setVisibility(View.VISIBLE);
                    this.overlayLayout.setAnimation(this.bottomDownAnim);
                    this.backgroundLayout.setVisibility(View.GONE);
                    this.overlayLayout.setVisibility(View.GONE);
                    this.horizontalScroll.setVisibility(View.GONE);
                    break;
                }
            // Text only highlights its icon and opens a new text dialog; the panels keep their
            // state.
            case R.id.imgText :
                this.effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.overImageView.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.textButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                this.frameButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                showTextDialog();
                break;
            // Removes the background picture; a later thumbnail tap sets one again.
            case R.id.noneimage :
                this.backgroundView.setImageDrawable(null);
                break;
            // Save: the icons go white, and the sticker handles are hidden first so they are not
            // drawn into the image. The background, sticker and filter panels then close.
            case R.id.save_click :
                this.effectButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.overImageView.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.textButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                this.frameButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
                hideStickerControls();
                this.stickerLayout.setAnimation(this.bottomDownAnim);
                this.overlayLayout.setAnimation(this.bottomDownAnim);
                this.backgroundLayout.setVisibility(View.GONE);
                this.stickerLayout.setVisibility(View.GONE);
                this.horizontalScroll.setVisibility(View.GONE);
                // The composed frame replaces the shared cachedBitmap before the write, so it
                // holds the new image even if writing the file fails.
                AppConstants.cachedBitmap = drawViewToBitmap(saveFrame);
                // A failed write shows a toast and keeps this screen open with all edits in place.
                if (!saveBitmapToCache(AppConstants.cachedBitmap)) {
                    Toast.makeText(this, R.string.save_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                // On success, ShareActivity is started, the AdMob interstitial is shown if one has
                // loaded, and this screen finishes.
                startActivity(new Intent(this, ShareActivity.class));
                showAdMobInterstitial();
                finish();
                break;
                // Each filter id passes the photo view to the same ImageFilters method its
                // thumbnail got in initViews, so the photo matches the preview that was tapped;
                // ef_original applies applyIdentity.
                case R.id.ef_original:
                    ImageFilters.applyIdentity(saveImageView);
                    break;
                case R.id.ef1:
                    ImageFilters.applyGrayscale(saveImageView);
                    break;
                case R.id.ef2:
                    ImageFilters.applyTint(saveImageView);
                    break;
                case R.id.ef4:
                    ImageFilters.applyHighContrast(saveImageView);
                    break;
                case R.id.ef5:
                    ImageFilters.applyMediumContrast(saveImageView);
                    break;
                case R.id.ef6:
                    ImageFilters.applyBrightness(saveImageView);
                    break;
                case R.id.ef7:
                    ImageFilters.applyBrightnessContrast(saveImageView);
                    break;
                case R.id.ef9:
                    ImageFilters.applyDimFade(saveImageView);
                    break;
                case R.id.ef10:
                    ImageFilters.applyFadeGlow(saveImageView);
                    break;
                case R.id.ef11:
                    ImageFilters.applyInvertedGrayscale(saveImageView);
                    break;
                case R.id.ef12:
                    ImageFilters.applyCoolGlow(saveImageView);
                    break;
                case R.id.ef14:
                    ImageFilters.applyVividBoost(saveImageView);
                    break;
                case R.id.ef15:
                    ImageFilters.applyWarmBoost(saveImageView);
                    break;
                case R.id.ef16:
                    ImageFilters.applySoftBoost(saveImageView);
                    break;
                case R.id.ef17:
                    ImageFilters.applyContrastBoost(saveImageView);
                    break;
                case R.id.ef18:
                    ImageFilters.applyFadedLook(saveImageView);
                    break;
                case R.id.ef19:
                    ImageFilters.applyCoolFade(saveImageView);
                    break;
                case R.id.ef20:
                    ImageFilters.applyWarmGlow(saveImageView);
                    break;
                case R.id.ef21:
                    ImageFilters.applyMutedTone(saveImageView);
                    break;
                case R.id.ef22:
                    ImageFilters.applyMutedBlueTone(saveImageView);
                    break;
            }
    }

    /**
     * Order matters. The layout must be set before initViews looks up views, and the AdMob object
     * must exist before its first request. backgroundList and backgroundView must be bound before
     * the thumbnail strip and the first frame are loaded.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_second);
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.adMobInterstitial = createAdMobInterstitial();
        loadAdMobRequest();
        initViews();
        loadThumbnails("thumbframes");
        loadFrames("frames");
    }

    /**
     * Each resume loads a new Facebook ad and, until one has been dismissed, schedules
     * showAdRunnable 4000 ms later. If the ad has not loaded by then, that attempt shows nothing.
     */
    protected void onResume() {
        super.onResume();
        loadFacebookAd();
        if (!this.interstitialDismissed) {
            this.uiHandler.postDelayed(this.showAdRunnable, 4000);
        }
    }

    /**
     * Builds and shows a new text editor each time. Style fields such as inputText and the shadow
     * values live on the activity and persist between dialogs. textView and the panel views are
     * looked up again in the new dialog, so color, font and pattern start from the layout's
     * defaults. Each tab highlights its icon and toggles its panel while closing the others, and
     * the save button turns the text into a sticker.
     */
    protected void showTextDialog() {
        this.textDialog = new Dialog(this, R.style.AppTheme);
        // No title, and a transparent window background.
        this.textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window pans to keep the focused field above the keyboard.
        this.textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.textDialog.setContentView(R.layout.dialog_text);
        this.textView = (TextView) this.textDialog.findViewById(R.id.tvMainText);
        TextView fontStyleTitle = (TextView) this.textDialog.findViewById(R.id.tvNavText);
        TextView textSizeTitle = (TextView) this.textDialog.findViewById(R.id.txtSize2);
        TextView textStyleTitle = (TextView) this.textDialog.findViewById(R.id.tvFontStyle2);
        TextView textPatternTitle = (TextView) this.textDialog.findViewById(R.id.tvpattern2);
        TextView addTextTitle = (TextView) this.textDialog.findViewById(R.id.tvAddtext);
        this.blurRadioGroup = (RadioGroup) this.textDialog.findViewById(R.id.rg);
        // rbNone is checked before the change listener is attached further down, so this does not
        // trigger it.
        this.blurRadioGroup.check(R.id.rbNone);
        RadioButton noRb = (RadioButton) this.textDialog.findViewById(R.id.rbNone);
        RadioButton innerRb = (RadioButton) this.textDialog.findViewById(R.id.rbInner);
        RadioButton normalRb = (RadioButton) this.textDialog.findViewById(R.id.rbNormal);
        RadioButton outerRb = (RadioButton) this.textDialog.findViewById(R.id.rbOuter);
        RadioButton solidRb = (RadioButton) this.textDialog.findViewById(R.id.rbSolid);
        this.addTextIcon = (ImageView) this.textDialog.findViewById(R.id.imgAddText);
        this.textSizeIcon = (ImageView) this.textDialog.findViewById(R.id.imgTextSizeBtn);
        this.textColorIcon = (ImageView) this.textDialog.findViewById(R.id.imgColorBtn);
        this.textStyleIcon = (ImageView) this.textDialog.findViewById(R.id.imgStyleBtn);
        this.textPatternIcon = (ImageView) this.textDialog.findViewById(R.id.imgPatternBtn);
        this.textBlurIcon = (ImageView) this.textDialog.findViewById(R.id.imgAlignmentBtn);
        this.textDoneView = (TextView) this.textDialog.findViewById(R.id.tvBtnTextDone);
        this.blurDoneView = (TextView) this.textDialog.findViewById(R.id.tvBtnBlurDone);
        this.patternDoneView = (TextView) this.textDialog.findViewById(R.id.tvBtnPatternDone);
        this.fontStyleDoneView = (TextView) this.textDialog.findViewById(R.id.tvBtnFontStyleDone);
        this.textDoneButton = (ImageView) this.textDialog.findViewById(R.id.imgBtnAddTextDone);
        this.textSizeLayout = (RelativeLayout) this.textDialog.findViewById(R.id.rlTextSize);
        this.textBlurLayout = (RelativeLayout) this.textDialog.findViewById(R.id.rlTextBlur);
        this.textPatternLayout = (RelativeLayout) this.textDialog.findViewById(R.id.rlTextPattern);
        this.textStyleLayout = (RelativeLayout) this.textDialog.findViewById(R.id.rlTextStyle);
        this.addTextLayout = (RelativeLayout) this.textDialog.findViewById(R.id.rlAddText);
        this.addTextButtonLayout = (LinearLayout) this.textDialog.findViewById(R.id.llAddText);
        this.textSizeButtonLayout = (LinearLayout) this.textDialog.findViewById(R.id.llTextSize);
        this.textColorLayout = (LinearLayout) this.textDialog.findViewById(R.id.llTextColor);
        this.textPatternButtonLayout = (LinearLayout) this.textDialog.findViewById(R.id.llTextPattern);
        this.textStyleButtonLayout = (LinearLayout) this.textDialog.findViewById(R.id.llTextStyle);
        this.textBlurButtonLayout = (LinearLayout) this.textDialog.findViewById(R.id.llTextBlur);
        this.backTextButton = (ImageView) this.textDialog.findViewById(R.id.imgBack);
        this.saveTextButton = (ImageView) this.textDialog.findViewById(R.id.imgSave);
        this.textSizeSeekBar = (SeekBar) this.textDialog.findViewById(R.id.skbTextSize);
        this.patternGrid = (GridView) this.textDialog.findViewById(R.id.gvTextPattern);
        this.fontGrid = (GridView) this.textDialog.findViewById(R.id.gvFontstyle);
        this.inputEditText = (EditText) this.textDialog.findViewById(R.id.edtText);
        this.backTextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.textDialog.dismiss();
            }
        });
        // Add-text tab: opens the input panel only when it is hidden, filling the field with the
        // current text and closing the other panels. A tap while it is open only updates the
        // icons.
        this.addTextButtonLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimaryGreen));
                SaveActivity.this.textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textColorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textStyleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textPatternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textBlurIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                if (SaveActivity.this.addTextLayout.getVisibility() == View.GONE) {
                    SaveActivity.this.addTextLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                    SaveActivity.this.addTextLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                    SaveActivity.this.addTextLayout.setVisibility(View.VISIBLE);
                    SaveActivity.this.inputEditText.setText(SaveActivity.this.textView.getText());
                    SaveActivity.this.textBlurLayout.setVisibility(View.GONE);
                    SaveActivity.this.textSizeLayout.setVisibility(View.GONE);
                    SaveActivity.this.textPatternLayout.setVisibility(View.GONE);
                    SaveActivity.this.textStyleLayout.setVisibility(View.GONE);
                }
            }
        });
        // Consumes the touch that completes a double tap on the text; other touches are left to
        // the text view's own handling.
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });
        this.textView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Done on the size panel hides it; the size chosen on the seek bar stays on textView.
        this.textDoneView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.textSizeLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                SaveActivity.this.textSizeLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                SaveActivity.this.textSizeLayout.setVisibility(View.GONE);
            }
        });
        // Done on the pattern panel hides it; the chosen pattern stays on the text paint.
        this.patternDoneView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.textPatternLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                SaveActivity.this.textPatternLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                SaveActivity.this.textPatternLayout.setVisibility(View.GONE);
            }
        });
        // Done on the font panel hides it; the chosen typeface stays on textView.
        this.fontStyleDoneView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.textStyleLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                SaveActivity.this.textStyleLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                SaveActivity.this.textStyleLayout.setVisibility(View.GONE);
            }
        });
        this.fontStyleDoneView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.textStyleLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                SaveActivity.this.textStyleLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                SaveActivity.this.textStyleLayout.setVisibility(View.GONE);
            }
        });
        // Done on the blur panel hides it; the chosen blur stays on the text paint.
        this.blurDoneView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.textBlurLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                SaveActivity.this.textBlurLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                SaveActivity.this.textBlurLayout.setVisibility(View.GONE);
            }
        });
        // Done on the add-text panel. The keyboard is hidden through textDoneView, which sits in
        // the dialog's window. Empty input shows a toast and leaves the panel open. Otherwise the
        // text is stored in inputText and drawn with the current shadow, and the panel closes. The
        // field is cleared in both cases, and the add-text tab refills it from textView when
        // reopened.
        this.textDoneButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.closeInput(SaveActivity.this.textDoneView);
                if (SaveActivity.this.inputEditText.getText().toString().equals("")) {
                    Toast.makeText(SaveActivity.this, "add text first", Toast.LENGTH_SHORT).show();
                } else {
                    SaveActivity.this.inputText = SaveActivity.this.inputEditText.getText().toString();
                    SaveActivity.this.setTextWithShadow(SaveActivity.this.inputText, SaveActivity.this.shadowRadius, SaveActivity.this.shadowDx, SaveActivity.this.shadowDy);
                    SaveActivity.this.addTextLayout.setVisibility(View.GONE);
                    SaveActivity.this.addTextLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                    SaveActivity.this.addTextLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                }
                SaveActivity.this.inputEditText.setText("");
            }
        });
        // Color tab: refused with a toast while textView is empty or the add-text panel is open;
        // otherwise a color wheel dialog opens. The other style panels close either way.
        this.textColorLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textColorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimaryGreen));
                SaveActivity.this.textStyleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textPatternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textBlurIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                if (SaveActivity.this.textView.getText().toString().equalsIgnoreCase("") || SaveActivity.this.addTextLayout.getVisibility() != View.GONE) {
                    Toast.makeText(SaveActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                } else {
                    // The wheel starts at white each time rather than at the text's current color.
                    // The negative button and the live change listener do nothing, so only OK
                    // changes the text.
                    ColorDialogBuilder colorBuilder = ColorDialogBuilder.withTheme(SaveActivity.this, R.style.AppDialog);
                    colorBuilder.setTitle("Choose color");
                    colorBuilder.setInitialColor(SaveActivity.this.getResources().getColor(R.color.white));
                    colorBuilder.setStyle(ColorWheel.ColorDialogStyle.FLOWER);
                    colorBuilder.setDensity(12);
                    colorBuilder.setOnColorChangeListener(new ColorChangeListener() {

                        public void onColorChanged(int selectedColor) {
                        }
                    });
                    colorBuilder.setPositiveButton("ok", new ColorDialogOkListener() {

                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            // A paint shader overrides the paint color when drawing, so the
                            // pattern is removed first; otherwise the chosen color would not show
                            // on patterned text.
                            SaveActivity.this.textView.getPaint().setShader(null);
                            SaveActivity.this.textView.setTextColor(selectedColor);
                            SaveActivity.this.setTextWithShadow(SaveActivity.this.inputText, SaveActivity.this.shadowRadius, SaveActivity.this.shadowDx, SaveActivity.this.shadowDy);
                        }
                    });
                    colorBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // build creates the picker and show displays it over the text dialog.
                    colorBuilder.build().show();
                }
                SaveActivity.this.textBlurLayout.setVisibility(View.GONE);
                SaveActivity.this.textSizeLayout.setVisibility(View.GONE);
                SaveActivity.this.textStyleLayout.setVisibility(View.GONE);
                SaveActivity.this.textPatternLayout.setVisibility(View.GONE);
            }
        });
        // Font tab: same guard as the color tab. It toggles the font panel, closes the others and
        // rebinds the font grid from fontList on every tap.
        this.textStyleButtonLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textColorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textStyleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimaryGreen));
                SaveActivity.this.textPatternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textBlurIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                if (SaveActivity.this.textView.getText().toString().equalsIgnoreCase("") || SaveActivity.this.addTextLayout.getVisibility() != View.GONE) {
                    Toast.makeText(SaveActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (SaveActivity.this.textStyleLayout.getVisibility() == View.GONE) {
                    SaveActivity.this.textStyleLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                    SaveActivity.this.textStyleLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                    SaveActivity.this.textStyleLayout.setVisibility(View.VISIBLE);
                } else {
                    SaveActivity.this.textStyleLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                    SaveActivity.this.textStyleLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                    SaveActivity.this.textStyleLayout.setVisibility(View.GONE);
                }
                SaveActivity.this.textBlurLayout.setVisibility(View.GONE);
                SaveActivity.this.textSizeLayout.setVisibility(View.GONE);
                SaveActivity.this.textPatternLayout.setVisibility(View.GONE);
                SaveActivity.this.fontGrid.setAdapter(new FontListAdapter(SaveActivity.this, SaveActivity.this.fontList));
                SaveActivity.this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int selectedPos, long id) {
                        // The tapped position indexes fontList, which holds the asset paths the
                        // grid shows, and the font is loaded from assets on each tap.
                        SaveActivity.this.textTypeface = Typeface.createFromAsset(SaveActivity.this.getAssets(), SaveActivity.this.fontList.get(selectedPos));
                        SaveActivity.this.textView.setTypeface(SaveActivity.this.textTypeface);
                        SaveActivity.this.setTextWithShadow(SaveActivity.this.inputText, SaveActivity.this.shadowRadius, SaveActivity.this.shadowDx, SaveActivity.this.shadowDy);
                    }
                });
            }
        });
        // Pattern tab: same guard; it toggles the pattern panel, closes the others and rebinds the
        // pattern grid on each tap.
        this.textPatternButtonLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textColorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textStyleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textPatternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimaryGreen));
                SaveActivity.this.textBlurIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                if (SaveActivity.this.textView.getText().toString().equalsIgnoreCase("") || SaveActivity.this.addTextLayout.getVisibility() != View.GONE) {
                    Toast.makeText(SaveActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (SaveActivity.this.textPatternLayout.getVisibility() == View.GONE) {
                    SaveActivity.this.textPatternLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                    SaveActivity.this.textPatternLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                    SaveActivity.this.textPatternLayout.setVisibility(View.VISIBLE);
                } else {
                    SaveActivity.this.textPatternLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                    SaveActivity.this.textPatternLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                    SaveActivity.this.textPatternLayout.setVisibility(View.GONE);
                }
                SaveActivity.this.textBlurLayout.setVisibility(View.GONE);
                SaveActivity.this.textSizeLayout.setVisibility(View.GONE);
                SaveActivity.this.textStyleLayout.setVisibility(View.GONE);
                SaveActivity.this.patternGrid.setAdapter(new PatternThumbAdapter(SaveActivity.this, SaveActivity.this.thumbPatternIds));
                SaveActivity.this.patternGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int selectedPos, long id) {
                        // Fills the glyphs with the full-size pattern at the tapped position,
                        // tiled in both directions so any text size is covered; a later color
                        // choice removes it.
                        SaveActivity.this.textView.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(SaveActivity.this.getResources(), SaveActivity.this.patternIds[selectedPos]), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                        SaveActivity.this.setTextWithShadow(SaveActivity.this.inputText, SaveActivity.this.shadowRadius, SaveActivity.this.shadowDx, SaveActivity.this.shadowDy);
                    }
                });
            }
        });
        // Size tab: same guard; it toggles the size panel and closes the others.
        this.textSizeButtonLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimaryGreen));
                SaveActivity.this.textColorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textStyleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textPatternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textBlurIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                if (SaveActivity.this.textView.getText().toString().equalsIgnoreCase("") || SaveActivity.this.addTextLayout.getVisibility() != View.GONE) {
                    Toast.makeText(SaveActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (SaveActivity.this.textSizeLayout.getVisibility() == View.GONE) {
                    SaveActivity.this.textSizeLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                    SaveActivity.this.textSizeLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                    SaveActivity.this.textSizeLayout.setVisibility(View.VISIBLE);
                } else {
                    SaveActivity.this.textSizeLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                    SaveActivity.this.textSizeLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                    SaveActivity.this.textSizeLayout.setVisibility(View.GONE);
                }
                SaveActivity.this.textBlurLayout.setVisibility(View.GONE);
                SaveActivity.this.textPatternLayout.setVisibility(View.GONE);
                SaveActivity.this.textStyleLayout.setVisibility(View.GONE);
            }
        });
        // Blur tab: same guard; it toggles the blur panel and closes the others.
        this.textBlurButtonLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SaveActivity.this.addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textColorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textStyleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textPatternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.white));
                SaveActivity.this.textBlurIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimaryGreen));
                if (SaveActivity.this.textView.getText().toString().equalsIgnoreCase("") || SaveActivity.this.addTextLayout.getVisibility() != View.GONE) {
                    Toast.makeText(SaveActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (SaveActivity.this.textBlurLayout.getVisibility() == View.GONE) {
                    SaveActivity.this.textBlurLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                    SaveActivity.this.textBlurLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                    SaveActivity.this.textBlurLayout.setVisibility(View.VISIBLE);
                } else {
                    SaveActivity.this.textBlurLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_in));
                    SaveActivity.this.textBlurLayout.startAnimation(AnimationUtils.loadAnimation(SaveActivity.this.getApplicationContext(), R.anim.push_up_out));
                    SaveActivity.this.textBlurLayout.setVisibility(View.GONE);
                }
                SaveActivity.this.textSizeLayout.setVisibility(View.GONE);
                SaveActivity.this.textPatternLayout.setVisibility(View.GONE);
                SaveActivity.this.textStyleLayout.setVisibility(View.GONE);
            }
        });
        // Applies the blur style picked on the radio group; only one branch matches a given id.
        // None removes the mask filter, but the software layer set by an earlier blur remains.
        this.blurRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbNone) {
                    SaveActivity.this.textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    SaveActivity.this.textView.getPaint().setMaskFilter(null);
                }
                if (checkedId == R.id.rbInner) {
                    SaveActivity.this.setTextBlur(SaveActivity.this.textView, BlurMaskFilter.Blur.INNER);
                }
                if (checkedId == R.id.rbNormal) {
                    SaveActivity.this.setTextBlur(SaveActivity.this.textView, BlurMaskFilter.Blur.NORMAL);
                }
                if (checkedId == R.id.rbOuter) {
                    SaveActivity.this.setTextBlur(SaveActivity.this.textView, BlurMaskFilter.Blur.OUTER);
                }
                if (checkedId == R.id.rbSolid) {
                    SaveActivity.this.setTextBlur(SaveActivity.this.textView, BlurMaskFilter.Blur.SOLID);
                }
            }
        });
        // Progress is set before the listener is attached, so this does not resize the text. Once
        // the user moves the bar, progress p gives p + 30 sp: 0 gives 30, and 10 gives 40.
        this.textSizeSeekBar.setProgress(10);
        this.textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SaveActivity.this.textSize = progress + 30;
                SaveActivity.this.textView.setTextSize((float) SaveActivity.this.textSize);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Lets the save button below take textView's drawing cache as a bitmap.
        this.textView.setDrawingCacheEnabled(true);
        // Turns the styled text into a sticker; empty text shows a toast and keeps the dialog
        // open. Otherwise the drawing cache is wrapped in an ImageView and rendered by
        // viewToBitmap. The result is cropped to its visible pixels by cropToContent and added to
        // saveFrame before the dialog closes.
        this.saveTextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (SaveActivity.this.textView.getText().toString().equals("")) {
                    Toast.makeText(SaveActivity.this, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The wrapper is never attached to a window, so viewToBitmap measures and lays it
                // out at the image's own size.
                ImageView textImageView = new ImageView(SaveActivity.this.getApplicationContext());
                SaveActivity.this.textView.buildDrawingCache();
                textImageView.setImageBitmap(SaveActivity.this.textView.getDrawingCache());
                textImageView.setVisibility(View.GONE);
                SaveActivity.savedBitmap = SaveActivity.viewToBitmap(textImageView);
                // The uncropped render is replaced by its cropped version in the same static field
                // before the sticker is made.
                SaveActivity.savedBitmap = SaveActivity.this.cropToContent(SaveActivity.savedBitmap);
                SaveActivity.this.addStickerView(SaveActivity.savedBitmap);
                SaveActivity.this.textDialog.dismiss();
            }
        });
        this.textDialog.show();
        this.textDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Other keys reach the dialog's views.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Back dismisses the dialog, and returning true consumes the event.
                SaveActivity.this.textDialog.dismiss();
                return true;
            }
        });
    }

    /**
     * Called from onBackPressed; the dialog is built anew on each call, with a transparent window
     * background.
     */
    public void showExitDialog() {
        // The dialog cannot be cancelled, so only its two buttons close it. Yes leaves the screen;
        // No stays on it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backdialough);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((Button) dialog.findViewById(R.id.yesexit)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                // Calling the base class directly leaves the screen without going back through the
                // override that opened this dialog.
                SaveActivity.super.onBackPressed();
            }
        });
        ((Button) dialog.findViewById(R.id.noexit)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // No records RESULT_CANCELED as the result this screen would return, then closes
                // the dialog.
                SaveActivity.this.setResult(RESULT_CANCELED);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runnable posted by closeInput; it holds the view whose window token is used to hide the
     * keyboard.
     */
    static class HideKeyboardTask implements Runnable {
        public final View view;

        HideKeyboardTask(View view) {
            this.view = view;
        }

        /**
         * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED rather than by a
         * normal request.
         */
        public void run() {
            ((InputMethodManager) this.view.getContext().getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
