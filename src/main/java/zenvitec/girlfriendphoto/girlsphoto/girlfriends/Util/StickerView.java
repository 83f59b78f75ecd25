/*
 * A touchable sticker drawn over a photo. The bitmap fills the view inside a margin of one handle
 * radius on every side, and the view's size follows the current scale. A touch down picks a mode
 * by where it lands: the delete handle, the scale handle or the body. Moves then shift the centre
 * or change scale and rotation, and lifting from the delete handle removes the view from its
 * parent. The centre is kept in parent coordinates and applied through translation after each
 * layout, so dragging needs no new layout but scaling does.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A movable picture sticker. The view is as big as the scaled bitmap plus a margin for the
 * handles; it is placed with translation and turned with setRotation, so it needs no layout
 * params. While its controls show it draws a border, a red delete handle at the top-left corner
 * and a green scale/rotate handle at the bottom-right corner.
 */
public class StickerView extends View {

    /**
     * Touch modes: chosen on DOWN and kept until UP or CANCEL.
     */
    private static final int NONE = 0, DRAG = 1, SCALE = 2, DELETE = 3;

    private final StickerUtil.ControlHideListener hideListener;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Handle radius in pixels (12 dp); it is also the margin around the bitmap, so handles centred
     * on the picture's corners fit inside the view.
     */
    private final float handle;

    private Bitmap bitmap;
    private boolean controlsHidden;
    // Centre in parent coordinates and scale of the bitmap; scale 0 means not yet fitted.
    private float centerX, centerY, scale;
    private int touchMode = NONE;
    /**
     * The start values are captured when a scale gesture begins, so each move is computed from the
     * gesture's start rather than added up step by step.
     */
    private float lastX, lastY, startDistance, startAngle, startScale, startRotation;

    public StickerView(Context context, StickerUtil.ControlHideListener listener) {
        super(context);
        hideListener = listener;
        handle = 12 * context.getResources().getDisplayMetrics().density;
    }

    /** Sets the picture; null leaves an empty sticker that takes no touches. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Resetting scale to 0 makes the next measure fit and centre the new picture again.
        scale = 0;
        requestLayout();
        invalidate();
    }

    /** Hides or shows the border and handles. */
    public void setControlItemsHidden(boolean hidden) {
        controlsHidden = hidden;
        invalidate();
    }

    /**
     * Measures as 0 by 0, so that a parent that wraps its photo keeps the photo's size however
     * large the sticker grows; layout then gives the view its real size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap != null && scale == 0) {
            // First measure: fit inside the parent (less the handle margin) and centre on it.
            View parent = (View) getParent();
            // The parent's size is preferred once it has been laid out; before that, the measure
            // spec size is used.
            float w = parent.getWidth() > 0 ? parent.getWidth() : MeasureSpec.getSize(widthMeasureSpec);
            float h = parent.getHeight() > 0 ? parent.getHeight() : MeasureSpec.getSize(heightMeasureSpec);
            // The cap of 1 means a small picture is never enlarged. A 1000x500 bitmap in a 600x600
            // parent with handle 36 gives min(528/1000, 528/500) = 0.528.
            scale = Math.min(1f, Math.min((w - 2 * handle) / bitmap.getWidth(), (h - 2 * handle) / bitmap.getHeight()));
            scale = Math.max(scale, minScale());
            centerX = w / 2;
            centerY = h / 2;
        }
        setMeasuredDimension(0, 0);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        if (bitmap == null) {
            // With no bitmap the view gets zero size, so it has no area to draw or touch.
            super.layout(left, top, left, top);
        } else {
            super.layout(left, top, left + Math.round(bitmap.getWidth() * scale + 2 * handle),
                    top + Math.round(bitmap.getHeight() * scale + 2 * handle));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        updatePosition();
    }

    /** Moves the view so that its centre lies on (centerX, centerY) of the parent. */
    private void updatePosition() {
        // Half the view's own size is subtracted, so its centre lands on centerX and centerY.
        // Rotation pivots on the view's centre by default, so turning does not shift it.
        setTranslationX(centerX - getLeft() - getWidth() / 2f);
        setTranslationY(centerY - getTop() - getHeight() / 2f);
    }

    /** Smallest scale, at which the longer side still spans two handles. */
    private float minScale() {
        // With handle 36 and a longest side of 1000 px this is 0.144, so that side is 144 px and
        // the two 72 px wide handles do not meet.
        return 4 * handle / Math.max(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The bitmap is never resized; stretching it into this inset rect is what shows the scale.
        rect.set(handle, handle, getWidth() - handle, getHeight() - handle);
        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
        if (controlsHidden) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(handle / 6);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
        drawHandle(canvas, rect.left, rect.top, Color.RED);
        drawHandle(canvas, rect.right, rect.bottom, Color.rgb(0, 170, 0));
        // A cross on the delete handle and a ring on the scale handle.
        float d = handle / 2.5f;
        canvas.drawLine(rect.left - d, rect.top - d, rect.left + d, rect.top + d, paint);
        canvas.drawLine(rect.left - d, rect.top + d, rect.left + d, rect.top - d, paint);
        canvas.drawCircle(rect.right, rect.bottom, d, paint);
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(x, y, handle, paint);
        // Leaves paint as a white stroke on return, which the cross and ring drawn afterwards rely
        // on.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed before the switch so that every case, and the stored last point, use
        // coordinates that stay fixed while the view itself moves.
        float[] p = toParent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // These are the view's own coordinates, in which the handles always sit at the
                // same corners, however the view is rotated.
                float x = event.getX(), y = event.getY();
                float far = getWidth() - handle, low = getHeight() - handle;
                // Handles only respond while shown; a touch in the margin away from both handles
                // returns false and goes to the views below.
                if (!controlsHidden && Math.hypot(x - handle, y - handle) <= handle) {
                    touchMode = DELETE;
                } else if (!controlsHidden && Math.hypot(x - far, y - low) <= handle) {
                    touchMode = SCALE;
                    // Distance and angle from the centre become the reference: moving the handle
                    // twice as far from the centre doubles the scale.
                    startDistance = (float) Math.hypot(p[0] - centerX, p[1] - centerY);
                    startAngle = angle(p);
                    startScale = scale;
                    startRotation = getRotation();
                } else if (x >= handle && x <= far && y >= handle && y <= low) {
                    touchMode = DRAG;
                } else {
                    return false;
                }
                // Every caller hides all stickers here, then this one shows its controls again.
                hideListener.onHideControls();
                setControlItemsHidden(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    // Only the change since the last event is added, so the grabbed point stays
                    // under the finger.
                    centerX += p[0] - lastX;
                    centerY += p[1] - lastY;
                    updatePosition();
                } else if (touchMode == SCALE) {
                    float distance = (float) Math.hypot(p[0] - centerX, p[1] - centerY);
                    // A start scale of 0.5 with the handle moved from 100 to 150 px from the
                    // centre gives 0.75, floored at minScale.
                    scale = Math.max(minScale(), startScale * distance / startDistance);
                    // The change in the finger's angle around the centre is added to the rotation
                    // from the start, so the sticker turns with the handle.
                    setRotation(startRotation + angle(p) - startAngle);
                    // A new scale changes the view's size, which only layout applies; onLayout
                    // then recentres the view.
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == DELETE) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                break;
            default:
                break;
        }
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    /** The touch point in the parent's coordinates, which do not move with this view. */
    private float[] toParent(MotionEvent event) {
        float[] p = {event.getX(), event.getY()};
        // The view's matrix applies its translation and rotation; adding left and top then gives
        // parent coordinates.
        getMatrix().mapPoints(p);
        p[0] += getLeft();
        p[1] += getTop();
        return p;
    }

    /** Angle in degrees of the point around the sticker's centre. */
    private float angle(float[] p) {
        // atan2 gives -180 to 180 degrees; because y grows downward, positive angles run clockwise
        // on screen, as setRotation does.
        return (float) Math.toDegrees(Math.atan2(p[1] - centerY, p[0] - centerX));
    }
}
