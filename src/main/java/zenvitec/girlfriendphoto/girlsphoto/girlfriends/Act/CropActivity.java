/*
 * Shows the bitmap held in AppConstants.cachedBitmap in a CropImageView, lets the user pick a free
 * or fixed crop ratio, and can rotate the picture in 90-degree steps. Saving writes a 500 by 500
 * crop back into that same static field, starts EraseActivity1, shows an interstitial ad if one is
 * ready and closes this screen. An image picked or captured through onActivityResult can replace
 * the shown one, with a storage-permission request in between when the URI cannot be read. The
 * interstitial is created and loaded in onCreate and reloaded each time it closes, so later saves
 * can show a new ad.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.system.ErrnoException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Random;

import app.util.AppConstants;
import zenvitec.girlfriendphoto.girlsphoto.girlfriends.R;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    static {
        generateRandomString();
    }

    /**
     * Created and first loaded in onCreate; it is null before that, which showInterstitialAd
     * checks.
     */
    private InterstitialAd interstitialAd;
    ImageView backButton;
    LinearLayout cropLayout11, cropLayout34, cropLayout43, cropLayout169, cropLayout916;
    CropImageView cropImageView;
    TextView textCrop11, textCrop34, textCrop43, textCrop169, textCrop916, textFree;
    LinearLayout freeLayout;
    /**
     * Holds the image URI while the storage permission request is pending, so
     * onRequestPermissionsResult can load it once access is granted.
     */
    private Uri pendingUri;
    /**
     * Running rotation total that only grows, for example 90, 180, 270, 360 after four taps; it is
     * never reset while the activity lives.
     */
    private int rotationDegrees = 0;
    ImageView saveButton;
    ImageView undoButton;
    /**
     * Builds the ad with the unit id from resources and a listener whose only work is reloading
     * after the ad is closed.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad as soon as the shown one closes, because a shown
                // interstitial cannot be shown again.
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    /**
     * Does nothing when the ad has not finished loading, so a save never waits on the network.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Builds a 32-character string, each character taken from the literal at an index from
     * random.nextInt(63).
     */
    private static String generateRandomString() {
        StringBuilder stringBuilder = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 32; i++) {
            stringBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-".charAt(random.nextInt(63)));
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null when the external cache directory is unavailable, for example when shared
     * storage is not mounted.
     */
    private Uri createTempImageUri() {
        File cacheDir = getExternalCacheDir();
        if (cacheDir != null) {
            // The file name is fixed, so every capture maps to the same cache path.
            return Uri.fromFile(new File(cacheDir.getPath(), "pickImageResult.jpeg"));
        }
        return null;
    }

    private void initViews() {
        cropImageView = (CropImageView) findViewById(R.id.crop_imageview);
        backButton = (ImageView) findViewById(R.id.back);
        saveButton = (ImageView) findViewById(R.id.btn_save);
        undoButton = (ImageView) findViewById(R.id.btn_undo);
        freeLayout = (LinearLayout) findViewById(R.id.free);
        cropLayout11 = (LinearLayout) findViewById(R.id.crop11);
        cropLayout34 = (LinearLayout) findViewById(R.id.crop34);
        cropLayout43 = (LinearLayout) findViewById(R.id.crop43);
        cropLayout169 = (LinearLayout) findViewById(R.id.crop169);
        cropLayout916 = (LinearLayout) findViewById(R.id.crop916);
        freeLayout.setOnClickListener(this);
        cropLayout11.setOnClickListener(this);
        cropLayout34.setOnClickListener(this);
        cropLayout43.setOnClickListener(this);
        cropLayout169.setOnClickListener(this);
        cropLayout916.setOnClickListener(this);
        textFree = (TextView) findViewById(R.id.txtfree);
        textCrop11 = (TextView) findViewById(R.id.txtcrop11);
        textCrop34 = (TextView) findViewById(R.id.txtcrop34);
        textCrop43 = (TextView) findViewById(R.id.txtcrop43);
        textCrop169 = (TextView) findViewById(R.id.txtcrop169);
        textCrop916 = (TextView) findViewById(R.id.txtcrop916);
    }

    /**
     * Must run after createInterstitialAd has assigned the field, or it throws a
     * NullPointerException.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns a new bitmap and leaves the input as it is.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result takes the rotated size, so a 400 by 300 bitmap turned 90 degrees comes back
        // 300 by 400; the true flag turns on bilinear filtering for angles that are not multiples
        // of 90.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Tries to open the URI and reports true only when opening fails with a FileNotFoundException
     * caused by an ErrnoException; any other failure, or a successful open, gives false.
     */
    public boolean isUriInaccessible(Uri uri) {
        try {
            getContentResolver().openInputStream(uri).close();
            return false;
        } catch (FileNotFoundException e) {
            Throwable cause = e.getCause();
            // Only a failure at the system-call level counts as inaccessible, which is the case
            // the caller answers with a permission request.
            if (cause instanceof ErrnoException) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // A null URI or any other error is not treated as a permission problem, so the caller
            // loads the URI directly.
            return false;
        }
    }

    /**
     * Chooses between the camera's temporary file and the URI returned by a picker.
     */
    public Uri getImageUri(Intent data) {
        boolean isCamera = true;

        // A result with no data, or with no URI in it, keeps isCamera true, as does a result whose
        // action is image capture.
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            if (action == null || !action.equals("android.media.action.IMAGE_CAPTURE")) {
                isCamera = false;
            }
        }
        if (isCamera) {
            return createTempImageUri();
        }
        // Only reached when data and its URI are both non-null, since isCamera is false only in
        // that case.
        return data.getData();
    }

    /**
     * Loads the returned image straight away unless the system is Android M or later,
     * READ_EXTERNAL_STORAGE is not granted and opening the URI fails; in that one case it stores
     * the URI and asks for the permission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri imageUri = getImageUri(data);

            boolean requirePermissions = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED || !isUriInaccessible(imageUri)) {
            } else {
                requirePermissions = true;
                // Stored before the request so the permission callback can load it later.
                pendingUri = imageUri;
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 0);
            }
            if (!requirePermissions) {
                // Loads off the main thread and replaces whatever the view was showing.
                cropImageView.setImageUriAsync(imageUri);
            }
        }
    }

    /**
     * The hardware back key always goes through the confirmation dialog instead of closing at
     * once.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        // The selected ratio label is highlighted, all other labels are reset to white.
        TextView finalLabel;
        int finalColor;
        switch (view.getId()) {
            case R.id.back:
                // The on-screen back button skips the exit dialog by calling the superclass
                // directly.
                super.onBackPressed();
                return;
            case R.id.btn_save:
                // The crop is stored in the shared static field before the next activity starts,
                // overwriting the bitmap this screen was opened with.
                AppConstants.cachedBitmap = cropImageView.getCroppedImage(500, 500);
                startActivity(new Intent(this, EraseActivity1.class));
                // Called after startActivity, so the ad appears over the newly started screen.
                showInterstitialAd();
                finish();
                return;
            case R.id.btn_undo:
                // Rotation is applied to the original cached bitmap with the running total, so
                // each tap gives one more quarter turn without rotating an already rotated copy;
                // the third tap rotates the original by 270 degrees.
                rotationDegrees += 90;
                Bitmap rotatedBitmap = rotateBitmap(AppConstants.cachedBitmap, rotationDegrees);
                cropImageView.setImageBitmap(rotatedBitmap);
                return;
            case R.id.crop11:
                // Each ratio button turns on the fixed ratio, resets the crop rectangle and then
                // sets the ratio; the free button only turns the fixed ratio off.
                cropImageView.setFixedAspectRatio(true);
                cropImageView.resetCropRect();
                cropImageView.setAspectRatio(1, 1);
                textFree.setTextColor(getResources().getColor(R.color.white));
                textCrop11.setTextColor(getResources().getColor(R.color.colorPrimaryGreen));
                textCrop34.setTextColor(getResources().getColor(R.color.white));
                textCrop43.setTextColor(getResources().getColor(R.color.white));
                textCrop169.setTextColor(getResources().getColor(R.color.white));
                // Every branch ends by choosing a colour for the 9:16 label, which is green only
                // in the crop916 case and white otherwise; it is applied after the switch.
                finalLabel = textCrop916;
                finalColor = getResources().getColor(R.color.white);
                break;
            case R.id.crop169:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.resetCropRect();
                cropImageView.setAspectRatio(16, 9);
                textFree.setTextColor(getResources().getColor(R.color.white));
                textCrop11.setTextColor(getResources().getColor(R.color.white));
                textCrop34.setTextColor(getResources().getColor(R.color.white));
                textCrop43.setTextColor(getResources().getColor(R.color.white));
                textCrop169.setTextColor(getResources().getColor(R.color.colorPrimaryGreen));
                finalLabel = textCrop916;
                finalColor = getResources().getColor(R.color.white);
                break;
            case R.id.crop34:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.resetCropRect();
                cropImageView.setAspectRatio(3, 4);
                textFree.setTextColor(getResources().getColor(R.color.white));
                textCrop11.setTextColor(getResources().getColor(R.color.white));
                textCrop34.setTextColor(getResources().getColor(R.color.colorPrimaryGreen));
                textCrop43.setTextColor(getResources().getColor(R.color.white));
                textCrop169.setTextColor(getResources().getColor(R.color.white));
                finalLabel = textCrop916;
                finalColor = getResources().getColor(R.color.white);
                break;
            case R.id.crop43:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.resetCropRect();
                cropImageView.setAspectRatio(4, 3);
                textFree.setTextColor(getResources().getColor(R.color.white));
                textCrop11.setTextColor(getResources().getColor(R.color.white));
                textCrop34.setTextColor(getResources().getColor(R.color.white));
                textCrop43.setTextColor(getResources().getColor(R.color.colorPrimaryGreen));
                textCrop169.setTextColor(getResources().getColor(R.color.white));
                finalLabel = textCrop916;
                finalColor = getResources().getColor(R.color.white);
                break;
            case R.id.crop916:
                cropImageView.setFixedAspectRatio(true);
                cropImageView.resetCropRect();
                cropImageView.setAspectRatio(9, 16);
                textFree.setTextColor(getResources().getColor(R.color.white));
                textCrop11.setTextColor(getResources().getColor(R.color.white));
                textCrop34.setTextColor(getResources().getColor(R.color.white));
                textCrop43.setTextColor(getResources().getColor(R.color.white));
                textCrop169.setTextColor(getResources().getColor(R.color.white));
                finalLabel = textCrop916;
                finalColor = getResources().getColor(R.color.colorPrimaryGreen);
                break;
            case R.id.free:
                cropImageView.setFixedAspectRatio(false);
                cropImageView.resetCropRect();
                textFree.setTextColor(getResources().getColor(R.color.colorPrimaryGreen));
                textCrop11.setTextColor(getResources().getColor(R.color.white));
                textCrop34.setTextColor(getResources().getColor(R.color.white));
                textCrop43.setTextColor(getResources().getColor(R.color.white));
                textCrop169.setTextColor(getResources().getColor(R.color.white));
                finalLabel = textCrop916;
                finalColor = getResources().getColor(R.color.white);
                break;
            default:
                return;
        }
        // Reached only from the ratio and free cases; the back, save and undo cases and unknown
        // ids return before this line.
        finalLabel.setTextColor(finalColor);
    }

    /**
     * The ad is created and loaded before the views are found, and the cached bitmap is shown as
     * soon as the views exist.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cropimage);
        // Full screen, hiding the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Creating the ad first makes sure loadInterstitialAd has a non-null field.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
        initViews();
        // Shows whatever bitmap was left in the shared static field when this activity was opened.
        cropImageView.setImageBitmap(AppConstants.cachedBitmap);
        saveButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * The request code is not checked, since this activity makes only one kind of permission
     * request, with code 0; a missing pending URI or a denial shows a toast, and a grant loads the
     * stored URI.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted.
        if (pendingUri == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Required permissions are not granted", Toast.LENGTH_LONG).show();
        } else {
            cropImageView.setImageUriAsync(pendingUri);
        }
    }

    /**
     * Shows a full-screen translucent confirmation with yes and no buttons.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backdialough);
        // The back key cannot dismiss the dialog, so only its two buttons close it.
        dialog.setCancelable(false);
        // A transparent ColorDrawable lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((Button) dialog.findViewById(R.id.yesexit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Calls the superclass method because calling this class's override would open the
                // dialog again.
                CropActivity.super.onBackPressed();
            }
        });
        ((Button) dialog.findViewById(R.id.noexit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity stays open and only the dialog closes.
                CropActivity.this.setResult(RESULT_CANCELED);
                // The result is set before dismissing, so if the activity later finishes, its
                // caller sees RESULT_CANCELED unless something else sets a new result.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
