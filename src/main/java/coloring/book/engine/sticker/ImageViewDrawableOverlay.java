package coloring.book.engine.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stickers over the picture. While touch is enabled, a touch on a sticker selects it
 * and drags it, the selected one's handles scale and turn it or call their listeners; a touch
 * beside every sticker, like any touch while touch is off, passes through to the picture.
 */
public class ImageViewDrawableOverlay extends ImageViewTouch2 {
    private final List<DrawableHighlightView> highlights = new ArrayList<DrawableHighlightView>();
    private DrawableHighlightView selected;
    private DrawableHighlightView motionView;
    private int motionHit = DrawableHighlightView.NONE;
    private float lastX, lastY;

    public ImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // invalidated by posting: the savers call these from a worker thread
    public void addHighlightView(DrawableHighlightView hv) {
        highlights.add(hv);
        postInvalidate();
    }

    public void removeHightlightView(DrawableHighlightView hv) {
        highlights.remove(hv);
        // Cleared so that neither onDraw nor the next DOWN uses a removed sticker.
        if (selected == hv) {
            selected = null;
        }
        postInvalidate();
    }

    public void setSelectedHighlightView(DrawableHighlightView hv) {
        selected = hv;
        postInvalidate();
    }

    public int getHighlightCount() {
        return highlights.size();
    }

    public DrawableHighlightView getHighlightViewAt(int index) {
        return highlights.get(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stickers are drawn in list order, so a later one covers an earlier one. The DOWN search
        // runs backwards to match.
        for (DrawableHighlightView hv : highlights) {
            hv.draw(canvas, hv == selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the whole gesture to the parent. Android sends no later events of
        // it here.
        if (!touchEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionView = null;
                // The selected sticker is tested first, handles included, so its handles win over
                // any sticker drawn above it.
                motionHit = selected == null ? DrawableHighlightView.NONE : selected.getHit(x, y, true);
                if (motionHit != DrawableHighlightView.NONE) {
                    motionView = selected;
                } else {
                    // the topmost sticker under the touch
                    for (int i = highlights.size() - 1; i >= 0 && motionView == null; i--) {
                        // Only a MOVE hit picks an unselected sticker. A touch on it selects it
                        // before the drag starts.
                        if (highlights.get(i).getHit(x, y, false) == DrawableHighlightView.MOVE) {
                            motionView = highlights.get(i);
                            motionHit = DrawableHighlightView.MOVE;
                            setSelectedHighlightView(motionView);
                        }
                    }
                }
                if (motionView == null) {
                    // A touch beside every sticker refuses the DOWN, so the rest of the gesture
                    // goes to the parent.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Hits other than MOVE and GROW do nothing while the finger moves. They only act
                // on release.
                if (motionHit == DrawableHighlightView.MOVE) {
                    motionView.moveBy(x - lastX, y - lastY);
                    invalidate();
                } else if (motionHit == DrawableHighlightView.GROW) {
                    // Scaling and turning get both the previous and the current point, not just
                    // the difference.
                    motionView.growBy(lastX, lastY, x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // a handle runs its listener when the touch ends on it
                if (motionView != null && motionHit >= DrawableHighlightView.DELETE && motionView.getHit(x, y, true) == motionHit) {
                    motionView.onHandleClick(motionHit);
                }
                motionView = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                motionView = null;
                break;
        }
        // Kept for every event, DOWN included, so each MOVE measures from the event before it.
        lastX = x;
        lastY = y;
        return true;
    }
}
