package coloring.book.engine.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/** An ImageViewTouch whose touch can be turned off and whose content can be saved. */
public class ImageViewTouch2 extends ImageViewTouch {
    /**
     * Off until setTouchEnabled(true). Subclasses check it before handling touch.
     */
    protected boolean touchEnabled = false;

    public ImageViewTouch2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Draws this view's content onto the PNG already in the file, the view's area stretched over
     * the picture, and writes it back; without a picture there it leaves the file alone.
     */
    public void saveToFile(File file) {
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        // A zero view size would give an infinite scale below.
        if (picture == null || getWidth() == 0 || getHeight() == 0) {
            Log.w("ImageViewTouch2", "no picture to draw on: " + file);
            return;
        }
        // A decoded bitmap can be immutable, and a Canvas needs a mutable one, hence the ARGB_8888
        // copy.
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // A 540x960 view over a 1080x1920 picture gives a scale of 2 on both axes. Unequal ratios
        // stretch the drawing.
        canvas.scale((float) result.getWidth() / getWidth(), (float) result.getHeight() / getHeight());
        // onDraw is overridable, so a subclass's drawing, such as the overlay's stickers, lands on
        // the picture too.
        onDraw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Write errors are printed, not passed on.
            e.printStackTrace();
        }
    }
}
