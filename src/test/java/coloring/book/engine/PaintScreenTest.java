package coloring.book.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import coloring.book.engine.activities.AllInOneActivity;
import coloring.book.engine.activities.GalleryActivity;

import com.girls.photo.editor.fairytale.coloring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The paint screen, opened from a gallery tile and driven by taps, drags and pinches. */
@RunWith(RobolectricTestRunner.class)
public class PaintScreenTest {
    /**
     * The index is the picture number. Slot 0 is a placeholder, since picture 0 is never opened.
     */
    private static final int[] TILES = {0, R.id.squareImageView2, R.id.squareImageView3, R.id.squareImageView4};
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private AllInOneActivity app;
    private int picture;

    /** Opens picture pN (tile N of the first gallery page, after clear.png) and waits for its outline. */
    private void open(int n) throws Exception {
        // Only the first open starts the activity and enters the gallery. Later opens come back
        // through back() and reuse it.
        if (app == null) {
            app = AppRun.start();
            app.findViewById(R.id.btnPlay).performClick();
        }
        picture = n;
        AppRun.waitUntil(() -> page(R.id.picturesPager) != null);
        page(R.id.picturesPager).findViewById(TILES[n]).performClick();
        loaded(null);
    }

    private void loaded(View old) throws Exception {
        // After trash a new paint view replaces the old one, so waiting for a different instance
        // keeps the stale view from passing.
        AppRun.waitUntil(() -> paintView() != null && paintView() != old && paintView().getVisibility() == View.VISIBLE);
        Thread.sleep(100); // the loading thread enables touches right after it reports the outline loaded
    }

    private View top() {
        return app.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private View paintView() {
        return top().findViewById(R.id.paint_view);
    }

    private void click(int id) {
        top().findViewById(id).performClick();
        AppRun.idle();
    }

    /** The page a pager shows. */
    private View page(int pager) {
        ViewGroup v = app.findViewById(pager);
        for (int i = 0; v != null && i < v.getChildCount(); i++) {
            // The child whose left edge is at 0 is the page in view.
            if (v.getChildAt(i).getLeft() == 0) return v.getChildAt(i);
        }
        return null;
    }

    /** A touch on v, its pointers at the given points of v, as the screen sends it. */
    private void touch(View v, int action, float... xy) {
        // Points are given in view coordinates but the event goes to the decor view, so the view's
        // place in the window is added.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Sent through the decor view so the whole hierarchy routes it, as a real screen touch
        // would.
        app.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        AppRun.idle();
    }

    /** Where the picture is in the window, and its size. */
    private int[] place() {
        View v = top().findViewById(R.id.zoomView);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new int[]{at[0], at[1], v.getWidth(), v.getHeight()};
    }

    /** A touch on the picture, its points given in outline pixels from the picture's centre. */
    private void onPicture(int action, float... d) {
        View v = top().findViewById(R.id.zoomView);
        // The outline spans 360 units on the picture's shorter side. On a 720-pixel view s is 2,
        // so d = 95 lands 190 pixels from the centre.
        float s = Math.min(v.getWidth(), v.getHeight()) / 360f;
        float[] xy = new float[d.length];
        for (int i = 0; i < d.length; i++) xy[i] = (i % 2 == 0 ? v.getWidth() : v.getHeight()) / 2f + d[i] * s;
        touch(v, action, xy);
    }

    private void tap(float dx, float dy) {
        onPicture(MotionEvent.ACTION_DOWN, dx, dy);
        onPicture(MotionEvent.ACTION_UP, dx, dy);
    }

    /** Two fingers spread from 40 to 120 outline pixels apart across the centre: zoom 3 there. */
    private void pinch() {
        onPicture(MotionEvent.ACTION_DOWN, -20, 0);
        // The second finger, pointer index 1, goes down while the first stays.
        onPicture(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -20, 0, 20, 0);
        onPicture(MotionEvent.ACTION_MOVE, -60, 0, 60, 0);
        onPicture(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -60, 0, 60, 0);
        onPicture(MotionEvent.ACTION_UP, -60, 0);
    }

    /** The pixel of a saved picture at the point given as in onPicture. */
    private static int pixel(Bitmap b, float dx, float dy) {
        // Uses the same 360-unit scale as onPicture, so a point names the same spot of the picture
        // in the saved image.
        float s = Math.min(b.getWidth(), b.getHeight()) / 360f;
        return b.getPixel((int) (b.getWidth() / 2f + dx * s), (int) (b.getHeight() / 2f + dy * s));
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** Taps swatch k (0 to 5, the first row) of the palette shown. */
    private void swatch(int k) {
        View palette = page(R.id.gridsPager);
        // Integer steps: with a 1000-pixel palette, w is 100 and swatch 0 is tapped at (250, 79).
        int w = palette.getWidth() / 10;
        float x = (k + 1) * w + 3 * w / 2;
        float y = (int) (w * 5.5 / 15) + w * 13 / 15 / 2;
        touch(palette, MotionEvent.ACTION_DOWN, x, y);
        touch(palette, MotionEvent.ACTION_UP, x, y);
    }

    private void arrow(boolean right) {
        View palette = page(R.id.gridsPager);
        float x = right ? palette.getWidth() * 0.95f : palette.getWidth() * 0.05f;
        touch(palette, MotionEvent.ACTION_DOWN, x, palette.getHeight() / 2f);
        touch(palette, MotionEvent.ACTION_UP, x, palette.getHeight() / 2f);
        // Two seconds let the palette pager finish its scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Back to the gallery; gives the preview the paint screen kept. */
    private Bitmap back() {
        click(R.id.btnBack);
        AppRun.waitUntil(() -> paintView() == null);
        return BitmapFactory.decodeFile(new File(app.getFilesDir(), "dcim/ColoringBook/.previewsd/p" + picture + ".png").getPath());
    }

    /** Save, once the storage permission is granted; gives the PNG written. */
    private Bitmap save() {
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ColoringBook");
        // The folder is emptied first, so the single file found afterwards is the one just
        // written.
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) f.delete();
        click(R.id.btnSave);
        AppRun.waitUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()) && dir.listFiles().length == 1);
        // Cleared so the next save waits for a fresh "Saved".
        ShadowToast.reset();
        return BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
    }

    @Test
    public void fillWithPalettes() throws Exception {
        open(3); // a disk in a ring
        int[] colors = app.getResources().getIntArray(R.array.colors_0);
        swatch(0); // the first page is palette 0 with glitter
        tap(0, 0);
        // The next palette page gives a plain colour, and going back gives the glitter palette
        // again.
        arrow(true);
        swatch(1);
        tap(0, 95);
        arrow(false);
        swatch(2);
        tap(0, 160);
        Bitmap b = back();
        // A plain fill is the exact swatch colour. A glitter fill differs from its swatch but
        // keeps the red within 40.
        assertEquals(colors[1], pixel(b, 0, 95));
        for (int[] glitter : new int[][]{{0, 0, colors[0]}, {0, 160, colors[2]}}) {
            int c = pixel(b, glitter[0], glitter[1]);
            assertNotEquals(glitter[2], c);
            assertTrue(Math.abs(Color.red(c) - Color.red(glitter[2])) < 40);
        }
    }

    @Test
    public void brushes() throws Exception {
        open(2); // a square
        int[] place = place();
        click(R.id.btnBrushMenu);
        assertEquals(View.VISIBLE, top().findViewById(R.id.brushMenu).getVisibility());
        // Opening and closing the brush menu must not move or resize the picture.
        assertArrayEquals("the picture stays in place", place, place());
        click(R.id.brush3);
        assertNotEquals(View.VISIBLE, top().findViewById(R.id.brushMenu).getVisibility());
        assertArrayEquals("the picture stays in place", place, place());
        onPicture(MotionEvent.ACTION_DOWN, 0, 100); // across the square's lower edge
        onPicture(MotionEvent.ACTION_MOVE, 0, 130);
        onPicture(MotionEvent.ACTION_MOVE, 0, 160);
        onPicture(MotionEvent.ACTION_UP, 0, 170);
        pinch(); // zooming in leaves the brush for the fill
        tap(0, 0);
        Bitmap b = back();
        // Outside the square the stroke keeps its red.
        assertEquals(0xFFFF0000, pixel(b, 0, 150));
        assertTrue(Color.red(pixel(b, 0, 120)) < 60); // the line stays over the stroke
        assertNotEquals(Color.WHITE, pixel(b, 0, 0));
        assertNotEquals(0xFFFF0000, pixel(b, 0, 110)); // the fill covered the stroke inside
    }

    @Test
    public void zoomUndoRedo() throws Exception {
        open(2);
        // With the permission granted up front, each save writes at once without asking.
        shadowOf(app.getApplication()).grantPermissions(WRITE);
        // The untouched picture, for comparing after undo.
        int[] blank = pixels(save());
        pinch();
        // This needs the zoom to be exactly 3.
        tap(150, 0); // at zoom 3 the square's inside, 50 right of the centre, shows there
        Bitmap filled = save();
        assertNotEquals(Color.WHITE, pixel(filled, 50, 0));
        assertEquals(Color.WHITE, pixel(filled, 150, 0));
        click(R.id.btnUndo);
        // Undo restores the exact pixels of the blank picture, and redo those of the filled one.
        assertArrayEquals(blank, pixels(save()));
        click(R.id.btnRedo);
        assertArrayEquals(pixels(filled), pixels(save()));
    }

    @Test
    public void trash() throws Exception {
        open(1); // a ring
        tap(0, 0);
        back();
        open(1);
        View old = paintView();
        click(R.id.btn_trash);
        // Trash loads a fresh paint view, and the saved preview is white again.
        loaded(old);
        assertEquals(Color.WHITE, pixel(back(), 0, 0));
    }

    @Test
    public void saveAndShare() throws Exception {
        open(1);
        tap(0, 0);
        click(R.id.btnSave); // asks first
        assertEquals(WRITE, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the privacy or store start off the queue, if any, so the share intent below is the
        // next one.
        shadowOf(app).getNextStartedActivity();
        shadowOf(app.getApplication()).grantPermissions(WRITE);
        // Request code 10, the code the storage request uses.
        app.onRequestPermissionsResult(10, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ColoringBook");
        AppRun.waitUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap b = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
        assertNotEquals(Color.WHITE, pixel(b, 0, 0));
        assertEquals(Color.WHITE, pixel(b, 150, 150));
        click(R.id.btnShare);
        AppRun.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
        // Below API 29 the picture is shared as well.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            click(R.id.btnShare);
            AppRun.waitUntil(() -> ShadowToast.shownToastCount() == 3);
        } finally {
            // Restored in finally so a failing wait does not leave the level at 28 for other
            // tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Below API 29 the stream is a content URI.
        assertEquals("content", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
        shadowOf(app.getApplication()).denyPermissions(WRITE);
        click(R.id.btnSave);
        // A denied storage permission shows a toast and finishes the activity.
        app.onRequestPermissionsResult(10, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Did not get the necessary authority", ShadowToast.getTextOfLatestToast());
        assertTrue(app.isFinishing());
    }

    @Test
    public void progressKept() throws Exception {
        open(1);
        tap(0, 160); // outside the ring, glitter
        arrow(true);
        swatch(1);
        tap(0, 0); // inside, plain
        Bitmap first = back();
        assertEquals(app.getResources().getIntArray(R.array.colors_0)[1], pixel(first, 0, 0));
        GalleryActivity gallery = (GalleryActivity) app.getSupportFragmentManager().findFragmentByTag("gallery");
        // The kept progress is a file, and the gallery tile now points to it.
        assertTrue(gallery.imagePicturesUrls.get(1).startsWith("file://"));
        open(1);
        // Reopening shows the picture exactly as it was left.
        assertArrayEquals(pixels(first), pixels(back()));
    }

    /** Done colouring: the game shows over the picture, a touch pops a balloon, the view hides at the end. */
    @Test
    public void doneColouring() throws Exception {
        open(1);
        View game = app.findViewById(R.id.gameView);
        tap(0, 0);
        // The game shows only once every region is filled: after the inside alone it stays hidden.
        assertEquals(View.GONE, game.getVisibility());
        tap(0, 160);
        assertEquals(View.VISIBLE, game.getVisibility());
        View congratulations = app.findViewById(R.id.ivCongratulations);
        View shadow = app.findViewById(R.id.ivShadow);
        assertNotNull("congratulations", congratulations.getAnimation());
        // Ends the fade in, and the fade out that its end attaches: while a view animates, the
        // host's frame clock moves on by itself, and the game's time would run past frames().
        while (congratulations.getAnimation() != null || shadow.getAnimation() != null) {
            congratulations.clearAnimation();
            shadow.clearAnimation();
            AppRun.idle();
        }

        // 1500 ms let the balloons rise into view.
        frames(1500);
        Bitmap screen = draw(game);
        int before = count(screen, true);
        assertTrue("balloons rise", before > 0);
        int[] top = topBalloonPixel(screen);
        // 30 pixels below the balloon's topmost pixel hits its body, not its edge.
        touch(game, MotionEvent.ACTION_DOWN, top[0], top[1] + 30);
        frames(100);
        screen = draw(game);
        // Five balloons were in view, a marker shows and the touched balloon is gone.
        assertEquals(before * 4 / 5, count(screen, true), before / 20);
        assertTrue("touch marker", count(screen, false) > 0);
        frames(300);
        assertEquals("marker vanished", 0, count(draw(game), false));

        // The game ends within 6000 ms more and hides its view.
        frames(6000);
        assertEquals(View.GONE, game.getVisibility());
    }

    /**
     * Moves the main looper's clock on, which drives the game's frames.
     */
    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of the red balloons, or of the yellow touch markers. */
    private static int count(Bitmap bitmap, boolean balloon) {
        int n = 0;
        for (int p : pixels(bitmap)) {
            // Both kinds need red above 200. Balloons have green below 100, and the yellow markers
            // have more.
            if (isBalloon(p) == balloon && Color.red(p) > 200) {
                n++;
            }
        }
        return n;
    }

    private static boolean isBalloon(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 100;
    }

    /**
     * Scans row by row from the top, so the first balloon pixel found is the highest one.
     */
    private static int[] topBalloonPixel(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (isBalloon(bitmap.getPixel(x, y))) {
                    return new int[] {x, y};
                }
            }
        }
        throw new AssertionError("no balloon");
    }
}
