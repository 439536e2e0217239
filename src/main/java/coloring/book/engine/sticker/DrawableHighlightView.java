package coloring.book.engine.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.aviary.android.feather.library.graphics.drawable.FeatherDrawable;

/** A sticker on the overlay, with its place, size and turn. */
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

    public String stickerName;
    public Matrix mRotateMatrix = new Matrix();
    private FeatherDrawable content;
    private RectF cropRect = new RectF();
    private float rotation;
    private int alpha = 255;
    private OnDeleteClickListener onDeleteClickListener;
    private OnFlipClickListener onFlipClickListener;
    private OnApplyClickListener onApplyClickListener;

    public DrawableHighlightView(View parent, int styleId, FeatherDrawable content, boolean unused) {
        this.content = content;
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

    public void setup(Context context, Matrix imageMatrix, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
        if (cropRect != null) {
            this.cropRect = new RectF(cropRect);
        }
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public void setScaleEnabled(boolean enabled) {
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
    }

    public void dispose() {
        content = null;
    }
}
