package coloring.book.engine.sticker;

import android.content.Context;
import android.util.AttributeSet;

import java.io.File;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/** An ImageViewTouch whose touch can be turned off and whose content can be saved. */
public class ImageViewTouch2 extends ImageViewTouch {
    protected boolean touchEnabled = true;

    public ImageViewTouch2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void saveToFile(File file) {
    }
}
