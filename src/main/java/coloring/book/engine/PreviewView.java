package coloring.book.engine;

import android.content.Context;
import android.view.View;

/** Shows a brush in a colour and gives its paints. */
public class PreviewView extends View {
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

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public MagicPaint getMagicPaint() {
        return new MagicPaint();
    }
}
