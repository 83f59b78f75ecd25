/*
 * Computes BitmapFactory's down-sampling factor from the bounds that a decode with
 * inJustDecodeBounds has filled in.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util;

import android.graphics.BitmapFactory;

public class BitmapSampler {

    /**
     * The largest power of two that keeps both sides of the decoded picture at or above the
     * requested size. A 4000x3000 picture asked for 1000x700 gives 4 (1000x750).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubling stops before either side would drop below the request, so a picture already
        // smaller than the request keeps 1. outWidth and outHeight must have been filled by a
        // bounds-only decode first.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
