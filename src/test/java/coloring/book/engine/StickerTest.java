/*
 * Tests stickers on the paint screen by sending real touch events and then locating each sticker
 * in rendered pixels by its colour. openPicture starts the app once and opens the first picture
 * into the "paint" fragment, and tapSticker adds a sticker from that fragment's panel. drag sends
 * a touch sequence through the activity window, and shot together with box finds the centre and
 * width of the sticker's fully opaque pixels. The app field keeps the one activity across
 * openPicture calls, so a second call reopens the same picture after the back press saves it.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import coloring.book.engine.activities.AllInOneActivity;
import coloring.book.engine.activities.PaintActivity;
import coloring.book.engine.sticker.ImageViewDrawableOverlay;

import com.girls.photo.editor.fairytale.coloring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Stickers: placed from the panel, moved, scaled and turned, deleted, applied, saved and restored. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    /**
     * The colours have no alpha, and box adds full alpha, so only fully opaque pixels match and
     * blended edges do not.
     */
    private static final int PINK = 0xE91E63; // sticker1.png, a disc
    private static final int BLUE = 0x3F51B5; // sticker2.png, a 72 px square in 96
    /**
     * This stays null until the first openPicture call, which starts the app and keeps it for the
     * rest of the test.
     */
    private AllInOneActivity app;

    @Test
    public void stickerIsPlacedMovedSavedIntoThePreviewAndRestored() throws Exception {
        PaintActivity paint = openPicture();
        ImageViewDrawableOverlay overlay = tapSticker(paint, 0);
        // A new sticker is placed centred on the overlay. Integer division rounds down, so a width
        // of 481 gives 240.
        int cx = overlay.getWidth() / 2, cy = overlay.getHeight() / 2;
        float[] box = box(shot(overlay), PINK);
        assertEquals(cx, box[0], 2);
        assertEquals(cy, box[1], 2);
        // 48 is half of the 96 px sticker box, so this point is the box's top left corner.
        assertEquals(0xFFE53935, shot(overlay).getPixel(cx - 48, cy - 48)); // the delete handle: selected
        // This moves the finger by -40, +50, and the disc's centre should move by the same amount.
        drag(overlay, cx, cy, cx - 40, cy + 50);
        box = box(shot(overlay), PINK);
        assertEquals(cx - 40, box[0], 2);
        assertEquals(cy + 50, box[1], 2);

        // Backing out closes the paint fragment, which writes the preview that is checked next.
        app.onBackPressed();
        AppRun.waitUntil(() -> app.getSupportFragmentManager().findFragmentByTag("paint") == null);
        File preview = new File(app.getFilesDir(), "dcim/" + app.getString(R.string.photoFolder) + "/.preview" + paint.asset);
        Bitmap png = BitmapFactory.decodeFile(preview.getPath());
        assertNotNull("no preview PNG", png);
        box = box(png, PINK);
        // Positions scale from overlay size to PNG size. For example, with a 480 px wide overlay
        // and a 960 px PNG, an x of 200 maps to 400.
        assertEquals((cx - 40f) * png.getWidth() / overlay.getWidth(), box[0], 2);
        assertEquals((cy + 50f) * png.getHeight() / overlay.getHeight(), box[1], 2);

        PaintActivity again = openPicture();
        assertEquals(paint.asset, again.asset);
        ImageViewDrawableOverlay restored = (ImageViewDrawableOverlay) again.mImageView;
        // Stickers are restored after the fragment opens, so the test waits for the one highlight
        // before taking a shot.
        AppRun.waitUntil(() -> restored.getHighlightCount() == 1);
        AppRun.idle();
        box = box(shot(restored), PINK);
        assertEquals(cx - 40, box[0], 2);
        assertEquals(cy + 50, box[1], 2);
    }

    @Test
    public void handlesScaleAndTurnDeleteAndApplyAndTheTurnIsRestored() throws Exception {
        PaintActivity paint = openPicture();
        ImageViewDrawableOverlay overlay = tapSticker(paint, 1);
        // The division is done on ints before the result becomes a float, so the centre is rounded
        // down just as in the first test.
        float cx = overlay.getWidth() / 2, cy = overlay.getHeight() / 2;
        // the grow handle, from the bottom right corner to 45 degrees on and 1.25 times as far out
        drag(overlay, cx + 48, cy + 48, cx, cy + 84.85f);
        // The bottom right handle sits 67.88 px out (48√2) at 45 degrees. Moving it to (0, 84.85)
        // puts it 1.25 times as far out, at 90 degrees. That grows the 72 px square to 90 px and
        // turns it by 45 degrees, so it spans 90√2 ≈ 127.3 px.
        float[] box = box(shot(overlay), BLUE);
        assertEquals(cx, box[0], 2);
        assertEquals(90 * Math.sqrt(2), box[2], 4); // a 90 px square turned by 45 degrees, tips blended
        // Adding the pink disc makes it the selected sticker, so its delete handle is the one
        // drawn at the corner.
        tapSticker(paint, 0);
        drag(overlay, cx - 48, cy - 48, cx - 48, cy - 48); // the pink disc's delete handle
        // A single highlight left means the disc was removed and the square kept.
        assertEquals(1, overlay.getHighlightCount());
        drag(overlay, cx + 20, cy, cx + 20, cy); // a tap selects the square again
        drag(overlay, cx + 84.85f, cy, cx + 84.85f, cy); // its apply handle, turned to the right
        // After apply, the pixel where the handle sat no longer has that colour, which shows the
        // handle is no longer drawn.
        assertNotEquals(0xFF43A047, shot(overlay).getPixel((int) cx + 85, (int) cy));
        drag(overlay, cx, cy, cx, cy + 30); // touches pass through to the picture now
        // A tolerance of 0 proves that the drag left the applied square exactly where it was.
        assertEquals(box[1], box(shot(overlay), BLUE)[1], 0);

        app.onBackPressed();
        AppRun.waitUntil(() -> app.getSupportFragmentManager().findFragmentByTag("paint") == null);
        PaintActivity again = openPicture();
        assertEquals(paint.asset, again.asset);
        ImageViewDrawableOverlay restored = (ImageViewDrawableOverlay) again.mImageView;
        AppRun.waitUntil(() -> restored.getHighlightCount() == 1);
        AppRun.idle();
        box = box(shot(restored), BLUE);
        assertEquals(cx, box[0], 2);
        // The restored square spans the same turned width, so the 45 degree turn was saved and
        // read back.
        assertEquals(90 * Math.sqrt(2), box[2], 4);
    }

    private PaintActivity openPicture() throws Exception {
        // Only the first call starts the app and taps play. Later calls reuse the activity, which
        // is back on the picture list.
        if (app == null) {
            app = AppRun.start();
            app.findViewById(R.id.btnPlay).performClick();
        }
        // The pager fills in after layout, so the test waits until it has at least one picture to
        // tap.
        AppRun.waitUntil(() -> app.findViewById(R.id.picturesPager) != null
                && ((RecyclerView) app.findViewById(R.id.picturesPager)).getChildCount() > 0);
        ((RecyclerView) app.findViewById(R.id.picturesPager)).getChildAt(0).findViewById(R.id.squareImageView2).performClick();
        // The test waits until the overlay is laid out with a width, because the centre positions
        // and shots depend on its size.
        AppRun.waitUntil(() -> app.getSupportFragmentManager().findFragmentByTag("paint") != null
                && app.findViewById(R.id.image_overlay) != null && app.findViewById(R.id.image_overlay).getWidth() > 0);
        return (PaintActivity) app.getSupportFragmentManager().findFragmentByTag("paint");
    }

    private ImageViewDrawableOverlay tapSticker(PaintActivity paint, int index) {
        ViewGroup panel = paint.getView().findViewById(R.id.stickersPanel);
        ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(index).performClick();
        // Idling lets the added sticker be laid out before the overlay is returned.
        AppRun.idle();
        return (ImageViewDrawableOverlay) paint.mImageView;
    }

    private static Bitmap shot(View view) {
        // The bitmap has the view's size in ARGB_8888, so getPixel returns full colours that can
        // be compared exactly with the sticker colours.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Centre x, y and width of the opaque pixels of the colour. */
    private static float[] box(Bitmap bitmap, int rgb) {
        // maxX stays at -1 only when no pixel matched, which the assertion below treats as a
        // failure.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == (0xFF000000 | rgb)) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        assertFalse("colour not found", maxX < 0);
        // The centre is the midpoint of the outermost pixels, and the width counts both ends. For
        // example, pixels 10 to 19 give a centre of 14.5 and a width of 10.
        return new float[] {(minX + maxX) / 2f, (minY + maxY) / 2f, maxX - minX + 1};
    }

    /** A finger on the overlay from x0, y0 to x1, y1, through the window as a person's. */
    private void drag(View view, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        // Events go to the activity window, so the overlay's position in the window is added to
        // each point.
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // This sends 11 events: DOWN at i = 0, MOVE for 1 to 9, and UP at 10. Because f is capped
        // at 1, the ninth MOVE and the UP both land on x1, y1.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(1, i / 9f);
            // Event times step by 16 ms from one shared down time, as one gesture would.
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, at[0] + x0 + (x1 - x0) * f, at[1] + y0 + (y1 - y0) * f, 0);
            app.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling runs any work the gesture posted, so the next shot shows its result.
        AppRun.idle();
    }
}
