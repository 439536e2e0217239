package coloring.book.engine;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

/** Holds a brush and a colour and gives the paints that brush draws with. */
public class PreviewView extends View {
    private static final Paint.Cap[] CAPS = {Paint.Cap.ROUND, Paint.Cap.BUTT, Paint.Cap.SQUARE};
    /**
     * One row a brush (brush1 to brush17), five numbers a paint, drawn in turn: width, alpha, cap
     * (index in CAPS), blur radius and dash length (0 for none).
     */
    private static final int[][] BRUSHES = {
            {4, 255, 0, 0, 0},
            {10, 255, 0, 0, 0},
            {20, 255, 0, 0, 0},
            {8, 255, 1, 0, 0},
            {16, 255, 2, 0, 0},
            {12, 128, 0, 0, 0},
            {24, 80, 1, 0, 0},
            {12, 255, 0, 6, 0},
            {28, 160, 0, 14, 0},
            {6, 255, 1, 0, 12},
            {12, 255, 0, 0, 24},
            {8, 255, 0, 0, 1},
            {24, 100, 0, 10, 0, 6, 255, 0, 0, 0},
            {20, 90, 0, 0, 0, 8, 255, 0, 0, 0},
            {40, 50, 0, 0, 0},
            {2, 255, 0, 0, 0},
            {16, 255, 2, 0, 8, 4, 255, 0, 0, 0},
    };
    private int brush;
    private int color;
    private float strokeWidth;

    public PreviewView(Context context) {
        super(context);
    }

    public void setBrush(int brush) {
        this.brush = brush;
    }

    public int getBrush() {
        return brush;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The width of the brush's first paint; 0 keeps the brush's own widths. */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /** The paints of the brush in the colour. */
    public MagicPaint getMagicPaint() {
        // brush indexes BRUSHES, so 0 to 16.
        int[] b = BRUSHES[brush];
        // A set width scales every paint by width over the first paint's, e.g. 30 for brush 0
        // (width 4) gives 7.5; otherwise widths are in dp.
        float scale = strokeWidth > 0 ? strokeWidth / b[0] : getResources().getDisplayMetrics().density;
        MagicPaint magicPaint = new MagicPaint();
        magicPaint.color = color;
        // Five numbers a paint: a ten-number row gives two paints, the first drawn under the
        // second.
        for (int i = 0; i < b.length; i += 5) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(color);
            // Alpha after colour, as setColor sets the colour's own alpha.
            paint.setAlpha(b[i + 1]);
            paint.setStrokeWidth(b[i] * scale);
            paint.setStrokeCap(CAPS[b[i + 2]]);
            if (b[i + 3] > 0) {
                paint.setMaskFilter(new BlurMaskFilter(b[i + 3] * scale, BlurMaskFilter.Blur.NORMAL));
            }
            if (b[i + 4] > 0) {
                // The gap adds the width, which round and square caps take back by half a width at
                // each end, so with those caps the gap seen is about the dash length; a dash of 1
                // with round caps draws dots.
                paint.setPathEffect(new DashPathEffect(new float[]{b[i + 4] * scale, (b[i + 4] + b[i]) * scale}, 0));
            }
            magicPaint.magicPaint.add(paint);
        }
        return magicPaint;
    }
}
