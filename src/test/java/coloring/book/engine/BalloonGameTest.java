package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import coloring.book.engine.activities.AllInOneActivity;

import com.girls.photo.editor.fairytale.coloring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BalloonGameTest {

    /** Done colouring: the game shows over the picture, a touch pops a balloon, the view hides at the end. */
    @Test
    public void doneColouringPlaysTheBalloonGame() throws Exception {
        AllInOneActivity activity = AppRun.start();
        AppRun.idle();
        View game = activity.findViewById(R.id.gameView);
        activity.onPaintReady();
        assertEquals(View.VISIBLE, game.getVisibility());
        assertNotNull("congratulations", activity.findViewById(R.id.ivCongratulations).getAnimation());

        frames(1500);
        Bitmap screen = draw(game);
        int before = count(screen, true);
        assertTrue("balloons rise", before > 0);
        int[] top = topBalloonPixel(screen);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, top[0], top[1] + 30, 0);
        game.dispatchTouchEvent(down);
        frames(100);
        screen = draw(game);
        // Five balloons were in view, a marker shows and the touched balloon is gone.
        assertEquals(before * 4 / 5, count(screen, true), before / 20);
        assertTrue("touch marker", count(screen, false) > 0);
        frames(300);
        assertEquals("marker vanished", 0, count(draw(game), false));

        frames(6000);
        assertEquals(View.GONE, game.getVisibility());
    }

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
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (isBalloon(bitmap.getPixel(x, y)) == balloon && Color.red(bitmap.getPixel(x, y)) > 200) {
                    n++;
                }
            }
        }
        return n;
    }

    private static boolean isBalloon(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 100;
    }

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
