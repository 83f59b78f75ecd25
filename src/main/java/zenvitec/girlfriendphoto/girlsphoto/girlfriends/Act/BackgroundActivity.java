/*
 * Lets the user place an image handed over in AppConstants.cachedBitmap onto a chosen background,
 * add stickers from the "girls" asset folder, and save the result. onCreate runs findViews,
 * initDisplayMetrics and setClickListeners in that order. onClick then routes the toolbar and
 * thumbnail taps, which change the background through drawable resources, the gallery, the camera
 * or a colour dialog. Stickers are tracked through static state in EditingActivity
 * (currentSticker, stickerIds, stickerIdCounter), which hideAllControls walks to hide their
 * handles. On done, SaveImageTask draws the canvas layout into AppConstants.cachedBitmap and opens
 * SaveActivity, and an interstitial ad is scheduled on each resume.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.lib.core.common.adapter.AssetImageAdapter;
import app.listener.OnPageChangeListener;
import app.util.AppConstants;

import com.comix.rounded.RoundedCornerImageView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import lib.color.picker.ColorChangeListener;
import lib.color.picker.ColorWheel;
import lib.color.picker.builder.ColorDialogBuilder;
import lib.color.picker.builder.ColorDialogOkListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.BitmapSampler;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.ImageUtils;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerUtil;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.StickerView;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util.TransformTouchListener;

/**
 * onClick handles every view registered in setClickListeners and findViews, and onPageChanged
 * turns a position reported by the sticker adapter into a sticker on the canvas.
 */
public class BackgroundActivity extends AppCompatActivity implements View.OnClickListener, OnPageChangeListener {

    /**
     * Container the stickers are added to and whose drawing captureLayout turns into the saved
     * image; the colour dialog also paints its background.
     */
    public RelativeLayout canvasLayout;

    /**
     * Outer layout: any touch on it hides the sticker handles without consuming the event, and its
     * current width is passed to ImageUtils.decodeUri for gallery picks.
     */
    public RelativeLayout mainLayout;

    /**
     * Background bitmap last shown in previewImage, replaced by thumbnail, gallery and camera
     * picks.
     */
    public Bitmap currentBitmap;

    /**
     * Shows the background bitmap; the colour dialog clears it so the canvas colour shows through.
     */
    public ImageView previewImage;

    /**
     * Shows the bitmap handed over in AppConstants.cachedBitmap; it carries a
     * TransformTouchListener and is mirrored by the flip button.
     */
    public ImageView erasedImage;

    public ImageView colorIcon;

    public ImageView cameraIcon;

    public ImageView galleryIcon;

    public ImageView girlIcon;

    public ImageView flipIcon;

    public ImageView backgroundIcon;

    /**
     * Its tap starts the save; its listener is set in findViews rather than setClickListeners.
     */
    public ImageView doneIcon;

    /**
     * Background thumbnails. In onClick each id selects the drawable with the same number, so
     * R.id.b21 loads R.drawable.bg21.
     */
    public RoundedCornerImageView thumbBg8;

    public RoundedCornerImageView thumbBg21;

    public RoundedCornerImageView thumbBg22;

    public RoundedCornerImageView thumbBg23;

    public RoundedCornerImageView thumbBg24;

    public RoundedCornerImageView thumbBg25;

    public RoundedCornerImageView thumbBg27;

    public RoundedCornerImageView thumbBg29;

    public RoundedCornerImageView thumbBg31;

    public RoundedCornerImageView thumbBg32;

    public RoundedCornerImageView thumbBg33;

    public RoundedCornerImageView thumbBg34;

    public RoundedCornerImageView thumbBg35;

    public RoundedCornerImageView thumbBg36;

    public RoundedCornerImageView thumbBg37;

    public RoundedCornerImageView thumbBg38;

    public RoundedCornerImageView thumbBg39;

    public RoundedCornerImageView thumbBg40;

    public RoundedCornerImageView thumbBg41;
    /**
     * Colour confirmed in the colour dialog's OK handler.
     */
    public int backgroundColor;
    /**
     * URI given to the camera app as its output target: a file URI up to API 19 and a FileProvider
     * URI above.
     */
    public Uri cameraImageUri;
    public RecyclerView girlRecycler;
    /**
     * Asset paths of the form folder/name; a position reported by the adapter indexes this list in
     * addStickerView.
     */
    ArrayList<String> assetPaths;
    private LinearLayout backgroundMenu;
    private LinearLayout backgroundMenu2;
    private LinearLayout girlMenu;
    private InterstitialAd interstitialAd;
    /**
     * Accumulated Y rotation of erasedImage in degrees. It grows by 180 per flip, so odd multiples
     * of 180 show the image mirrored and even ones show it as loaded.
     */
    int flipRotation = 0;
    /**
     * Set once the interstitial has been dismissed, after which onResume stops scheduling it.
     */
    private boolean interstitialDismissed = false;
    /**
     * Created while the activity is constructed, which happens on the main thread, so
     * showAdRunnable runs there.
     */
    Handler handler = new Handler();
    /**
     * Target size for gallery images, set in initDisplayMetrics: screen width less 2 dp and screen
     * height less 107 dp.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Posted 4000 ms after a resume and removed when the ad is dismissed.
     */
    Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            BackgroundActivity.this.showInterstitialAd();

        }
    };

    /**
     * Builds a fresh interstitial with the placement id from resources and starts loading it; each
     * onResume calls this, replacing the previous instance. Only dismissal is handled: it starts
     * loading the next ad, cancels a pending show and records that an ad has been seen.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial1));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                BackgroundActivity.this.interstitialAd.loadAd();
                // Cancels any show still waiting in the handler.
                BackgroundActivity.this.handler.removeCallbacks(BackgroundActivity.this.showAdRunnable);
                BackgroundActivity.this.interstitialDismissed = true;

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        this.interstitialAd.loadAd();
    }

    /**
     * Handed to the StickerView created in addStickerView so that a sticker can ask for all
     * handles to be hidden.
     */
    private StickerUtil.ControlHideListener controlsHideListener = new StickerUtil.ControlHideListener() {
        @Override
        public void onHideControls() {
            BackgroundActivity.this.hideAllControls();

        }
    };

    /**
     * Walks the sticker ids shared through EditingActivity.stickerIds and hides the handles of
     * each one found in the canvas layout. An id with no matching view in this layout yields null,
     * which the instanceof test passes over.
     */
    private void hideAllControls() {
        for (int i = 0; i < EditingActivity.stickerIds.size(); i++) {
            View sticker = this.canvasLayout.findViewById(EditingActivity.stickerIds.get(i).intValue());
            if (sticker instanceof StickerView) {
                ((StickerView) sticker).setControlItemsHidden(true);
            }
        }
    }

    /**
     * Shows the ad only when it has finished loading; otherwise this run does nothing and the next
     * attempt comes from the next onResume.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();

        }
    }

    /**
     * Rebuilds assetPaths from the given asset folder and attaches a fresh horizontal adapter over
     * it. If listing fails, the exception is printed and the adapter is still set over whatever
     * paths were added. A folder "girls" holding a.png and b.png yields "girls/a.png" and
     * "girls/b.png".
     */
    private void loadAssetList(String folder) {
        this.assetPaths = new ArrayList<>();
        this.assetPaths.clear();
        AssetManager assets = getResources().getAssets();
        try {
            String[] list = assets.list(folder);
            // A null listing leaves the list empty.
            if (list != null) {
                for (String fileName : list) {
                    this.assetPaths.add(folder + "/" + fileName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The adapter receives this activity as its OnPageChangeListener.
        this.girlRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        this.girlRecycler.setAdapter(new AssetImageAdapter(this, this.assetPaths, this));

    }

    /**
     * Creates a StickerView from the asset at position i, gives it a random id and adds it to the
     * canvas. The view is also stored as EditingActivity.currentSticker and its id appended to
     * EditingActivity.stickerIds, which is how hideAllControls finds it later.
     */
    private void addStickerView(int i) {
        EditingActivity.currentSticker = new StickerView(this, this.controlsHideListener);
        AssetManager assets = getAssets();
        try {
            InputStream stream = assets.open(String.valueOf(this.assetPaths.get(i)));
            // If opening the asset throws, the exception is printed and the sticker is still
            // added, without an image.
            EditingActivity.currentSticker.setImageBitmap(BitmapFactory.decodeStream(stream));
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        EditingActivity.stickerIdCounter = new Random().nextInt();
        // a view id must not be negative
        if (EditingActivity.stickerIdCounter < 0) {
            // x - 2x equals -x, so -12345 becomes 12345.
            EditingActivity.stickerIdCounter = EditingActivity.stickerIdCounter - (EditingActivity.stickerIdCounter * 2);

        }
        EditingActivity.currentSticker.setId(EditingActivity.stickerIdCounter);
        EditingActivity.stickerIds.add(Integer.valueOf(EditingActivity.stickerIdCounter));
        // Tapping a sticker shows its handles again after hideAllControls has hidden them.
        EditingActivity.currentSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StickerView) view).setControlItemsHidden(false);

            }
        });
        this.canvasLayout.addView(EditingActivity.currentSticker);

    }

    /**
     * Asks for an image through a chooser over ACTION_PICK; the result comes back to
     * onActivityResult under request code 9072.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.PICK");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture).toString()), 9072);

    }

    /**
     * Draws the layout into an ARGB_8888 bitmap of its current size and returns
     * ImageUtils.cropToContent of it. The layout must already be laid out, since
     * Bitmap.createBitmap throws for a zero width or height. The drawing cache is destroyed in
     * finally, so that step runs even when drawing throws.
     */
    public Bitmap captureLayout(RelativeLayout relativeLayout) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getWidth(), relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
            relativeLayout.draw(new Canvas(bitmap));
            return ImageUtils.cropToContent(bitmap);
        } finally {
            relativeLayout.destroyDrawingCache();

        }
    }

    @Override
    public void onPageChanged(int i) {
        // Called by the adapter with the tapped position, which indexes assetPaths.
        addStickerView(i);

    }

    /**
     * Decodes the file behind uriString at reduced size, fits it into an area slightly smaller
     * than the screen, then applies the EXIF rotation. The first decode reads only the bounds and
     * the second decodes with the computed sample size. The result is then drawn, stretched, onto
     * a bitmap of exactly the target size.
     */
    public Bitmap loadScaledBitmap(String uriString) {
        String imagePath = resolveImagePath(uriString);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // The area is the screen less a twentieth of its height and a tenth of its width: a
        // 1080x1920 display gives 972x1824, aspect 0.533.
        float height = (float) (getWindowManager().getDefaultDisplay().getHeight() - (getWindowManager().getDefaultDisplay().getHeight() / 20));
        float width = (float) (getWindowManager().getDefaultDisplay().getWidth() - (getWindowManager().getDefaultDisplay().getWidth() / 10));
        float originalWidth = (float) options.outWidth;
        float originalHeight = (float) options.outHeight;
        float imageAspect = originalWidth / originalHeight;
        float areaAspect = width / height;
        int targetWidth = 0;
        int targetHeight = 0;
        // fit the image into the screen area, keeping its aspect ratio
        if (imageAspect < areaAspect) {
            // The image is relatively taller than the area, so its height fills the area. A
            // 1500x4000 photo (aspect 0.375) becomes 684x1824.
            targetWidth = (int) (originalWidth * (height / originalHeight));
            targetHeight = (int) height;
        } else if (imageAspect > areaAspect) {
            targetWidth = (int) width;
            targetHeight = (int) (originalHeight * (width / originalWidth));
        } else {
            // Equal aspects fill the area exactly.
            targetWidth = (int) width;
            targetHeight = (int) height;
        }
        // The options still hold the bounds from the first decode when they are passed to
        // BitmapSampler.
        options.inSampleSize = BitmapSampler.calculateInSampleSize(options, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[16384];
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            // An out-of-memory error here is printed and leaves bitmap null.
            e.printStackTrace();
        }
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        }
        // After the real decode, outWidth and outHeight hold the size of the sampled bitmap, not
        // the original. These factors therefore stretch the sampled bitmap to exactly targetWidth by targetHeight. A
        // 3000x4000 photo sampled to 750x1000 gets 972 / 750 = 1.296.
        float scaleX = ((float) targetWidth) / ((float) options.outWidth);
        float scaleY = ((float) targetHeight) / ((float) options.outHeight);
        float centerX = ((float) targetWidth) / 2.0f;
        float centerY = ((float) targetHeight) / 2.0f;
        Matrix matrix = new Matrix();
        // The scale is taken about the canvas centre, and the bitmap is drawn centred on that same
        // point. Its edges then land on the canvas edges: the left edge maps to centerX - scaleX * width /
        // 2 = 0.
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            // A missing tag gives ORIENTATION_UNDEFINED, which, like any value other than the
            // three rotations, leaves the matrix as identity.
            int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix rotation = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation.postRotate(90.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation.postRotate(180.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation.postRotate(270.0f);
            }
            // For 90 and 270 degrees the width and height swap, so 972x729 comes out as 729x972;
            // filtering is on for the resampled pixels.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotation, true);
        } catch (IOException e3) {
            // If the EXIF data cannot be read, the unrotated bitmap is returned.
            e3.printStackTrace();
        }
        Log.d("Tag", scaledBitmap == null ? "Null" : " Not Null");
        return scaledBitmap;

    }

    /**
     * Turns a URI string into a file path. When the content resolver returns no cursor, the URI's
     * own path is used; otherwise the "_data" column of the first row is read.
     */
    public String resolveImagePath(String uriString) {
        Uri uri = Uri.parse(uriString);
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex("_data"));

    }

    /**
     * Decodes a drawable resource at full size into currentBitmap and shows it. A
     * NullPointerException falls back to bg8, the same image the b8 thumbnail selects.
     */
    public void setBackgroundImage(int drawableId) {
        try {
            this.currentBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
            this.previewImage.setImageBitmap(this.currentBitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
            setBackgroundImage(R.drawable.bg8);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks and captures are ignored.
        if (resultCode == RESULT_OK) {
            // Gallery pick: the image is decoded against the main layout's width, then scaled to
            // the imageWidth by imageHeight area from initDisplayMetrics.
            if (requestCode == 9072) {
                try {
                    this.currentBitmap = ImageUtils.decodeUri(intent.getData(), this, this.mainLayout.getWidth());
                    if (this.currentBitmap != null) {
                        this.currentBitmap = ImageUtils.scaleBitmap(this.currentBitmap, this.imageWidth, this.imageHeight);
                        this.previewImage.setImageBitmap(this.currentBitmap);
                    } else {
                        // A null decode is thrown into the catch below, so it ends in the same
                        // import error toast as any other failure.
                        throw new Exception();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();

                }
            }
            // Camera capture: the picture is read back from photobg.jpg at the external storage
            // root, the file openCamera named as the camera's output, and it is sized by
            // loadScaledBitmap rather than ImageUtils.
            if (requestCode == 9062) {
                try {
                    this.currentBitmap = loadScaledBitmap(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath(), "photobg.jpg")).toString());
                    if (this.currentBitmap != null) {
                        this.previewImage.setImageBitmap(this.currentBitmap);
                    } else {
                        throw new Exception();

                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the exit dialog decides.
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        // Thumbnail ids are handled first. Any other id drops into the default branch, which
        // switches on the same id again for the tool buttons and once more for flip and girl. Ids
        // matched nowhere, such as the canvas layout's, return without effect.
        switch (view.getId()) {
            case R.id.b21:
                setBackgroundImage(R.drawable.bg21);
                return;
            case R.id.b22:
                setBackgroundImage(R.drawable.bg22);
                return;
            case R.id.b23:
                setBackgroundImage(R.drawable.bg23);
                return;
            case R.id.b24:
                setBackgroundImage(R.drawable.bg24);
                return;
            case R.id.b25:
                setBackgroundImage(R.drawable.bg25);
                return;
            case R.id.b27:
                setBackgroundImage(R.drawable.bg27);
                return;
            case R.id.b29:
                setBackgroundImage(R.drawable.bg29);
                return;
            case R.id.b31:
                setBackgroundImage(R.drawable.bg31);
                return;
            case R.id.b32:
                setBackgroundImage(R.drawable.bg32);
                return;
            case R.id.b33:
                setBackgroundImage(R.drawable.bg33);
                return;
            case R.id.b34:
                setBackgroundImage(R.drawable.bg34);
                return;
            case R.id.b35:
                setBackgroundImage(R.drawable.bg35);
                return;
            case R.id.b36:
                setBackgroundImage(R.drawable.bg36);
                return;
            case R.id.b37:
                setBackgroundImage(R.drawable.bg37);
                return;
            case R.id.b38:
                setBackgroundImage(R.drawable.bg38);
                return;
            case R.id.b39:
                setBackgroundImage(R.drawable.bg39);
                return;
            case R.id.b40:
                setBackgroundImage(R.drawable.bg40);
                return;
            case R.id.b41:
                setBackgroundImage(R.drawable.bg41);
                return;
            case R.id.b8:
                setBackgroundImage(R.drawable.bg8);
                return;
            default:
                switch (view.getId()) {
                    case R.id.cam1:
                        // Each tool case recolours the toolbar the same way: the tapped icon turns
                        // primary green and the rest turn white.
                        this.colorIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.cameraIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                        this.galleryIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.flipIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.backgroundIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.girlIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.backgroundIcon.setSelected(false);
                        this.galleryIcon.setSelected(false);
                        this.cameraIcon.setSelected(true);
                        this.colorIcon.setSelected(false);
                        openCamera();
                        return;
                    case R.id.colorback:
                        this.colorIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                        this.cameraIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.galleryIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.flipIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.backgroundIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.girlIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.backgroundIcon.setSelected(false);
                        this.galleryIcon.setSelected(false);
                        this.cameraIcon.setSelected(false);
                        this.colorIcon.setSelected(true);
                        // Opens a colour wheel dialog starting at white. Live changes are ignored,
                        // and only OK applies a colour.
                        ColorDialogBuilder colorDialogBuilder = ColorDialogBuilder.withTheme(this, R.style.AppDialog);
                        colorDialogBuilder.setTitle("Choose color");
                        colorDialogBuilder.setInitialColor(getResources().getColor(R.color.white));
                        colorDialogBuilder.setStyle(ColorWheel.ColorDialogStyle.FLOWER);
                        colorDialogBuilder.setDensity(12);
                        colorDialogBuilder.setOnColorChangeListener(new ColorChangeListener() {
                            @Override
                            public void onColorChanged(int i) {

                            }
                        });
                        colorDialogBuilder.setPositiveButton("ok", new ColorDialogOkListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                                // OK paints the canvas with the colour, stretches the canvas to
                                // fill its parent and clears the preview image so the colour is
                                // not hidden behind it.
                                BackgroundActivity.this.canvasLayout.setBackgroundColor(selectedColor);
                                BackgroundActivity.this.backgroundColor = selectedColor;
                                BackgroundActivity.this.canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                BackgroundActivity.this.previewImage.setImageBitmap(null);

                            }
                        });
                        colorDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        colorDialogBuilder.build().show();
                        return;
                    case R.id.finaldone:
                        // Handles are hidden before the save task captures the canvas, so they do
                        // not appear in the saved image.
                        hideAllControls();
                        this.colorIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.cameraIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.galleryIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.flipIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.backgroundIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.girlIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        // execute runs onPreExecute at once on this thread, so the capture happens
                        // before this method returns.
                        new SaveImageTask().execute(new Void[0]);
                        return;
                    case R.id.gal1:
                        this.colorIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.cameraIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.galleryIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                        this.flipIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.backgroundIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.girlIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.backgroundIcon.setSelected(false);
                        this.galleryIcon.setSelected(true);
                        this.cameraIcon.setSelected(false);
                        this.colorIcon.setSelected(false);
                        openGallery();
                        return;
                    case R.id.imgbackground:
                        // Shows the background thumbnails and the girl menu and hides the sticker
                        // list.
                        this.girlRecycler.setVisibility(View.GONE);
                        this.backgroundMenu.setVisibility(View.VISIBLE);
                        this.backgroundMenu2.setVisibility(View.GONE);
                        this.girlMenu.setVisibility(View.VISIBLE);
                        this.colorIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.cameraIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.galleryIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.flipIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.backgroundIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                        this.girlIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                        this.backgroundIcon.setSelected(true);
                        this.galleryIcon.setSelected(false);
                        this.cameraIcon.setSelected(false);
                        this.colorIcon.setSelected(false);
                        return;
                    default:
                        switch (view.getId()) {
                            case R.id.imgflip:
                                this.colorIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                                this.cameraIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                                this.galleryIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                                this.flipIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                                this.backgroundIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                                this.girlIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                                // 0 -> 180 mirrors the image, and 180 -> 360 shows it unmirrored
                                // again.
                                this.flipRotation += 180;
                                this.erasedImage.setRotationY(this.flipRotation);
                                return;
                            case R.id.imggirl:
                                // The asset list and adapter are rebuilt on every tap of this
                                // button.
                                loadAssetList("girls");
                                this.backgroundMenu.setVisibility(View.GONE);
                                this.backgroundMenu2.setVisibility(View.GONE);
                                this.girlMenu.setVisibility(View.GONE);
                                // Only the sticker list stays visible; choosing an item in it
                                // reaches onPageChanged.
                                this.girlRecycler.setVisibility(View.VISIBLE);
                                this.colorIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                                this.cameraIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                                this.galleryIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                                this.flipIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                                this.backgroundIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                                this.girlIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                                this.backgroundIcon.setSelected(true);
                                this.galleryIcon.setSelected(false);
                                this.cameraIcon.setSelected(false);
                                this.colorIcon.setSelected(false);
                                return;
                            default:
                                return;

                        }
                }

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setContentView must come before findViews, and findViews before initDisplayMetrics and
        // setClickListeners, which both use the fields it fills.
        setContentView(R.layout.activity_add_background11);
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViews();
        initDisplayMetrics();
        setClickListeners();

    }

    @Override
    public View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        // Both onCreateView overrides only delegate to the superclass.
        return super.onCreateView(view, str, context, attributeSet);
    }

    @Override
    public View onCreateView(String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(str, context, attributeSet);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new ad is created and loaded on every resume.
        loadInterstitialAd();
        // show the interstitial after a delay unless it was already dismissed
        if (!this.interstitialDismissed) {
            // If the ad has not loaded by the time the runnable runs, showInterstitialAd skips it.
            this.handler.postDelayed(this.showAdRunnable, 4000);

        }
    }

    /**
     * Routes the registered views to onClick; doneIcon is registered in findViews instead.
     */
    public void setClickListeners() {
        this.cameraIcon.setOnClickListener(this);
        this.colorIcon.setOnClickListener(this);
        this.galleryIcon.setOnClickListener(this);
        this.girlIcon.setOnClickListener(this);
        this.thumbBg8.setOnClickListener(this);
        this.thumbBg21.setOnClickListener(this);
        this.thumbBg22.setOnClickListener(this);
        this.thumbBg23.setOnClickListener(this);
        this.thumbBg24.setOnClickListener(this);
        this.thumbBg25.setOnClickListener(this);
        this.thumbBg27.setOnClickListener(this);
        this.thumbBg29.setOnClickListener(this);
        this.thumbBg31.setOnClickListener(this);
        this.thumbBg32.setOnClickListener(this);
        this.thumbBg33.setOnClickListener(this);
        this.thumbBg34.setOnClickListener(this);
        this.thumbBg35.setOnClickListener(this);
        this.thumbBg36.setOnClickListener(this);
        this.thumbBg37.setOnClickListener(this);
        this.thumbBg38.setOnClickListener(this);
        this.thumbBg39.setOnClickListener(this);
        this.thumbBg40.setOnClickListener(this);
        this.thumbBg41.setOnClickListener(this);
        this.flipIcon.setOnClickListener(this);
        this.canvasLayout.setOnClickListener(this);
        this.backgroundIcon.setOnClickListener(this);

    }

    /**
     * Looks up the views of activity_add_background11 into fields. The main layout's touch
     * listener returns false, so hiding the handles does not consume the touch.
     */
    public void findViews() {
        RadioButton radioButton = (RadioButton) findViewById(R.id.radioImage);
        RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioSticker);
        this.canvasLayout = (RelativeLayout) findViewById(R.id.rel);
        this.mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        this.mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                BackgroundActivity.this.hideAllControls();
                return false;

            }
        });
        this.colorIcon = (ImageView) findViewById(R.id.colorback);
        this.cameraIcon = (ImageView) findViewById(R.id.cam1);
        this.galleryIcon = (ImageView) findViewById(R.id.gal1);
        this.girlIcon = (ImageView) findViewById(R.id.imggirl);
        this.flipIcon = (ImageView) findViewById(R.id.imgflip);
        this.backgroundIcon = (ImageView) findViewById(R.id.imgbackground);
        this.doneIcon = (ImageView) findViewById(R.id.finaldone);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.aaa1);
        this.previewImage = (ImageView) findViewById(R.id.image);
        this.erasedImage = (ImageView) findViewById(R.id.erased_image);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.footer);
        this.doneIcon.setOnClickListener(this);
        this.thumbBg8 = (RoundedCornerImageView) findViewById(R.id.b8);
        this.thumbBg21 = (RoundedCornerImageView) findViewById(R.id.b21);
        this.thumbBg22 = (RoundedCornerImageView) findViewById(R.id.b22);
        this.thumbBg23 = (RoundedCornerImageView) findViewById(R.id.b23);
        this.thumbBg24 = (RoundedCornerImageView) findViewById(R.id.b24);
        this.thumbBg25 = (RoundedCornerImageView) findViewById(R.id.b25);
        this.thumbBg27 = (RoundedCornerImageView) findViewById(R.id.b27);
        this.thumbBg29 = (RoundedCornerImageView) findViewById(R.id.b29);
        this.thumbBg31 = (RoundedCornerImageView) findViewById(R.id.b31);
        this.thumbBg32 = (RoundedCornerImageView) findViewById(R.id.b32);
        this.thumbBg33 = (RoundedCornerImageView) findViewById(R.id.b33);
        this.thumbBg34 = (RoundedCornerImageView) findViewById(R.id.b34);
        this.thumbBg35 = (RoundedCornerImageView) findViewById(R.id.b35);
        this.thumbBg36 = (RoundedCornerImageView) findViewById(R.id.b36);
        this.thumbBg37 = (RoundedCornerImageView) findViewById(R.id.b37);
        this.thumbBg38 = (RoundedCornerImageView) findViewById(R.id.b38);
        this.thumbBg39 = (RoundedCornerImageView) findViewById(R.id.b39);
        this.thumbBg40 = (RoundedCornerImageView) findViewById(R.id.b40);
        this.thumbBg41 = (RoundedCornerImageView) findViewById(R.id.b41);
        LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.bottom_sheet);
        this.girlMenu = (LinearLayout) findViewById(R.id.withgirlbg);
        this.backgroundMenu = (LinearLayout) findViewById(R.id.bgview);
        this.backgroundMenu2 = (LinearLayout) findViewById(R.id.bgview1);
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsBackMenus);
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.hsBackMenus1);
        this.girlRecycler = (RecyclerView) findViewById(R.id.girlrecycler);

    }

    /**
     * Asks before leaving. The dialog is not cancelable, so the back key cannot dismiss it; only
     * its two buttons do.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // No title, and the background below is made transparent.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backdialough);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((Button) dialog.findViewById(R.id.yesexit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Calls the superclass's onBackPressed directly, because going through this
                // class's override would only show the dialog again.
                BackgroundActivity.super.onBackPressed();

            }
        });
        ((Button) dialog.findViewById(R.id.noexit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Staying sets RESULT_CANCELED as the result reported when this activity later
                // finishes.
                BackgroundActivity.this.setResult(RESULT_CANCELED);
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    /**
     * Computes the gallery target size from the display metrics and shows the shared
     * AppConstants.cachedBitmap in erasedImage. It attaches a TransformTouchListener with scaling
     * enabled and a minimum scale of 0.1, and marks the background tool as selected at start.
     */
    public void initDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.imageWidth = displayMetrics.widthPixels - ImageUtils.dpToPx(this, 2);
        this.imageHeight = displayMetrics.heightPixels - ImageUtils.dpToPx(this, 107);
        this.erasedImage.setImageBitmap(AppConstants.cachedBitmap);
        ImageView imageView = this.erasedImage;
        TransformTouchListener transformTouchListener = new TransformTouchListener();
        transformTouchListener.setScaleEnabled(true);
        transformTouchListener.setMinScale(0.1f);
        imageView.setOnTouchListener(transformTouchListener);
        this.backgroundIcon.setSelected(true);

    }

    /**
     * Starts the camera app with photobg.jpg at the external storage root as its output,
     * requesting result code 9062. The VM policy is first replaced with one built with no checks.
     */
    public void openCamera() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        try {
            File file = new File(new File(Environment.getExternalStorageDirectory().getPath(), "photobg.jpg").toString());
            // Up to API 19 a plain file URI is used; later versions get a content URI from
            // FileProvider, whose authority is the package name plus ".provider".
            if (Build.VERSION.SDK_INT <= 19) {
                this.cameraImageUri = Uri.fromFile(file);
            } else {
                this.cameraImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

            }
            // "output" is the key behind MediaStore.EXTRA_OUTPUT, telling the camera where to
            // write the full picture.
            intent.putExtra("output", this.cameraImageUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 9062);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the capture intent, the exception is printed and nothing else
            // happens.
            e.printStackTrace();

        }
    }

    /**
     * Captures the canvas on the main thread behind a non-cancelable progress dialog, then opens
     * SaveActivity and finishes this screen.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        public ProgressDialog progressDialog;

        /**
         * No background work is done here: the capture happens in onPreExecute, so onPostExecute
         * follows as soon as the executor runs this.
         */
        @Override
        protected Void doInBackground(Void... voidArr) {
            return null;

        }

        @Override
        protected void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            try {
                // A failure to dismiss is printed and does not stop SaveActivity from opening.
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();

            }
            BackgroundActivity.this.startActivity(new Intent(BackgroundActivity.this, SaveActivity.class));
            // Finishing removes this screen, so back from SaveActivity does not return here.
            BackgroundActivity.this.finish();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Views are drawn only on the main thread. The result is handed on through
            // AppConstants.cachedBitmap, the same shared field initDisplayMetrics reads to show
            // the image on this screen.
            AppConstants.cachedBitmap = BackgroundActivity.this.captureLayout(BackgroundActivity.this.canvasLayout);
            this.progressDialog = new ProgressDialog(BackgroundActivity.this);
            this.progressDialog.setMessage("please wait");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();

        }

    }

}
