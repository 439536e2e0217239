package coloring.book.engine.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.aviary.android.feather.library.graphics.drawable.FeatherDrawable;

/**
 * A sticker on the overlay, with its place, size and turn. The crop rectangle is the unturned
 * place of the drawable in image space; mRotateMatrix turns it about its centre by the rotation.
 * While selected it shows a frame and four handles: delete (top left), apply (top right),
 * flip (bottom left) and grow, which scales and turns (bottom right).
 */
public class DrawableHighlightView {

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    public interface OnFlipClickListener {
        void onFlipClick();
    }

    public interface OnApplyClickListener {
        void onApplyClick();
    }

    // what a touch hits; DELETE, APPLY and FLIP are the handles with listeners
    static final int NONE = 0;
    /**
     * MOVE is the sticker's body.
     */
    static final int MOVE = 1;
    static final int GROW = 2;
    static final int DELETE = 3;
    static final int APPLY = 4;
    static final int FLIP = 5;

    // the handles and their colours in corner order: top left, top right, bottom right, bottom left
    private static final int[] HANDLES = {DELETE, APPLY, GROW, FLIP};
    private static final int[] HANDLE_COLORS = {0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF1E88E5};

    public String stickerName;
    public Matrix mRotateMatrix = new Matrix();
    private FeatherDrawable content;
    private Matrix imageMatrix = new Matrix();
    private RectF cropRect = new RectF();
    private float rotation;
    private int alpha = 255;
    private boolean scaleEnabled = true;
    private final float handleRadius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDeleteClickListener onDeleteClickListener;
    private OnFlipClickListener onFlipClickListener;
    private OnApplyClickListener onApplyClickListener;

    public DrawableHighlightView(View parent, int styleId, FeatherDrawable content, boolean unused) {
        // Handles are 12 dp in radius; a touch within 1.5 times that hits one.
        handleRadius = 12 * parent.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(0xFF333333);
        changeContent(content);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        onDeleteClickListener = listener;
    }

    public void setOnFlipClickListener(OnFlipClickListener listener) {
        onFlipClickListener = listener;
    }

    public void setOnApplyClickListener(OnApplyClickListener listener) {
        onApplyClickListener = listener;
    }

    /** Places the sticker at cropRect (image space) under the image matrix, unturned. */
    public void setup(Context context, Matrix imageMatrix, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
        // Copies the matrix and the rectangle, so later changes to the caller's do not move the
        // sticker. A null cropRect keeps the current place.
        this.imageMatrix = new Matrix(imageMatrix);
        if (cropRect != null) {
            this.cropRect = new RectF(cropRect);
        }
        rotation = 0;
        mRotateMatrix = new Matrix();
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public RectF getCropRectF() {
        return cropRect;
    }

    public Matrix getRotationMatrix() {
        return mRotateMatrix;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void changeContent(FeatherDrawable content) {
        this.content = content;
        // Bounds at the intrinsic size: draw scales that size to the crop rectangle.
        content.setBounds(0, 0, content.getIntrinsicWidth(), content.getIntrinsicHeight());
    }

    public void dispose() {
        content = null;
    }

    /** Image space to view space, turn included. */
    private Matrix getViewMatrix() {
        // Rotation first, in image space about the crop centre, then the image matrix.
        Matrix m = new Matrix(mRotateMatrix);
        m.postConcat(imageMatrix);
        return m;
    }

    /** The corners in view space: top left, top right, bottom right, bottom left. */
    private float[] getCorners() {
        float[] pts = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        getViewMatrix().mapPoints(pts);
        return pts;
    }

    void draw(Canvas canvas, boolean selected) {
        if (content == null) {
            return;
        }
        canvas.save();
        canvas.concat(getViewMatrix());
        // Drawn in image space: moved to the crop corner and scaled from intrinsic size to crop
        // size, e.g. a 100-wide drawable in a 50-wide rectangle at 0.5.
        canvas.translate(cropRect.left, cropRect.top);
        canvas.scale(cropRect.width() / content.getIntrinsicWidth(), cropRect.height() / content.getIntrinsicHeight());
        content.setAlpha(alpha);
        content.draw(canvas);
        canvas.restore();
        if (selected) {
            float[] c = getCorners();
            // Joins corner i to the next, the last back to the first.
            for (int i = 0; i < 4; i++) {
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[(2 * i + 2) % 8], c[(2 * i + 3) % 8], framePaint);
            }
            for (int i = 0; i < 4; i++) {
                handlePaint.setColor(HANDLE_COLORS[i]);
                canvas.drawCircle(c[2 * i], c[2 * i + 1], handleRadius, handlePaint);
            }
        }
    }

    /** What a touch at x, y (view space) hits: a handle (only while selected), the sticker, or NONE. */
    int getHit(float x, float y, boolean selected) {
        // Handles are tested before the body, so a handle over the sticker wins; corners are tried
        // in order and the first match is taken.
        if (selected) {
            float[] c = getCorners();
            for (int i = 0; i < 4; i++) {
                if (Math.hypot(x - c[2 * i], y - c[2 * i + 1]) <= handleRadius * 1.5f) {
                    return HANDLES[i];
                }
            }
        }
        // Undoes the rotation and the image matrix, so the test is against the unturned rectangle.
        Matrix inverse = new Matrix();
        getViewMatrix().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return cropRect.contains(p[0], p[1]) ? MOVE : NONE;
    }

    /** Moves the sticker by dx, dy in view space. */
    void moveBy(float dx, float dy) {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        float[] d = {dx, dy};
        // mapVectors leaves out translation: a drag is a distance, not a place.
        inverse.mapVectors(d);
        cropRect.offset(d[0], d[1]);
        // The turn is rebuilt about the new centre, so the sticker keeps its angle as it moves.
        mRotateMatrix.setRotate(rotation, cropRect.centerX(), cropRect.centerY());
    }

    /** Scales and turns about the centre as the grow handle goes from x0, y0 to x1, y1 (view space). */
    void growBy(float x0, float y0, float x1, float y1) {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        float[] p = {x0, y0, x1, y1};
        inverse.mapPoints(p);
        float cx = cropRect.centerX();
        float cy = cropRect.centerY();
        double from = Math.hypot(p[0] - cx, p[1] - cy);
        double to = Math.hypot(p[2] - cx, p[3] - cy);
        // Scale is the ratio of the handle's distances from the centre; a zero start distance
        // would divide by zero.
        if (scaleEnabled && from > 0) {
            float scale = (float) (to / from);
            // Scaling stops when the shorter side would drop below handleRadius; the turn below
            // still applies.
            if (Math.min(cropRect.width(), cropRect.height()) * scale >= handleRadius) {
                Matrix m = new Matrix();
                m.setScale(scale, scale, cx, cy);
                m.mapRect(cropRect);
            }
        }
        // The turn is the change in the handle's angle around the centre: from straight right to
        // straight down adds 90 degrees.
        rotation += (float) Math.toDegrees(Math.atan2(p[3] - cy, p[2] - cx) - Math.atan2(p[1] - cy, p[0] - cx));
        // Scaling was about the centre, so cx, cy is still the centre.
        mRotateMatrix.setRotate(rotation, cx, cy);
    }

    /** Runs the listener of a delete, apply or flip handle. */
    void onHandleClick(int hit) {
        // GROW, MOVE and NONE do nothing here.
        if (hit == DELETE && onDeleteClickListener != null) {
            onDeleteClickListener.onDeleteClick();
        } else if (hit == APPLY && onApplyClickListener != null) {
            onApplyClickListener.onApplyClick();
        } else if (hit == FLIP && onFlipClickListener != null) {
            onFlipClickListener.onFlipClick();
        }
    }
}
