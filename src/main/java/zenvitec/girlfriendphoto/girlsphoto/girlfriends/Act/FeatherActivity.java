/*
 * Feathers the edges of the cutout handed over in AppConstants.cachedBitmap and previews it over a
 * choice of backgrounds. onCreate finds the views, shows the cached bitmap over the first
 * background once the layout is ready, and then attaches the listeners. Releasing the seek bar
 * rebuilds featheredBitmap from the cached bitmap, using the bar's value as blur radius, through
 * createFeatherMask, shrinkAndCenter and featherBitmap. Done puts featheredBitmap back into
 * AppConstants.cachedBitmap for BackgroundActivity, and back asks for confirmation first.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.ImageUtils;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.TransformTouchListener;
import app.util.AppConstants;

public class FeatherActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * featherBitmap replaces this field with a rescaled copy of itself on each feather pass, and
     * draws its colours from it.
     */
    private Bitmap sourceBitmap;
    private SeekBar featherSeekBar;
    private ImageView bgTransparentButton;
    private ImageView mainImage;
    private ImageView backgroundView;

    private ImageView doneButton;
    private RelativeLayout mainRelative;
    /**
     * The image shown and handed on; it is the cached bitmap itself while the feather value is 0.
     */
    Bitmap featheredBitmap = null;

    /**
     * Position in the five-step background cycle; it starts at 1 to match the initial bgResId,
     * tbg1.
     */
    int bgIndex = 1;

    /**
     * Preview area size in pixels, computed in initPreview and used each time a background is
     * loaded.
     */
    private int viewWidth;
    private int viewHeight;

    int bgResId = R.drawable.tbg1;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feather);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Order matters: initPreview uses views from findViews, and setupListeners runs after
        // initPreview's setProgress(0).
        findViews();
        initPreview();
        setupListeners();
    }

    private void initPreview() {

        try {
            sourceBitmap = AppConstants.cachedBitmap;

            featheredBitmap = AppConstants.cachedBitmap;
        } catch (Exception e) {

            e.printStackTrace();
        }


        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        viewWidth = metrics.widthPixels;
        // Reserves 105 dp, converted to pixels by ImageUtils.dpToPx, below the preview area.
        viewHeight = metrics.heightPixels - ImageUtils.dpToPx(this, 105);


        // Posted so the background is decoded and both images are set once mainRelative is
        // attached and laid out.
        mainRelative.post(new Runnable() {
            public void run() {
                backgroundView.setImageBitmap(ImageUtils.loadResizedBitmap(FeatherActivity.this, bgResId, viewWidth, viewHeight));

                mainImage.setImageBitmap(featheredBitmap);
            }
        });

        // Runs before setupListeners, so no listener sees this initial reset.
        featherSeekBar.setProgress(0);

    }

    private void openBackgroundActivity() {
        Intent intent = new Intent(FeatherActivity.this, BackgroundActivity.class);
        // featheredBitmap, feathered or not, becomes the next screen's input.
        AppConstants.cachedBitmap = featheredBitmap;
        startActivity(intent);
        finish();
    }

    private void setupListeners() {
        bgTransparentButton.setOnClickListener(this);

        TransformTouchListener transformTouchListener = new TransformTouchListener();
        // mainImage gets its own TransformTouchListener with transforms switched on.
        transformTouchListener.setTransformEnabled(true);
        mainImage.setOnTouchListener(transformTouchListener);

        featherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Feathering runs only when a drag ends, and always starts from
                // AppConstants.cachedBitmap, so radii do not stack: going from 20 to 10 gives a
                // radius of 10, not 30. Progress 0 skips featherBitmap and shows the unblurred
                // bitmap.
                if (seekBar.getProgress() == 0) {
                    featheredBitmap = AppConstants.cachedBitmap;
                    mainImage.setImageBitmap(AppConstants.cachedBitmap);
                } else {
                    featheredBitmap = featherBitmap(AppConstants.cachedBitmap, seekBar.getProgress());
                    mainImage.setImageBitmap(featheredBitmap);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

    }

    private void findViews() {
        PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        backgroundView = (ImageView) findViewById(R.id.tbg_img);
        mainImage = (ImageView) findViewById(R.id.main_img);

        doneButton = (ImageView) findViewById(R.id.menu_done);
        doneButton.setOnClickListener(this);

        mainRelative = (RelativeLayout) findViewById(R.id.main_rel);

        featherSeekBar = (SeekBar) findViewById(R.id.seekbar);
        TextView txt_featherValue = (TextView) findViewById(R.id.txt_bgColor);
        TextView txtsmooth = (TextView) findViewById(R.id.txtsmooth);
        bgTransparentButton = (ImageView) findViewById(R.id.imgbgtransparent);

        RelativeLayout rlmain = (RelativeLayout) findViewById(R.id.rlmain);
    }

    @Override
    public void onBackPressed() {

        showExitDialog();
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * This just change background image
     */
    private void cycleBackground() {
        // Cycles 1 to 2 to 3 to 4 to 5 and back to 1, setting the button icon and the background
        // drawable together at each step; any other index returns with nothing redrawn.
        if (bgIndex == 1) {
            bgIndex = 2;
            bgTransparentButton.setImageResource(R.drawable.icon_bg_black);
            bgResId = R.drawable.tbg3;
        } else if (bgIndex == 2) {
            bgIndex = 3;
            bgTransparentButton.setImageResource(R.drawable.icon_bg_green);
            bgResId = R.drawable.tbg;
        } else if (bgIndex == 3) {
            bgIndex = 4;
            bgTransparentButton.setImageResource(R.drawable.icon_gray_bg);
            bgResId = R.drawable.tbg5;
        } else if (bgIndex == 4) {
            bgIndex = 5;
            bgTransparentButton.setImageResource(R.drawable.icon_bg_white);
            bgResId = R.drawable.tbg4;
        } else if (bgIndex == 5) {
            bgIndex = 1;
            bgTransparentButton.setImageResource(R.drawable.icon_bg_transparent);
            bgResId = R.drawable.tbg1;
        } else {
            return;
        }

        // Reloads the new background at the preview size and re-sets mainImage with the current
        // feathered result.
        backgroundView.setImageBitmap(ImageUtils.loadResizedBitmap(FeatherActivity.this, bgResId, viewWidth, viewHeight));
        mainImage.setImageBitmap(featheredBitmap);
    }

    /**
     * Builds a soft mask: extractAlpha keeps only transparency, and the NORMAL blur filter softens
     * its borders by radius. shrinkAndCenter then pulls the result inward by radius on every side.
     */
    public Bitmap createFeatherMask(Bitmap source, int radius) {
        Bitmap copy = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), source.getConfig());

        Bitmap alphaSource = source.extractAlpha();

        Canvas canvas = new Canvas();
        canvas.setBitmap(copy);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        BlurMaskFilter blurFilter = new BlurMaskFilter(radius,
                BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurFilter);

        canvas.drawBitmap(alphaSource, 0, 0, paint);

        Bitmap returnFeatherBitmap = shrinkAndCenter(copy, radius);
        return returnFeatherBitmap;
    }

    /**
     * Scales srcBitmap down by margin on each side and draws it centred on a transparent bitmap of
     * the original size; for example, 400x600 with margin 20 becomes 360x560 drawn at (20, 20).
     * Width and height must both exceed 2 * margin, or createScaledBitmap gets a size of zero or
     * less and throws.
     */
    public Bitmap shrinkAndCenter(Bitmap srcBitmap, int margin) {

        Bitmap copy = Bitmap.createBitmap(srcBitmap.getWidth(),
                srcBitmap.getHeight(), srcBitmap.getConfig());

        Bitmap shrinkedBM = Bitmap.createScaledBitmap(srcBitmap, srcBitmap.getWidth() - 2 * margin, srcBitmap.getHeight() - 2 * margin, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(copy);

        canvas.drawBitmap(shrinkedBM, margin, margin, null);

        return copy;
    }

    /**
     * Returns a new bitmap that keeps the image's colours but takes the mask's soft alpha. The
     * mask is drawn first, then SRC_IN draws the image only where the mask has alpha, weighted by
     * that alpha.
     */
    Bitmap featherBitmap(Bitmap sourceBitmap, int radius) {
        Bitmap copy = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), sourceBitmap.getConfig());
        // Brings the field to the argument's size without filtering; the field, not the argument,
        // supplies the colours drawn below.
        this.sourceBitmap = Bitmap.createScaledBitmap(this.sourceBitmap,
                sourceBitmap.getWidth(), sourceBitmap.getHeight(), false);

        Bitmap featherMask = createFeatherMask(sourceBitmap, radius);

        Canvas canvas = new Canvas();
        canvas.setBitmap(copy);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawBitmap(featherMask, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(this.sourceBitmap, 0, 0, paint);

        // The mask is freed once composited, and copy is the only bitmap returned.
        featherMask.recycle();

        return copy;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_done:
                openBackgroundActivity();
                break;
            case R.id.imgbgtransparent:
                cycleBackground();
                break;
            default:
                break;
        }
    }

    /**
     * Same confirm-on-back dialog as the erase screen. Yes runs the superclass back handling so
     * the dialog is not shown again, and No only sets RESULT_CANCELED.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backdialough);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button yesButton = (Button) dialog.findViewById(R.id.yesexit);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FeatherActivity.super.onBackPressed();
            }
        });

        Button noexit = (Button) dialog.findViewById(R.id.noexit);
        noexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatherActivity.this.setResult(RESULT_CANCELED);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
