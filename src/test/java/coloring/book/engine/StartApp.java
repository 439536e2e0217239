package coloring.book.engine;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -B -q test -Dtest=StartApp): launches the app as Android would and
 * writes its first screen to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Prints the class of the activity start-up ended in, and the path of the saved PNG.
        Activity main = AppRun.start();
        System.out.println("started " + main.getClass().getName() + ", screen: " + AppRun.screenshot(main, "start"));
    }
}
