/*
 * Checks three colour picker views by what their listeners report for one touch at a known point,
 * and checks the scanline fill on a small character grid. The touch helper gives each view an
 * exact size before sending a single ACTION_DOWN. Every picker listener writes into the shared got
 * array that the assertions then read.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Slot 0 takes the single value of hue or alpha; slot 1 is used only for the second value of
     * the range picker.
     */
    private final float[] got = new float[2];

    /**
     * Exact measure and layout give the view the width and height its touch position is scaled by;
     * a view never laid out has zero size.
     */
    private void touch(View view, int width, int height, float x, float y) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void pickersReportHueAlphaAndSaturationWithValue() {
        ColorPicker hue = new ColorPicker(activity);
        hue.setOnColorChange(h -> got[0] = h);
        touch(hue, 20, 120, 5, 60);
        // At y 60 of a 120 high bar the position is one half, and half of 360 degrees is 180.
        assertEquals(180f, got[0], 0.5f);
        // A touch above the bar wraps to its lower part: 1 - 20/120 is five sixths, yellow.
        touch(hue, 20, 120, 5, -20);
        assertEquals(60f, got[0], 0.5f);

        ColorPickerAlpha alpha = new ColorPickerAlpha(activity);
        alpha.setOnColorChange(a -> got[0] = a);
        touch(alpha, 20, 100, 5, 25);
        // At y 25 of 100 the alpha is 255 × (1 − 25/100) = 191.25.
        assertEquals(191.25f, got[0], 0.01f);
        touch(alpha, 20, 100, 5, 150);
        // A touch below the bar, at y 150 of 100, is held to exactly zero.
        assertEquals(0f, got[0], 0f);

        ColorPickerRange range = new ColorPickerRange(activity);
        range.setOnColorChange((sat, val) -> { got[0] = sat; got[1] = val; });
        touch(range, 200, 100, 50, 75);
        // x 50 of 200 gives saturation 50/200 = 0.25, and y 75 of 100 gives value 1 − 75/100 =
        // 0.25.
        assertEquals(0.25f, got[0], 0.001f);
        assertEquals(0.25f, got[1], 0.001f);
    }

    @Test
    public void scanlineFillReportsEveryRunOfTheRegionOnce() {
        // From the top left, the fill must go down both arms of the ring, along the bottom and up
        // into the right part, while the hole inside stays unreached.
        String[] rows = {
                "#.....#...",
                "#.###.#...",
                "#.#.#.#...",
                "#.###.#...",
                "#.........",
                "##########"};
        boolean[][] set = new boolean[rows.length][10];
        List<String> runs = new ArrayList<String>();
        // The fill starts at (1, 0); the predicate also rejects pixels already set, so a filled
        // run is not taken again.
        FloodFill.fill(1, 0, (x, y) -> x >= 0 && x < 10 && y >= 0 && y < rows.length
                && rows[y].charAt(x) == '.' && !set[y][x], (left, right, y) -> {
            runs.add(left + "-" + right + "@" + y);
            // Arrays.fill stops before right, so the checks below pass only if right is one past
            // the run's last pixel.
            Arrays.fill(set[y], left, right, true);
        });
        // Equal sizes mean no run was reported twice.
        assertEquals(runs.size(), new HashSet<String>(runs).size());
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < 10; x++) {
                // (3, 2) is the hole inside the ring; every other '.' must be set, and no '#' may
                // be.
                assertEquals(x + "," + y, rows[y].charAt(x) == '.' && !(x == 3 && y == 2), set[y][x]);
            }
        }
    }
}
