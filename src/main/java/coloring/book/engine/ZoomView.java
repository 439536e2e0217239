package coloring.book.engine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Zooms and pans its child with two fingers; once dispatch is enabled, passes one-finger touches
 * on to the child, which gets them in its own coordinates through its scale and translation.
 */
public class ZoomView extends FrameLayout {
    private static final float MAX_ZOOM = 4f;

    public interface ZoomViewListener {
        void onZoomStarted(float zoom, float focusX, float focusY);

        void onZooming(float zoom, float focusX, float focusY);

        void onZoomEnded(float zoom, float focusX, float focusY);

        void onZoomChanged(float zoom);
    }

    private ZoomViewListener listener;
    private volatile boolean dispatchEnabled;
    private boolean passOn;
    private boolean zooming;
    private float zoom = 1f;
    private float panX;
    private float panY;
    private float startDistance;
    private float startZoom;
    // the point of the child under the fingers when the pinch began
    private float contentX;
    private float contentY;
    private ValueAnimator animator;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableDispatch() {
        dispatchEnabled = true;
    }

    public void setListener(ZoomViewListener listener) {
        this.listener = listener;
    }

    /** True while two fingers pinch. */
    public boolean isZooming() {
        return zooming;
    }

    /** Animates to the zoom, keeping the point x, y of this view where it is. */
    public void smoothZoomTo(float zoom, final float x, final float y) {
        // Stops an earlier animation, so only one drives the zoom.
        if (animator != null) {
            animator.cancel();
        }
        // Same zoom: no animation, set at once.
        if (zoom == this.zoom) {
            zoomAround(zoom, x, y);
            return;
        }
        animator = ValueAnimator.ofFloat(this.zoom, zoom);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomAround((Float) animation.getAnimatedValue(), x, y);
            }
        });
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Whether the child gets a gesture is decided at its first touch; enabling dispatch
            // midway takes effect from the next gesture.
            passOn = dispatchEnabled;
        }
        // Only the second finger going down starts a pinch; a third does not restart it.
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            zooming = true;
            // At least 1, so two fingers at one point do not divide by zero below.
            startDistance = Math.max(1f, distance(event));
            startZoom = zoom;
            contentX = (focusX(event) - panX) / zoom;
            contentY = (focusY(event) - panY) / zoom;
            if (listener != null) listener.onZoomStarted(zoom, focusX(event), focusY(event));
        } else if (zooming && action == MotionEvent.ACTION_MOVE) {
            // Zoom follows the finger distance against the pinch's start: fingers twice as far
            // apart double startZoom.
            setZoom(startZoom * distance(event) / startDistance, contentX, contentY, focusX(event), focusY(event));
            if (listener != null) listener.onZooming(zoom, focusX(event), focusY(event));
        } else if (zooming && (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            zooming = false;
            if (listener != null) listener.onZoomEnded(zoom, focusX(event), focusY(event));
        }
        if (passOn) {
            super.dispatchTouchEvent(event);
            // The child saw the pinch begin and let its gesture go; the rest of the gesture is the pinch's.
            passOn = !zooming;
        }
        // Consumes every gesture, so its later moves keep coming here.
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float focusX(MotionEvent event) {
        return event.getPointerCount() < 2 ? event.getX() : (event.getX(0) + event.getX(1)) / 2;
    }

    private static float focusY(MotionEvent event) {
        return event.getPointerCount() < 2 ? event.getY() : (event.getY(0) + event.getY(1)) / 2;
    }

    private void zoomAround(float zoom, float x, float y) {
        // The child point now under x, y, found with the zoom before the change.
        setZoom(zoom, (x - panX) / this.zoom, (y - panY) / this.zoom, x, y);
    }

    /** Scales the child so that its point contentX, contentY shows at focusX, focusY, as near as its edges allow. */
    private void setZoom(float zoom, float contentX, float contentY, float focusX, float focusY) {
        // Zoom stays within 1 to MAX_ZOOM. Pan stays between size times (1 - zoom) and 0, so the
        // child always covers the view: width 1000 at zoom 2 lets panX run from -1000 to 0.
        this.zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        panX = Math.min(0f, Math.max(getWidth() * (1f - this.zoom), focusX - contentX * this.zoom));
        panY = Math.min(0f, Math.max(getHeight() * (1f - this.zoom), focusY - contentY * this.zoom));
        View child = getChildAt(0);
        // Pivot at the child's corner, so a child point x shows at panX + zoom * x.
        child.setPivotX(0f);
        child.setPivotY(0f);
        child.setScaleX(this.zoom);
        child.setScaleY(this.zoom);
        child.setTranslationX(panX);
        child.setTranslationY(panY);
        if (listener != null) listener.onZoomChanged(this.zoom);
    }
}
