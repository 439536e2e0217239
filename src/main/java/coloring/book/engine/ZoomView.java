package coloring.book.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Zooms and pans its child. */
public class ZoomView extends FrameLayout {

    public interface ZoomViewListener {
        void onZoomStarted(float zoom, float focusX, float focusY);

        void onZooming(float zoom, float focusX, float focusY);

        void onZoomEnded(float zoom, float focusX, float focusY);

        void onZoomChanged(float zoom);
    }

    private ZoomViewListener listener;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableDispatch() {
    }

    public void setListener(ZoomViewListener listener) {
        this.listener = listener;
    }

    public void smoothZoomTo(float zoom, float x, float y) {
    }
}
