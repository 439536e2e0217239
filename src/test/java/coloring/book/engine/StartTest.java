/*
 * Checks how the app copies its bundled assets into the external files folder "assets" when it
 * first starts. AppRun launches the app as Android would. The first test shows that a completed
 * copy records the app version as last_version, and that a later launch with the same version
 * opens the main screen at once without copying again. The other two tests block the copy, once by
 * putting a plain file where the folder should go and once by holding the serial AsyncTask
 * executor. In both cases the copy is tried again at the next launch.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import coloring.book.engine.activities.AllInOneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the copy's target. Creating a plain file at this path makes the folder impossible to
     * create.
     */
    private final File copied = new File(app.getExternalFilesDir(null), "assets");

    @Test
    public void firstLaunchCopiesTheAssetsThenASecondLaunchOpensAtOnce() throws Exception {
        Activity main = AppRun.start();
        assertTrue(main instanceof AllInOneActivity);
        // A length above zero shows that content was written, not just an empty file created.
        assertTrue(new File(copied, "sd/p1.png").length() > 0);
        assertTrue(new File(copied, "sd/stickers/sticker1.png").isFile());
        assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(app).getString("last_version", ""));

        // The deleted file acts as a marker: if the second launch copied again, it would reappear.
        new File(copied, "sd/p1.png").delete();
        Activity splash = AppRun.launch();
        // Opened at once, without a copy.
        assertTrue(shadowOf(splash).getNextStartedActivity().getComponent().getClassName().endsWith("AllInOneActivity"));
        assertTrue(splash.isFinishing());
        // The pause and the idle give any background copy time to finish, so a missing file proves
        // that no copy ran.
        Thread.sleep(200);
        AppRun.idle();
        assertFalse(new File(copied, "sd/p1.png").exists());
    }

    @Test
    public void aFailedCopyAsksForDiskSpaceStillOpensAndIsRetried() throws Exception {
        // The parent folder must exist before createNewFile can put the blocking file in place.
        copied.getParentFile().mkdirs();
        assertTrue(copied.createNewFile());
        assertTrue(AppRun.start() instanceof AllInOneActivity);
        assertEquals("free disk space, please!", ShadowToast.getTextOfLatestToast());

        // Removing the blocking file lets the retry succeed.
        copied.delete();
        // The version is unchanged, but the failed copy is tried again.
        AppRun.start();
        assertTrue(new File(copied, "sd/p1.png").isFile());
    }

    @Test
    public void aCopyCutShortIsRetriedAtTheNextLaunch() throws Exception {
        // The first launch's copy waits behind this task, as if the app were killed before it ended.
        CountDownLatch killed = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this task holds back every task queued after
        // it until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                killed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Activity again;
        try {
            // The second launch comes while the first copy is still queued, and it starts no
            // activity, because it waits for that copy.
            AppRun.launch();
            again = AppRun.launch();
            assertNull(shadowOf(again).peekNextStartedActivity());
        } finally {
            // Releasing the latch in finally keeps the shared serial executor from staying blocked
            // if an assertion above fails.
            killed.countDown();
        }
        assertTrue(AppRun.next(again) instanceof AllInOneActivity);
        assertTrue(new File(copied, "sd/p1.png").isFile());
    }
}
