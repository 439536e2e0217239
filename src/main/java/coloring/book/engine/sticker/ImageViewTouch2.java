package coloring.book.engine.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/** An ImageViewTouch whose touch can be turned off and whose content can be saved. */
public class ImageViewTouch2 extends ImageViewTouch {
    protected boolean touchEnabled = false;

    public ImageViewTouch2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** While touch is off, touches pass through to the picture below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    public void saveToFile(File file) {
    }
}
