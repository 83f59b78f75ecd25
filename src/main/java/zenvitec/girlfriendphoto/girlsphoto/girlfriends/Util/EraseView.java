/*
 * Cuts a subject out of a photo. The view keeps the untouched picture, edits a mutable copy, and
 * hands that copy out with the erased pixels transparent. Brush strokes draw thick round lines on
 * the copy, with a CLEAR paint to erase or with a paint shaded by the original to restore. Auto
 * erase flood-fills a colour region to transparent. Every stroke or fill first pushes a full copy
 * onto the undo list, and undo and redo swap whole bitmaps between the two lists. Nothing draws or
 * takes touches until setImageBitmap has been called.
 */
package zenvitec.girlfriendphoto.girlsphoto.girlfriends.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Cut-out tool. It measures to its bitmap's size, so touch coordinates are bitmap coordinates.
 * Modes: 0 zoom (touches pass on), 1 manual erase, 2 auto erase of a similar-colour region,
 * 4 restore of the original pixels, 5 a faint copy of the last original picture, shown behind
 * the erase view as a guide while restoring. Edits act at the point offset pixels above the
 * finger.
 */
public class EraseView extends View {

    // The last picture given to any EraseView, which the mode 5 view draws.
    private static Bitmap lastOriginal;

    /**
     * CLEAR makes every pixel the stroke covers fully transparent, whatever colour the paint has.
     */
    private final Paint erasePaint = brushPaint(PorterDuff.Mode.CLEAR);
    /**
     * SRC writes the shader's output, the original at the same coordinates, over the covered
     * pixels, so restore brings back exactly what was there, alpha included.
     */
    private final Paint restorePaint = brushPaint(PorterDuff.Mode.SRC);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Each entry is a whole ARGB_8888 bitmap at 4 bytes per pixel; a 1000x1000 picture costs about
     * 4 MB per step.
     */
    private final ArrayList<Bitmap> undoSteps = new ArrayList<>();
    private final ArrayList<Bitmap> redoSteps = new ArrayList<>();

    private Bitmap original;
    /**
     * The canvas always draws into this bitmap, which is why setWorking replaces both together.
     */
    private Bitmap working;
    private Canvas canvas;
    private boolean touchEnabled;
    private boolean touching;
    private int mode;
    private int offset = 200;
    private int radius = 28;
    private int threshold = 30;
    /**
     * Last touch point, already shifted by offset; the next MOVE segment and the outline ring
     * start here.
     */
    private float lastX, lastY;

    public EraseView(Context context) {
        super(context);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setColor(Color.RED);
        guidePaint.setAlpha(90);
        // Applies the default radius to both brush stroke widths, which a new Paint leaves at 0
        // (hairline).
        setRadius(radius);
    }

    private static Paint brushPaint(PorterDuff.Mode xfer) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps make a single tap drawn with drawPoint a filled disc as wide as the stroke.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setXfermode(new PorterDuffXfermode(xfer));
        return paint;
    }

    /** Starts editing a new picture; the undo and redo lists are cleared. */
    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap;
        // Static, so a separate mode 5 view shows this same picture without being given it.
        lastOriginal = bitmap;
        // A mutable ARGB_8888 copy is needed: a Canvas can only draw into a mutable bitmap, and
        // erasing needs an alpha channel.
        setWorking(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        restorePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        undoSteps.clear();
        redoSteps.clear();
        requestLayout();
        invalidate();
    }

    private void setWorking(Bitmap bitmap) {
        working = bitmap;
        canvas = new Canvas(bitmap);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Both brushes share the width; radius 28 gives a 56 px wide stroke.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        erasePaint.setStrokeWidth(2 * radius);
        restorePaint.setStrokeWidth(2 * radius);
    }

    /** Largest difference of each of R, G and B from the touched colour that auto erase takes. */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** A copy of the picture with the erased pixels transparent. */
    public Bitmap getFinalBitmap() {
        // A copy, so later strokes, undo or redo do not change the returned bitmap.
        return working.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Takes back the last stroke or auto erase. */
    public void undo() {
        swapStep(undoSteps, redoSteps);
    }

    /** Puts back the last step taken back by undo. */
    public void redo() {
        swapStep(redoSteps, undoSteps);
    }

    /**
     * The current bitmap is moved to the other list, not copied. For example, after strokes A and
     * B, undo makes the picture from before B current and puts the picture after B on the redo
     * list.
     */
    private void swapStep(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        to.add(working);
        setWorking(from.remove(from.size() - 1));
        invalidate();
    }

    /** Saves the picture before a new step; a new step drops the redo list. */
    private void saveStep() {
        // The copy is taken before anything is drawn, so the entry holds the state that undo
        // returns to.
        undoSteps.add(working.copy(Bitmap.Config.ARGB_8888, true));
        redoSteps.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A mode 5 view never gets a working bitmap and takes its size from the shared last
        // original; the parent's measure specs are ignored.
        Bitmap shown = working != null ? working : lastOriginal;
        if (shown == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(shown.getWidth(), shown.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        // Mode 5 draws only the guide, at guidePaint's alpha of 90 out of 255 (about 35% opaque).
        if (mode == 5) {
            if (lastOriginal != null) {
                c.drawBitmap(lastOriginal, 0, 0, guidePaint);
            }
            return;
        }
        if (working == null) {
            return;
        }
        c.drawBitmap(working, 0, 0, null);
        if (touching) {
            // Auto erase marks its point with a small ring, the brushes with their outline.
            c.drawCircle(lastX, lastY, mode == 2 ? 8 : radius, outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in modes 0 and 5 lets the gesture go to the views behind this one.
        if (!touchEnabled || working == null || (mode != 1 && mode != 2 && mode != 4)) {
            return false;
        }
        float x = event.getX();
        // Only y is shifted: with offset 200, a touch at (300, 500) edits (300, 300).
        float y = event.getY() - offset;
        Paint brush = mode == 4 ? restorePaint : erasePaint;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (mode != 2) {
                    // One undo step per stroke, saved on DOWN before the first dot is drawn.
                    saveStep();
                    canvas.drawPoint(x, y, brush);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode != 2) {
                    // Each MOVE joins the previous point to the new one, so fast moves leave no
                    // gaps between sampled points.
                    canvas.drawLine(lastX, lastY, x, y, brush);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Auto erase acts where the finger is lifted, so its point can be aimed first.
                if (mode == 2) {
                    floodErase((int) x, (int) y);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true on DOWN is what makes the view receive the MOVE and UP that follow.
        return true;
    }

    /**
     * Clears the 4-connected region around (x, y) whose colour is within threshold of the
     * colour there. Transparent pixels stop the spread.
     */
    private void floodErase(int x, int y) {
        int w = working.getWidth();
        int h = working.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        // Works on an int array of all pixels and writes it back once at the end.
        int[] pixels = new int[w * h];
        working.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[y * w + x];
        // Returning before saveStep means a tap on an already transparent area leaves no empty
        // undo step.
        if (Color.alpha(seed) == 0) {
            return;
        }
        saveStep();
        // Pixels are cleared as they are queued, so each one is queued once.
        int[] queue = new int[w * h];
        int head = 0;
        int tail = 0;
        queue[tail++] = y * w + x;
        // Cleared pixels become 0, transparent black. Neighbours are always compared with the seed
        // colour, not with each other, so the fill cannot creep along a gradual gradient.
        pixels[y * w + x] = 0;
        while (head < tail) {
            int i = queue[head++];
            // The column check keeps left and right steps in the same row. In a 100-wide picture,
            // index 199 (column 99) has no right neighbour, since 200 starts the next row.
            int px = i % w;
            if (px > 0) tail = spread(pixels, queue, tail, i - 1, seed);
            if (px < w - 1) tail = spread(pixels, queue, tail, i + 1, seed);
            if (i >= w) tail = spread(pixels, queue, tail, i - w, seed);
            if (i < pixels.length - w) tail = spread(pixels, queue, tail, i + w, seed);
        }
        working.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Clears and queues pixel j if it is not transparent and its colour is close to the seed. */
    private int spread(int[] pixels, int[] queue, int tail, int j, int seed) {
        int color = pixels[j];
        // A threshold of 0 takes only exact matches; 255 takes every non-transparent pixel
        // connected to the seed.
        if (Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= threshold) {
            pixels[j] = 0;
            queue[tail++] = j;
        }
        return tail;
    }
}
