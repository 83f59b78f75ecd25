/*
 * Runs the manual, automatic and restore erasing screen for the photo held in
 * AppConstants.cachedBitmap. initViews binds the tool buttons and seek bars, then posts
 * setupEraseView so the bitmap is scaled to the laid-out preview and placed in two stacked
 * EraseView layers. Each tool click decides what takes touches: the container's
 * TransformTouchListener for Zoom, or eraseView for the other tools. It also sets the eraseView
 * mode and tints the chosen icon green. Done writes eraseView's final bitmap back to
 * AppConstants.cachedBitmap and hands over to FeatherActivity, while back asks for confirmation
 * first.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.EraseView;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.ImageUtils;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.TransformTouchListener;
import app.util.AppConstants;

public class EraseActivity1 extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout previewContainer;
    private LinearLayout thresholdLayout;
    private LinearLayout offsetLayout;
    private SeekBar radiusSeekBar;
    private EraseView eraseView;
    /**
     * Second EraseView, stacked under eraseView and visible only while the Restore tool is active.
     */
    private EraseView restoreView;
    private SeekBar thresholdSeekBar;
    private ImageView manualImage;
    private ImageView autoImage;
    private ImageView zoomImage;
    private FrameLayout bottomLayer;
    private ImageView redoImage;
    private ImageView undoImage;
    private ImageView restoreImage;
    private SeekBar offsetSeekBar;
    /**
     * Offset bar in the threshold panel used by Auto; it shares one listener with offsetSeekBar,
     * so both set the same eraseView offset.
     */
    private SeekBar autoOffsetSeekBar;
    public LinearLayout autoButton;
    public LinearLayout zoomButton;
    public LinearLayout undoButton;
    public LinearLayout redoButton;
    public LinearLayout doneButton;
    public LinearLayout restoreButton;
    public LinearLayout manualButton;

    /**
     * Must run after previewContainer is laid out, which is why initViews posts it, because it
     * reads the container's width and height to scale the bitmap. It replaces both EraseView
     * fields, so the previous views and their edits are dropped.
     */
    private void setupEraseView(Bitmap bitmap) {
        eraseView = new EraseView(this);
        restoreView = new EraseView(this);
        int containerWidth = previewContainer.getWidth();
        int containerHeight = previewContainer.getHeight();
        // ImageUtils scales the source to the preview container's pixel size before eraseView
        // receives it.
        bitmap = ImageUtils.resizeBitmap(bitmap, containerWidth, containerHeight);
        eraseView.setImageBitmap(bitmap);
        eraseView.setTouchEnabled(false);
        eraseView.setMODE(0);
        eraseView.invalidate();
        // When a value changes, the listeners from initViews apply it to the new eraseView: offset
        // progress 500 gives 500 - 300 = 200, radius 18 gives 18 + 10 = 28, and threshold 20 gives
        // 20 + 10 = 30.
        this.offsetSeekBar.setProgress(500);
        this.radiusSeekBar.setProgress(18);
        this.thresholdSeekBar.setProgress(20);
        RelativeLayout mainRelativeLayout = (RelativeLayout) findViewById(R.id.main_rel_parent);
        // Replaces main_rel_parent's layout params with its current measured width and height in
        // pixels.
        FrameLayout.LayoutParams mainRelativeLayoutParams = new FrameLayout.LayoutParams(mainRelativeLayout.getWidth(), mainRelativeLayout.getHeight());
        // Clearing the views and resetting the scale removes layers and zoom left from an earlier
        // setup. restoreView is added before eraseView so eraseView draws on top of it.
        previewContainer.removeAllViews();
        previewContainer.setScaleX(1.0f);
        previewContainer.setScaleY(1.0f);
        previewContainer.addView(restoreView);
        previewContainer.addView(eraseView);
        mainRelativeLayout.setLayoutParams(mainRelativeLayoutParams);
        restoreView.setMODE(5);
        restoreView.setTouchEnabled(false);
        eraseView.invalidate();
        // restoreView starts hidden, and only the Restore tool makes it visible.
        this.restoreView.setVisibility(View.GONE);
    }

    /*########## initialize all views ############*/
    private void initViews() {

        zoomButton = (LinearLayout) findViewById(R.id.iv_Zoom);
        zoomButton.setOnClickListener(this);

        restoreButton = (LinearLayout) findViewById(R.id.iv_Restore);
        restoreButton.setOnClickListener(this);

        autoButton = (LinearLayout) findViewById(R.id.iv_Auto);
        autoButton.setOnClickListener(this);

        manualButton = (LinearLayout) findViewById(R.id.iv_Manual);
        manualButton.setOnClickListener(this);

        undoButton = (LinearLayout) findViewById(R.id.iv_undo);
        undoButton.setOnClickListener(this);

        redoButton = (LinearLayout) findViewById(R.id.iv_redo);
        redoButton.setOnClickListener(this);

        doneButton = (LinearLayout) findViewById(R.id.iv_done);
        doneButton.setOnClickListener(this);

        this.offsetLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);

        radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);

        thresholdLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
        autoOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar1);

        // Shared by offsetSeekBar and autoOffsetSeekBar. The offset is progress - 300, so progress
        // 300 means offset 0 and lower progress gives a negative offset.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                eraseView.setOffset(progress - 300);
                eraseView.invalidate();

            }
        };

        autoOffsetSeekBar.setOnSeekBarChangeListener(listener);
        offsetSeekBar.setOnSeekBarChangeListener(listener);

        previewContainer = (RelativeLayout) findViewById(R.id.main_rel);
        // The posted body runs after initViews returns and the container is laid out. So the
        // radius and threshold listeners registered below are already attached when setupEraseView
        // sets their progress.
        previewContainer.post(new Runnable() {
            public void run() {

                setupEraseView(AppConstants.cachedBitmap);


            }
        });

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Brush radius is progress + 10, so the smallest radius is 10, at progress 0.
                eraseView.setRadius(progress + 10);
                eraseView.invalidate();

            }
        });

        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Threshold is progress + 10, read back from the bar; progress 20 gives 30.
                eraseView.setThreshold(seekBar.getProgress() + 10);

            }
        });

        restoreImage = (ImageView) findViewById(R.id.image_restore);
        zoomImage = (ImageView) findViewById(R.id.image_zoom);
        autoImage = (ImageView) findViewById(R.id.image_auto);
        manualImage = (ImageView) findViewById(R.id.image_manual);
        undoImage = (ImageView) findViewById(R.id.image_undo);
        redoImage = (ImageView) findViewById(R.id.image_redo);
        ImageView doneImage = (ImageView) findViewById(R.id.image_done);

        bottomLayer = (FrameLayout) findViewById(R.id.bootmlayer);
        // Zoom is the starting state: the container's touches go to a TransformTouchListener,
        // while setupEraseView leaves eraseView's touch disabled.
        TransformTouchListener touchListener = new TransformTouchListener();

        previewContainer.setOnTouchListener(touchListener);

    }

    /**
     * Hides both option panels so each tool can then show only its own.
     */
    private void hideOffsetControls() {
        this.offsetLayout.setVisibility(View.GONE);
        this.thresholdLayout.setVisibility(View.GONE);
    }

    /**
     * Called from Done. The edited bitmap passes through the static AppConstants.cachedBitmap,
     * which FeatherActivity reads as its input, and finish removes this screen from the back
     * stack.
     */
    private void openFeatherActivity() {
        hideOffsetControls();
        Intent intent = new Intent(EraseActivity1.this, FeatherActivity.class);
        AppConstants.cachedBitmap = eraseView.getFinalBitmap();
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back goes through the confirmation dialog instead of closing at once.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {

        // Slides bottomLayer up from 200 px below its place. Duration and fillAfter are set by the
        // tool that starts it.
        TranslateAnimation slideUpAnimation = new TranslateAnimation(0, 0, 200, 0);

        switch (v.getId()) {
            case R.id.iv_undo:


                // The non-cancelable dialog stays up for the worker thread's 500 ms sleep. The
                // undo itself is posted to the UI thread because it changes a view.
                final ProgressDialog undodialog = ProgressDialog.show(EraseActivity1.this, "",
                        getString(R.string.undoing)+"...", true);
                undodialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraseView.undo();

                                }
                            });
                            Thread.sleep(500);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        undodialog.dismiss();
                    }
                }).start();

                // Highlights the undo icon and resets the others to white; every tool case below
                // follows this pattern for its own icon.
                restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                manualImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                autoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                undoImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                redoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                break;
            case R.id.iv_redo:

                // Same flow as undo, calling eraseView.redo instead.
                final ProgressDialog redodialog = ProgressDialog.show(EraseActivity1.this, "",
                        getString(R.string.redoing)+"...", true);
                redodialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraseView.redo();

                                }
                            });
                            Thread.sleep(500);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        redodialog.dismiss();
                    }
                }).start();

                restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                manualImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                autoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                undoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                redoImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                break;
            case R.id.iv_Restore:
                hideOffsetControls();
                // Restore shows restoreView under eraseView and opens the offset panel.
                // offsetSeekBar is synced to the current offset (offset 200 sets progress 500) so
                // the first drag does not jump.
                restoreView.setVisibility(View.VISIBLE);
                offsetSeekBar.setProgress(300 + eraseView.getOffset());
                offsetLayout.setVisibility(View.VISIBLE);
                slideUpAnimation.setDuration(500);
                slideUpAnimation.setFillAfter(true);
                bottomLayer.startAnimation(slideUpAnimation);

                eraseView.setTouchEnabled(true);

                // Detaches the container's TransformTouchListener while this tool is active; Zoom
                // attaches a new one.
                previewContainer.setOnTouchListener(null);

                // Only Restore uses mode 4. Manual uses 1, Auto uses 2, and Zoom and the initial
                // setup use 0.
                eraseView.setMODE(4);
                eraseView.invalidate();

                restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                manualImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                autoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                undoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                redoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));

                break;
            case R.id.iv_Zoom:
                hideOffsetControls();
                restoreView.setVisibility(View.GONE);
                // Zoom turns eraseView's touch off and gives the container a fresh
                // TransformTouchListener, restoring the state that initViews and setupEraseView
                // leave.
                eraseView.setTouchEnabled(false);

                TransformTouchListener touchListener = new TransformTouchListener();

                previewContainer.setOnTouchListener(touchListener);


                eraseView.setMODE(0);


                eraseView.invalidate();

                restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                manualImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                autoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                undoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                redoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                break;
            case R.id.iv_Manual:
                hideOffsetControls();
                restoreView.setVisibility(View.GONE);
                // Manual syncs offsetSeekBar the way Restore does, but hides restoreView and sets
                // mode 1.
                offsetSeekBar.setProgress(300 + eraseView.getOffset());
                eraseView.setTouchEnabled(true);
                previewContainer.setOnTouchListener(null);
                eraseView.setMODE(1);
                eraseView.invalidate();
                this.offsetLayout.setVisibility(View.VISIBLE);
                slideUpAnimation.setDuration(500);
                slideUpAnimation.setFillAfter(true);
                bottomLayer.startAnimation(slideUpAnimation);

                manualImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                autoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                undoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                redoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                break;
            case R.id.iv_Auto:
                hideOffsetControls();
                restoreView.setVisibility(View.GONE);

                // Auto shows thresholdLayout and syncs autoOffsetSeekBar instead of offsetSeekBar.
                // Both bars feed the same listener.
                autoOffsetSeekBar.setProgress(300 + eraseView.getOffset());
                this.thresholdLayout.setVisibility(View.VISIBLE);
                slideUpAnimation.setDuration(500);
                slideUpAnimation.setFillAfter(true);
                bottomLayer.startAnimation(slideUpAnimation);

                eraseView.setTouchEnabled(true);

                previewContainer.setOnTouchListener(null);


                eraseView.setMODE(2);
                eraseView.invalidate();

                restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                manualImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                autoImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                undoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                redoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                break;
            case R.id.iv_done:

                // Done clears every highlight before leaving the screen.
                restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                manualImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                autoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                undoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
                redoImage.setColorFilter(ContextCompat.getColor(this, R.color.white));

                openFeatherActivity();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase1);
        // Fullscreen is requested after setContentView; initViews then needs the inflated layout
        // for all its findViewById calls.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initViews();


    }

    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backdialough);
        // The dialog is non-cancelable, so only its two buttons close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button yesButton = (Button) dialog.findViewById(R.id.yesexit);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Calls the superclass back handling directly, because this.onBackPressed would
                // open the dialog again.
                EraseActivity1.super.onBackPressed();
            }
        });

        Button noButton = (Button) dialog.findViewById(R.id.noexit);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No keeps the user on this screen and only sets the result code.
                EraseActivity1.this.setResult(RESULT_CANCELED);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
