/*
 * Static helpers that scale, load, trim and decode bitmaps. loadResizedBitmap and decodeUri both
 * read the bounds first and let BitmapSampler pick a down-sampling factor before the real decode.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Bitmap and size helpers shared by the screens.
 */
public class ImageUtils {

    /**
     * Scales the bitmap to fit within width by height, keeping its aspect. A 400x300 bitmap fitted
     * into 200x200 becomes 200x150.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio keeps both sides inside the box; for 400x300 into 200x200 the ratios
        // are 0.5 and 0.667, so 0.5 is used.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max(1, ...) keeps a side from rounding to 0, which createScaledBitmap rejects;
        // 1000x2 into 100x100 gives 100x1 instead of 100x0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Stretches the bitmap to exactly width by height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel; 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the drawable down-sampled near width by height, then stretches it to exactly that
     * size.
     */
    public static Bitmap loadResizedBitmap(Context context, int drawableId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        // The sample size keeps the decode at least width by height, so the final stretch mostly
        // shrinks and only enlarges drawables smaller than the target.
        options.inSampleSize = BitmapSampler.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        // Unlike resizeBitmap, this does not keep the aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Trims the bitmap to the box of its pixels with alpha above 0. A fully transparent bitmap is
     * returned as it is.
     */
    public static Bitmap cropToContent(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The start values are impossible bounds, so the first visible pixel sets all four.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // An unsigned shift by 24 yields the alpha byte as 0 to 255; a signed shift would
                // make opaque pixels negative.
                if ((pixels[y * width + x] >>> 24) > 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < left) {
            return bitmap;
        }
        // Bounds are inclusive, hence the +1: visible pixels only in columns 3 to 5 give a width
        // of 3.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Decodes the picture at the uri, down-sampled so that its sides stay near size. Returns null
     * when it can't be opened or decoded.
     */
    public static Bitmap decodeUri(Uri uri, Context context, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream bounds = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();
            // size is used for both sides, so the shorter side of the picture limits how far it is
            // reduced.
            options.inSampleSize = BitmapSampler.calculateInSampleSize(options, size, size);
            options.inJustDecodeBounds = false;
            // A second stream is opened for the real decode because the bounds pass has already
            // read from the first.
            InputStream input = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
