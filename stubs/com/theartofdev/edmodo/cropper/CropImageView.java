// Stand-in for the Android Image Cropper's CropImageView: shows a picture fitted and centred in
// the view with a crop window over it, moved by dragging and resized from its corners.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class CropImageView extends View {

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handle = 12 * getResources().getDisplayMetrics().density;
    private Bitmap bitmap;
    // The window, in the bitmap's own pixel coordinates.
    private final RectF crop = new RectF();
    private boolean fixed;
    private int ratioX = 1, ratioY = 1;
    // -1 none, 0..3 the corner dragged (left-top, right-top, right-bottom, left-bottom), 4 move.
    private int mode = -1;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeWidth(handle / 6);
    }

    // A new picture gets the whole-picture window, or the largest centred one of the fixed ratio.
    public void setImageBitmap(Bitmap b) {
        bitmap = b;
        resetCropRect();
        if (fixed) {
            setAspectRatio(ratioX, ratioY);
        }
    }

    // Decodes the picture off the UI thread and shows it when done; an unreadable Uri is ignored.
    public void setImageUriAsync(final Uri uri) {
        // In this stub the Uri is decoded at full size, failures are dropped without any callback,
        // and no EXIF rotation is applied. The library's view samples large pictures down, rotates
        // them by EXIF and reports failures to its OnSetImageUriCompleteListener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    final Bitmap b = BitmapFactory.decodeStream(in);
                    if (b != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(b);
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    public void setFixedAspectRatio(boolean f) {
        fixed = f;
    }

    // Resets the window to the whole picture.
    public void resetCropRect() {
        if (bitmap != null) {
            crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    // Sets the window to the largest one of ratio w:h centred in the picture.
    public void setAspectRatio(int w, int h) {
        ratioX = w;
        ratioY = h;
        if (bitmap == null) {
            return;
        }
        float bw = bitmap.getWidth(), bh = bitmap.getHeight(), k = (float) w / h;
        float cw = Math.min(bw, bh * k), ch = cw / k;
        crop.set((bw - cw) / 2, (bh - ch) / 2, (bw + cw) / 2, (bh + ch) / 2);
        invalidate();
    }

    // Returns the picture under the window, scaled down (never up) to fit within reqW x reqH.
    public Bitmap getCroppedImage(int reqW, int reqH) {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect();
        crop.round(r);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.isEmpty()) {
            return null;
        }
        Bitmap part = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        float f = Math.min((float) reqW / r.width(), (float) reqH / r.height());
        if (f >= 1) {
            return part;
        }
        return Bitmap.createScaledBitmap(part, Math.max(1, Math.round(r.width() * f)),
                Math.max(1, Math.round(r.height() * f)), true);
    }

    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    private float offsetX() {
        return (getWidth() - bitmap.getWidth() * scale()) / 2;
    }

    private float offsetY() {
        return (getHeight() - bitmap.getHeight() * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float s = scale(), ox = offsetX(), oy = offsetY();
        RectF image = new RectF(ox, oy, ox + bitmap.getWidth() * s, oy + bitmap.getHeight() * s);
        RectF r = new RectF(ox + crop.left * s, oy + crop.top * s, ox + crop.right * s, oy + crop.bottom * s);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);
        canvas.save();
        canvas.clipRect(r, Region.Op.DIFFERENCE);
        canvas.drawRect(image, dimPaint);
        canvas.restore();
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(r, linePaint);
        linePaint.setStyle(Paint.Style.FILL);
        float[] xs = {r.left, r.right, r.right, r.left}, ys = {r.top, r.top, r.bottom, r.bottom};
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(xs[i], ys[i], handle / 2, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null) {
            return false;
        }
        float s = scale();
        // The touch point in bitmap coordinates.
        float x = (e.getX() - offsetX()) / s, y = (e.getY() - offsetY()) / s;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] xs = {crop.left, crop.right, crop.right, crop.left};
                float[] ys = {crop.top, crop.top, crop.bottom, crop.bottom};
                mode = crop.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(xs[i] - x) * s < 2 * handle && Math.abs(ys[i] - y) * s < 2 * handle) {
                        mode = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 4) {
                    float dx = Math.max(-crop.left, Math.min(x - lastX, bitmap.getWidth() - crop.right));
                    float dy = Math.max(-crop.top, Math.min(y - lastY, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else if (mode >= 0) {
                    dragCorner(x, y, 3 * handle / s);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = -1;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    // Moves the dragged corner to (x, y) while the opposite corner stays put; min is the smallest
    // side. While the ratio is fixed the window keeps ratioX:ratioY.
    private void dragCorner(float x, float y, float min) {
        int sx = mode == 1 || mode == 2 ? 1 : -1, sy = mode >= 2 ? 1 : -1;
        float ax = sx > 0 ? crop.left : crop.right, ay = sy > 0 ? crop.top : crop.bottom;
        float maxW = sx > 0 ? bitmap.getWidth() - ax : ax, maxH = sy > 0 ? bitmap.getHeight() - ay : ay;
        float w = Math.min(Math.max((x - ax) * sx, min), maxW);
        float h = Math.min(Math.max((y - ay) * sy, min), maxH);
        if (fixed) {
            float k = (float) ratioX / ratioY;
            w = Math.min(Math.max(w, h * k), Math.min(maxW, maxH * k));
            h = w / k;
        }
        crop.set(Math.min(ax, ax + sx * w), Math.min(ay, ay + sy * h), Math.max(ax, ax + sx * w), Math.max(ay, ay + sy * h));
    }
}
