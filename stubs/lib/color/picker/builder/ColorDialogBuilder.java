// Stand-in for the colour picker library's ColorDialogBuilder: builds a dialog offering `density`
// evenly spaced hues as petals around a centre showing the chosen colour.
package lib.color.picker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import lib.color.picker.ColorChangeListener;
import lib.color.picker.ColorWheel;

public class ColorDialogBuilder {

    private final Context context;
    private final int theme;
    private String title, positiveText, negativeText;
    private int color = Color.WHITE;
    private int density = 12;
    private ColorChangeListener changeListener;
    private ColorDialogOkListener okListener;
    private DialogInterface.OnClickListener negativeListener;

    private ColorDialogBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public static ColorDialogBuilder withTheme(Context context, int theme) {
        return new ColorDialogBuilder(context, theme);
    }

    public ColorDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorDialogBuilder setInitialColor(int color) {
        this.color = color;
        return this;
    }

    // Only the flower style exists here, so there is nothing to record.
    public ColorDialogBuilder setStyle(ColorWheel.ColorDialogStyle style) {
        return this;
    }

    public ColorDialogBuilder setDensity(int density) {
        this.density = density;
        return this;
    }

    public ColorDialogBuilder setOnColorChangeListener(ColorChangeListener listener) {
        changeListener = listener;
        return this;
    }

    public ColorDialogBuilder setPositiveButton(String text, ColorDialogOkListener listener) {
        positiveText = text;
        okListener = listener;
        return this;
    }

    public ColorDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final Wheel wheel = new Wheel(context);
        return new AlertDialog.Builder(context, theme)
                .setTitle(title)
                .setView(wheel)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okListener != null) {
                            okListener.onClick(dialog, wheel.chosen, new Integer[]{wheel.chosen});
                        }
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    // The wheel: density petals of hue 360 * i / density around a disc of the chosen colour.
    private class Wheel extends View {

        int chosen = color;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Wheel(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int size = (int) (260 * getResources().getDisplayMetrics().density);
            int side = Math.min(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
            setMeasuredDimension(side, side);
        }

        private int petalColor(int i) {
            return Color.HSVToColor(new float[]{360f * i / density, 1, 1});
        }

        // Ring radius, and petal radius so that neighbouring petals do not overlap.
        private float ring() {
            return getWidth() * 0.33f;
        }

        private float petal() {
            return (float) Math.min(ring() * Math.sin(Math.PI / density) * 0.9, getWidth() * 0.14);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float c = getWidth() / 2f, r = ring(), p = petal();
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < density; i++) {
                double a = 2 * Math.PI * i / density;
                paint.setColor(petalColor(i));
                canvas.drawCircle(c + r * (float) Math.cos(a), c + r * (float) Math.sin(a), p, paint);
            }
            paint.setColor(chosen);
            canvas.drawCircle(c, c, r - 1.5f * p, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(p / 8);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(c, c, r - 1.5f * p, paint);
        }

        // Picks the petal under the finger, if any, and reports it.
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            float c = getWidth() / 2f, r = ring(), p = petal();
            for (int i = 0; i < density; i++) {
                double a = 2 * Math.PI * i / density;
                if (Math.hypot(e.getX() - c - r * Math.cos(a), e.getY() - c - r * Math.sin(a)) < p * 1.2
                        && chosen != petalColor(i)) {
                    chosen = petalColor(i);
                    if (changeListener != null) {
                        changeListener.onColorChanged(chosen);
                    }
                    invalidate();
                }
            }
            return true;
        }
    }
}
