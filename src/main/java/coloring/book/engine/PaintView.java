package coloring.book.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The colouring canvas: the paint under the outline's lines. A tap fills the region under it
 * (mode 0), a drag draws a stroke with the brush's paints (mode 1); each fill or stroke is kept as
 * a PaintPoint for undo and redo.
 */
public class PaintView extends View {

    public interface LifecycleListener {
        void onPreparedToLoad();
    }

    public interface OnPaintReady {
        void paintReady();
    }

    private ZoomView zoomView;
    private LifecycleListener lifecycleListener;
    private OnPaintReady onPaintReady;
    private MagicPaint magicPaint = new MagicPaint();
    private int paintColor;
    private boolean glitter;
    private int brushNumber;
    private int mode;
    private boolean prepared;
    private boolean ready;

    private int width;
    private int height;
    // where the outline lies in the view: its top left corner and its scale
    private float left;
    private float top;
    private float scale = 1f;
    /** The paint, one colour a pixel; replaced, never changed in place, so a saver can read it from any thread. */
    private volatile int[] pixels;
    private Bitmap paintBitmap;
    private Bitmap lines;
    /** Nonzero where the outline is light: the area fills may cover. */
    private byte[] mask;
    /** The region of each pixel (0 on lines and outside the outline), and each region's size. */
    private int[] regions;
    private int[] regionSizes;

    private final List<PaintPoint> history = new ArrayList<PaintPoint>();
    private int current;
    private long operation;
    private MagicPathes stroke;
    private SerializablePath path;
    private PaintPoint strokeStart;
    private float lastX;
    private float lastY;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One paint, so that a stroke started before setMagicPaint still has a width to read.
        magicPaint.magicPaint.add(new Paint());
    }

    public void setZoomView(ZoomView zoomView) {
        this.zoomView = zoomView;
    }

    public void setLifecycleListener(LifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    public void setOnPaintReady(OnPaintReady onPaintReady) {
        this.onPaintReady = onPaintReady;
    }

    /** Nothing hands a state over here: the paint screen keeps its orientation. */
    public void setState(Object state) {
    }

    /** The colour of the next fill, plain or glitter, and of the brush's paints. */
    public void setPaintColor(int color, boolean glitter) {
        this.paintColor = color;
        this.glitter = glitter;
        magicPaint.color = color;
        for (Paint paint : magicPaint.magicPaint) {
            // setColor also sets alpha, so each paint's own alpha is put back.
            int alpha = paint.getAlpha();
            paint.setColor(color);
            paint.setAlpha(alpha);
        }
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setMagicPaint(MagicPaint magicPaint) {
        this.magicPaint = magicPaint;
    }

    public MagicPaint getLastPaint() {
        return magicPaint;
    }

    public void setBrushNumber(int brushNumber) {
        this.brushNumber = brushNumber;
    }

    public int getBrushNumber() {
        return brushNumber;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first nonzero size signals; loading reads getWidth and getHeight, so it has to
        // wait for them.
        if (!prepared && w > 0 && h > 0) {
            prepared = true;
            if (lifecycleListener != null) lifecycleListener.onPreparedToLoad();
        }
    }

    /**
     * Fits the outline into the view keeping its aspect; its dark pixels become the lines drawn
     * over the paint, its light ones the area to fill. A null outline gives a blank white page.
     * Runs on a worker thread and sends 2 (3 for the blank page) to the handler when ready.
     */
    public void loadFromBitmap(Bitmap bitmap, Handler handler) {
        int w = getWidth();
        int h = getHeight();
        int[] outline = new int[w * h];
        byte[] fillable = new byte[w * h];
        float s = 1f;
        int x0 = 0;
        int y0 = 0;
        if (bitmap != null) {
            // Fits and centres: a 540x540 outline in a 1080x1920 view gives s 2, a 1080x1080
            // picture at x0 0, y0 420.
            s = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            int bw = Math.max(1, Math.round(bitmap.getWidth() * s));
            int bh = Math.max(1, Math.round(bitmap.getHeight() * s));
            x0 = (w - bw) / 2;
            y0 = (h - bh) / 2;
            int[] scaled = new int[bw * bh];
            Bitmap.createScaledBitmap(bitmap, bw, bh, true).getPixels(scaled, 0, bw, 0, 0, bw, bh);
            for (int y = 0; y < bh; y++) {
                for (int x = 0; x < bw; x++) {
                    int c = scaled[y * bw + x];
                    // Lightness by the 299/587/114 luma weights, then blended over white by alpha:
                    // transparent counts as white, half-transparent black gives 127.
                    int light = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                    light = 255 - Color.alpha(c) * (255 - light) / 255;
                    int i = (y0 + y) * w + x0 + x;
                    // Lines are black with darkness as alpha, so they lie over the paint without
                    // hiding it where the outline is light; lightness 128 and up is fillable.
                    outline[i] = (255 - light) << 24;
                    fillable[i] = (byte) (light >= 128 ? 1 : 0);
                }
            }
        } else {
            // No outline: no lines, and the whole view is one region.
            Arrays.fill(fillable, (byte) 1);
        }
        // Each region gets a number: a fill with the number as its colour marks it.
        int[] labels = new int[w * h];
        // Labels on a copy, keeping fillable as it is for the mask.
        byte[] unlabelled = fillable.clone();
        int[] marks = new int[w * h];
        int count = 0;
        for (int i = 0; i < unlabelled.length; i++) {
            if (unlabelled[i] != 0) {
                // Numbers start at 1, leaving 0 for lines and the margin.
                FloodFill.fillRaw(getContext(), i % w, i / w, w, h, unlabelled, labels, marks, ++count, false);
            }
        }
        int[] sizes = new int[count + 1];
        // sizes[0] counts the unlabelled pixels; nothingLeftToFill starts at 1.
        for (int label : labels) sizes[label]++;

        int[] white = new int[w * h];
        Arrays.fill(white, Color.WHITE);
        Bitmap linesBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        linesBitmap.setPixels(outline, 0, w, 0, 0, w, h);
        Bitmap paint = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        paint.setPixels(white, 0, w, 0, 0, w, h);
        // All is swapped in together, pixels last: a thread that reads the volatile pixels as
        // non-null also sees the fields set before it.
        synchronized (this) {
            width = w;
            height = h;
            left = x0;
            top = y0;
            scale = s;
            mask = fillable;
            regions = labels;
            regionSizes = sizes;
            lines = linesBitmap;
            paintBitmap = paint;
            // A new picture drops the old undo history.
            history.clear();
            current = 0;
            pixels = white;
        }
        postInvalidate();
        handler.sendEmptyMessage(bitmap == null ? 3 : 2);
    }

    /** Replays saved fills, given in outline pixels, so that they can be undone like new ones. */
    public synchronized void loadPts(Context context, List<PaintPoint> points) {
        if (pixels == null) return;
        int[] picture = pixels;
        for (PaintPoint p : points) {
            // Outline pixel centre to view pixel: left 10, scale 2, x 3 gives 17; saveToFile maps
            // it back to 3.
            p.x = (int) (left + (p.x + 0.5f) * scale);
            p.y = (int) (top + (p.y + 0.5f) * scale);
            // Each fill builds on the last one's picture; points off the fillable area are
            // dropped.
            int[] after = fill(picture, p);
            if (after != null) {
                add(p, after);
                picture = after;
            }
        }
    }

    /** Shows what was added to the picture. */
    public void finishAddMagicPathes() {
        postInvalidate();
    }

    /** Takes back the last fill or stroke. */
    public synchronized void undo(Context context) {
        if (current == 0) return;
        // A clone, as pixels is never changed in place.
        int[] picture = pixels.clone();
        history.get(--current).result.apply(picture, true);
        show(picture);
    }

    /** Puts back the fill or stroke undo took back last. */
    public synchronized void redo(Context context) {
        if (current == history.size()) return;
        int[] picture = pixels.clone();
        history.get(current++).result.apply(picture, false);
        show(picture);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pixels == null) return true;
        if (zoomView != null && zoomView.isZooming() || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // a pinch paints nothing: the stroke it began with goes
            stroke = null;
            invalidate();
            return true;
        }
        float[] point = {event.getX(), event.getY()};
        // Touches come in view coordinates; the inverse of fit gives picture pixels.
        Matrix toPicture = new Matrix();
        fit().invert(toPicture);
        toPicture.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Strokes start only in mode 1; in mode 0 a tap fills on ACTION_UP.
                if (mode == 1) {
                    stroke = new MagicPathes(++operation);
                    stroke.paint = magicPaint.createMagicPaintCopy();
                    stroke.brushNumber = brushNumber;
                    stroke.color = paintColor;
                    path = new SerializablePath();
                    path.moveTo(x, y);
                    stroke.pathes.add(path);
                    // A 5-pixel paint gives radius 3 (2.5 rounds up).
                    int radius = Math.max(1, Math.round(magicPaint.magicPaint.get(0).getStrokeWidth() / 2));
                    strokeStart = new PaintPoint((int) x, (int) y, new PaintResult(), radius, stroke.currentOp, paintColor, false);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    // Each touch point becomes a control point and the curve runs to the midpoint,
                    // smoothing the stroke; ACTION_UP draws the last stretch straight.
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (stroke != null) {
                    path.lineTo(x, y);
                    endStroke();
                } else if (mode == 0) {
                    // A fill happens on lift, only when no stroke began.
                    userFill((int) x, (int) y);
                }
                break;
        }
        return true;
    }

    private synchronized void endStroke() {
        // The stroke goes into the bitmap, and its pixels are then compared with pixels to record
        // what it changed.
        drawStroke(new Canvas(paintBitmap), stroke);
        stroke = null;
        int[] after = new int[width * height];
        paintBitmap.getPixels(after, 0, width, 0, 0, width, height);
        strokeStart.result.record(pixels, after);
        add(strokeStart, after);
    }

    private synchronized void userFill(int x, int y) {
        PaintPoint p = new PaintPoint(x, y, new PaintResult(), 0, ++operation, paintColor, glitter);
        int[] after = fill(pixels, p);
        if (after == null) return;
        add(p, after);
        // paintReady is sent once, at the first fill that leaves nothing to fill.
        if (!ready && onPaintReady != null && nothingLeftToFill()) {
            ready = true;
            onPaintReady.paintReady();
        }
    }

    /** Fills the region under p in its colour on a copy of the picture; null off the fillable area. */
    private int[] fill(int[] picture, PaintPoint p) {
        // Taps off the view, on a line or in the margin fill nothing and add no history.
        if (p.x < 0 || p.y < 0 || p.x >= width || p.y >= height || mask[p.y * width + p.x] == 0) return null;
        int[] after = picture.clone();
        // The mask goes as a copy, so it stays as loaded for later fills.
        FloodFill.fillRaw(getContext(), p.x, p.y, width, height, mask.clone(), after, new int[after.length], p.color, p.glitter);
        p.result.record(picture, after);
        return after;
    }

    /** Keeps the operation after the ones in force, dropping those undone, and shows its picture. */
    private void add(PaintPoint p, int[] after) {
        // A new operation drops the ones undone, so redo cannot bring them back.
        history.subList(current, history.size()).clear();
        history.add(p);
        current++;
        show(after);
    }

    private void show(int[] picture) {
        pixels = picture;
        paintBitmap.setPixels(picture, 0, width, 0, 0, width, height);
        postInvalidate();
    }

    /** True when the fills in force cover every region bigger than a few pixels. */
    private boolean nothingLeftToFill() {
        // Only fills in force count, and a region counts as filled by its tapped pixel; strokes
        // never fill a region here.
        boolean[] filled = new boolean[regionSizes.length];
        for (int i = 0; i < current; i++) {
            PaintPoint p = history.get(i);
            if (p.radiusStroke == 0) filled[regions[p.y * width + p.x]] = true;
        }
        for (int r = 1; r < regionSizes.length; r++) {
            // Regions of at most a thousandth of the picture need no fill: 1080x1920 lets up to
            // 2073 pixels go.
            if (!filled[r] && regionSizes[r] > width * height / 1000) return false;
        }
        return true;
    }

    private static void drawStroke(Canvas canvas, MagicPathes stroke) {
        for (Paint paint : stroke.paint.magicPaint) {
            for (SerializablePath path : stroke.pathes) {
                canvas.drawPath(path, paint);
            }
        }
    }

    /** Maps the picture, kept at the size the view had when it loaded, into the view as it is now. */
    private Matrix fit() {
        // Scales to fit and centres, as the view may have changed size since loading.
        float f = Math.min((float) getWidth() / width, (float) getHeight() / height);
        Matrix matrix = new Matrix();
        matrix.setScale(f, f);
        matrix.postTranslate((getWidth() - width * f) / 2, (getHeight() - height * f) / 2);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paintBitmap == null) return;
        canvas.concat(fit());
        canvas.drawBitmap(paintBitmap, 0, 0, null);
        if (stroke != null) drawStroke(canvas, stroke);
        // Lines last, over the paint and any stroke in progress.
        canvas.drawBitmap(lines, 0, 0, null);
    }

    /** Writes the picture with its lines as a PNG; nothing before the outline is loaded. */
    public void saveToFile(File image) {
        // Read once: pixels can be replaced meanwhile.
        int[] picture = pixels;
        if (picture == null) return;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(picture, 0, width, 0, 0, width, height);
        // The lines are drawn onto a copy, so the saved image shows them as on screen.
        new Canvas(bitmap).drawBitmap(lines, 0, 0, null);
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the picture and, to pts, one line "x;y;radius;color;glitter" a fill in force, x and y
     * in outline pixels and radius 0. Strokes stay in the picture only: pathes (null from the
     * paint screen) is not written.
     */
    public synchronized void saveToFile(File image, File pts, File pathes) {
        if (pixels == null) return;
        saveToFile(image);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < current; i++) {
            PaintPoint p = history.get(i);
            if (p.radiusStroke == 0) {
                // View pixels back to outline pixels, the inverse of loadPts.
                text.append((int) ((p.x - left) / scale)).append(';').append((int) ((p.y - top) / scale)).append(";0;")
                        .append(p.color).append(';').append(p.glitter).append('\n');
            }
        }
        try (FileOutputStream out = new FileOutputStream(pts)) {
            out.write(text.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
