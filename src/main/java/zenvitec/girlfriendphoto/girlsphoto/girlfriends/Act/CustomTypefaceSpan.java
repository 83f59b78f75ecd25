/*
 * A text span that replaces the paint's typeface with the given one wherever it is applied.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Act;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a typeface loaded from the assets over the text it spans.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Setting the typeface for measuring as well as drawing makes line widths and wrapping
        // match the text that is drawn.
        paint.setTypeface(typeface);
    }
}
