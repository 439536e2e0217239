package coloring.book.engine.sticker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/** Shows the stickers over the picture. */
public class ImageViewDrawableOverlay extends ImageViewTouch2 {
    private final List<DrawableHighlightView> highlights = new ArrayList<DrawableHighlightView>();
    private DrawableHighlightView selected;

    public ImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHighlightView(DrawableHighlightView hv) {
        highlights.add(hv);
    }

    public void removeHightlightView(DrawableHighlightView hv) {
        highlights.remove(hv);
    }

    public void setSelectedHighlightView(DrawableHighlightView hv) {
        selected = hv;
    }

    public int getHighlightCount() {
        return highlights.size();
    }

    public DrawableHighlightView getHighlightViewAt(int index) {
        return highlights.get(index);
    }
}
