package coloring.book.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.util.List;

/** The colouring canvas. */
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

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public void setState(Object state) {
    }

    public void setPaintColor(int color, boolean glitter) {
        this.paintColor = color;
        this.glitter = glitter;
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

    public void undo(Context context) {
    }

    public void redo(Context context) {
    }

    public void loadFromBitmap(Bitmap bitmap, Handler handler) {
        handler.sendEmptyMessage(bitmap == null ? 3 : 2);
    }

    public void loadPts(Context context, List<PaintPoint> points) {
    }

    public void finishAddMagicPathes() {
    }

    public void saveToFile(File image) {
    }

    public void saveToFile(File image, File pts, File pathes) {
    }
}
