/*
 * Lets a view be dragged with one finger and pinch-scaled with two by rewriting its translation
 * and scale on every move. Down and pointer-down events store anchors (raw finger position and
 * translation, or finger spacing and scale), and each move applies the change since that anchor.
 * Lifting one of several fingers only sets needAnchor, so the next one-finger move re-anchors
 * instead of making the view jump.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger (translationX/Y) and pinch-zooms it with two
 * (scaleX/Y about the view's centre). Both gestures are on unless turned off.
 */
public class TransformTouchListener implements View.OnTouchListener {

    /**
     * Upper clamp for pinch scaling; the lower clamp is minScale.
     */
    private static final float MAX_SCALE = 5f;

    private boolean transformEnabled = true;
    private boolean scaleEnabled = true;
    private float minScale = 0.5f;

    // Drag anchor: raw finger position and the view's translation when the drag started.
    private float startRawX, startRawY, startTransX, startTransY;
    /**
     * Set when a finger lifts while others stay down, and cleared again by anchorDrag.
     */
    private boolean needAnchor;
    // Pinch anchor: finger spacing on screen and the view's scale when the pinch started.
    private float startSpacing, startScale;

    /** Turns one-finger dragging on or off. */
    public void setTransformEnabled(boolean enabled) {
        transformEnabled = enabled;
    }

    /** Turns two-finger pinch scaling on or off. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Smallest scale a pinch may shrink the view to. */
    public void setMinScale(float scale) {
        minScale = scale;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                anchorDrag(view, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger anchors a pinch. A third finger leaves the anchor as it
                // is, and moves still measure pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    startSpacing = spacing(event) * view.getScaleX();
                    startScale = view.getScaleX();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left may not be pointer 0, so the drag restarts on the next move.
                needAnchor = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // startSpacing stays 0 until a pinch is anchored, or if both fingers came down
                    // on one point, so this check also keeps the division below from dividing by
                    // zero.
                    if (scaleEnabled && startSpacing > 0) {
                        // Local spacing times the current scale is the spacing on screen, which
                        // stays correct while the view itself is being scaled.
                        float scale = startScale * spacing(event) * view.getScaleX() / startSpacing;
                        // Example: anchored at spacing 100 and scale 1, with the fingers moved to
                        // 200 apart at scale 1, the result is 1 × 200 × 1 / 100 = 2. The value is
                        // then clamped to the range minScale to 5.
                        scale = Math.max(minScale, Math.min(MAX_SCALE, scale));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (needAnchor) {
                    anchorDrag(view, event);
                } else if (transformEnabled) {
                    // Raw coordinates do not move with the view, so the drag stays steady.
                    view.setTranslationX(startTransX + event.getRawX() - startRawX);
                    // Example: down at raw (50, 40) from translation 0, then a move to (80, 60),
                    // gives translation (30, 20).
                    view.setTranslationY(startTransY + event.getRawY() - startRawY);
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture, its moves and pointer events,
        // coming to this listener.
        return true;
    }

    private void anchorDrag(View view, MotionEvent event) {
        startRawX = event.getRawX();
        startRawY = event.getRawY();
        startTransX = view.getTranslationX();
        startTransY = view.getTranslationY();
        needAnchor = false;
    }

    /**
     * Distance between pointers 0 and 1 in the view's local coordinates, so the event must carry
     * at least two pointers.
     */
    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
