/*
 * Static helpers that each build a 4x5 Android color matrix, install it on the given ImageView as
 * a ColorMatrixColorFilter, and return that same view so calls can be written inline. For every
 * pixel, each output channel is a weighted sum of the input red, green, blue and alpha plus an
 * offset, and Android clamps the result to 0..255. Only createTintMatrix composes matrices through
 * ColorMatrix; the other methods write the values directly. No state is shared between calls, but
 * each call replaces any filter the view already had, so filters never stack.
 */
package app.filter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class ImageFilters {

    /**
     * Desaturates first and then scales blue to 0.8. postConcat applies the scale after the gray
     * conversion, so a gray level of 200 comes out as red 200, green 200 and blue 160.
     */
    private static ColorMatrix createTintMatrix() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1.0f, 1.0f, 0.8f, 1.0f);
        cm.postConcat(tint);
        return cm;
    }

    public static ImageView applyGrayscale(ImageView target) {
        // All three color rows use the same weights, so red, green and blue end up equal and the
        // image turns gray. The weights add up to 1.0, so white stays 255, black stays 0, and
        // alpha passes through unchanged.
        float[] matrix = new float[]{
                0.213f, 0.715f, 0.072f, 0, 0,
                0.213f, 0.715f, 0.072f, 0, 0,
                0.213f, 0.715f, 0.072f, 0, 0,
                0, 0, 0, 1, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(matrix));
        return target;
    }


    public static ImageView applyFadeGlow(ImageView target) {
        // Red and green drop by 60 and blue by 90, clamping at 0, so blue 200 becomes 110. The
        // alpha row adds a non-negative weighted sum to 255, so every pixel becomes fully opaque,
        // even one that was transparent.
        float[] matrix = new float[]{
                1, 0, 0, 0, -60,
                0, 1, 0, 0, -60,
                0, 0, 1, 0, -90,
                0.213f, 0.715f, 0.072f, 0, 255
        };

        target.setColorFilter(new ColorMatrixColorFilter(matrix));
        return target;
    }

    public static ImageView applyInvertedGrayscale(ImageView target) {
        // The color offsets match applyFadeGlow, but alpha becomes 255 minus the weighted sum of
        // the colors. A black pixel stays at 255, a white one drops to 0 and turns transparent,
        // and 128 on every channel gives 127.
        float[] matrix = new float[]{
                1f, 0, 0, 0, -60,
                0, 1f, 0, 0, -60,
                0, 0, 1f, 0, -90,
                -0.213f, -0.715f, -0.072f, 0, 255
        };

        target.setColorFilter(new ColorMatrixColorFilter(matrix));
        return target;
    }

    public static ImageView applyCoolGlow(ImageView target) {
        // Adds 90 to blue only, so blue 200 clamps at 255. As in applyFadeGlow, the alpha row
        // forces full opacity.
        float[] matrix = new float[]{
                1f, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 90,
                0.213f, 0.715f, 0.072f, 0, 255
        };

        target.setColorFilter(new ColorMatrixColorFilter(matrix));
        return target;
    }

    public static ImageView applyVividBoost(ImageView target) {
        // Diagonal matrices like this one scale each channel, alpha included, with no offset. For
        // example, red 200 times 1.375 is 275 and clamps to 255. An alpha factor above 1 leaves
        // opaque pixels at 255 and only raises partly transparent ones, so alpha 100 becomes about
        // 168.
        float[] vividMatrix = new float[]{
                1.375f, 0, 0, 0, 0,
                0, 1.390625f, 0, 0, 0,
                0, 0, 1.1640625f, 0, 0,
                0, 0, 0, 1.6796875f, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(vividMatrix));
        return target;
    }


    public static ImageView applyWarmBoost(ImageView target) {
        float[] warmMatrix = new float[]{
                1.5234375f, 0, 0, 0, 0,
                0, 1.203125f, 0, 0, 0,
                0, 0, 1.015625f, 0, 0,
                0, 0, 0, 1.28125f, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(warmMatrix));
        return target;
    }

    public static ImageView applySoftBoost(ImageView target) {
        float[] softMatrix = new float[]{
                1.0390625f, 0, 0, 0, 0,
                0, 1.3671875f, 0, 0, 0,
                0, 0, 1.5f, 0, 0,
                0, 0, 0, 1.4921875f, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(softMatrix));
        return target;
    }

    public static ImageView applyContrastBoost(ImageView target) {
        float[] contrastMatrix = new float[]{
                1.5625f, 0, 0, 0, 0,
                0, 1.565625f, 0, 0, 0,
                0, 0, 1.0f, 0, 0,
                0, 0, 0, 1.5234375f, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(contrastMatrix));
        return target;
    }

    public static ImageView applyFadedLook(ImageView target) {
        // An alpha factor below 1 lowers opaque pixels from 255 to about 205, so the image shows
        // slightly through.
        float[] fadedMatrix = new float[]{
                0.9609375f, 0, 0, 0, 0,
                0, 1.6171875f, 0, 0, 0,
                0, 0, 1.40625f, 0, 0,
                0, 0, 0, 0.8046875f, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(fadedMatrix));
        return target;
    }

    public static ImageView applyCoolFade(ImageView target) {
        float[] coolFadeMatrix = new float[]{
                0.7109375f, 0, 0, 0, 0,
                0, 1.34375f, 0, 0, 0,
                0, 0, 1.35625f, 0, 0,
                0, 0, 0, 1.9921875f, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(coolFadeMatrix));
        return target;
    }


    /**
     * Tint Filter
     */
    public static ImageView applyTint(ImageView src) {
        src.setColorFilter(new ColorMatrixColorFilter(createTintMatrix()));
        return src;
    }

    public static ImageView applyWarmGlow(ImageView target) {
        float[] matrix = new float[]{
                1.0703125f, 0, 0, 0, 0,
                0, 1.25f, 0, 0, 0,
                0, 0, 1.140625f, 0, 0,
                0, 0, 0, 1.4140625f, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(matrix));
        return target;
    }

    public static ImageView applyMutedTone(ImageView target) {
        float[] mutedMatrix = new float[]{
                1.1953125f, 0, 0, 0, 0,
                0, 0.671875f, 0, 0, 0,
                0, 0, 0.3984375f, 0, 0,
                0, 0, 0, 0.7265625f, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(mutedMatrix));
        return target;
    }

    public static ImageView applyMutedBlueTone(ImageView target) {
        // The color factors match applyMutedTone; only the alpha factor differs, raising alpha
        // instead of lowering it.
        float[] mutedMatrix = new float[]{
                1.1953125f, 0, 0, 0, 0,
                0, 0.671875f, 0, 0, 0,
                0, 0, 0.3984375f, 0, 0,
                0, 0, 0, 1.8671875f, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(mutedMatrix));
        return target;
    }


    /**
     *
     * Contrast Filter
     */

    public static ImageView applyHighContrast(ImageView target) {
        // Stretches colors around 127.5. Each color is multiplied by the factor and shifted by
        // -127.5*(factor-1), which is -280.5 here. So 127.5 stays, 100 falls to 39.5 and 150 rises
        // to 199.5. Values below about 88 clamp to 0, and values above about 167 clamp to 255.
        float factor = 3.2f;
        float[] contrastMatrix = new float[]{
                factor, 0, 0, 0, -0.5f * 255 * (factor - 1),
                0, factor, 0, 0, -0.5f * 255 * (factor - 1),
                0, 0, factor, 0, -0.5f * 255 * (factor - 1),
                0, 0, 0, 1, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(contrastMatrix));
        return target;
    }

    public static ImageView applyMediumContrast(ImageView target) {
        // Same formula with an offset of -63.75. Here 100 becomes 86.25 and 200 becomes 236.25,
        // and only values outside about 42.5 to 212.5 clamp.
        float factor = 1.5f;
        float[] contrastMatrix = new float[]{
                factor, 0, 0, 0, -0.5f * 255 * (factor - 1),
                0, factor, 0, 0, -0.5f * 255 * (factor - 1),
                0, 0, factor, 0, -0.5f * 255 * (factor - 1),
                0, 0, 0, 1, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(contrastMatrix));
        return target;
    }


    /**
     * Brightness Filter
     */

    public static ImageView applyBrightness(ImageView target) {
        // Colors double, so 100 becomes 200 and anything above 127.5 clamps to 255. Alpha is
        // halved, turning an opaque 255 into 127.5.
        float brightness = 2.0f;
        float[] brightnessMatrix = new float[]{
                brightness, 0, 0, 0, 0,
                0, brightness, 0, 0, 0,
                0, 0, brightness, 0, 0,
                0, 0, 0, 0.5f, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(brightnessMatrix));
        return target;
    }

    public static ImageView applyBrightnessContrast(ImageView target) {
        float brightness = 2.0f;
        float contrast = 0.1f;

        // only the first 20 values are used by the color filter
        float[] matrix = new float[]{
                brightness, 0, 0, 0, 0,
                0, brightness, 0, 0, 0,
                0, 0, brightness, 0, 0,
                0, 0, 0, 1, 0,
                -contrast, -contrast, -contrast, 0, 1
        };


        // The installed filter doubles each color, so 90 becomes 180, and it leaves alpha
        // unchanged.
        target.setColorFilter(new ColorMatrixColorFilter(matrix));
        return target;
    }

    public static ImageView applyDimFade(ImageView target) {
        float[] matrix = new float[]{
                1, 0, 0, 0, -60,
                0, 1, 0, 0, -60,
                0, 0, 1, 0, -90,
                0, 0, 0, 1, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(matrix));
        return target;
    }

    public static ImageView applyIdentity(ImageView target) {
        // Every channel maps to itself, so the image looks unfiltered, yet this still replaces any
        // earlier filter on the view.
        float[] matrix = new float[]{
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0
        };

        target.setColorFilter(new ColorMatrixColorFilter(matrix));
        return target;
    }
}
