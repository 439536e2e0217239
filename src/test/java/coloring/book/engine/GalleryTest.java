/*
 * Opens the gallery from the home screen's play button and checks its two pages. It covers the
 * indicator circles, the promo title, which story sound plays, back navigation, the page kept
 * after reopening, and the tiles of the last page. Media players are recorded as they are made and
 * given data sources named by asset offset, so HomeTest.playerOf can find the player of a given
 * story file.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coloring.book.engine.activities.AllInOneActivity;
import coloring.book.engine.activities.PaintActivity;

import com.girls.photo.editor.fairytale.coloring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private AllInOneActivity main;

    /**
     * The page on screen is the first visible position of the pager's LinearLayoutManager.
     */
    private View page() {
        RecyclerView pager = main.findViewById(R.id.picturesPager);
        LinearLayoutManager layout = (LinearLayoutManager) pager.getLayoutManager();
        return layout.findViewByPosition(layout.findFirstVisibleItemPosition());
    }

    /**
     * There must be exactly two circles, and only the one for the current page uses
     * circle_select_on.
     */
    private void assertPage(int page) {
        ViewGroup circles = main.findViewById(R.id.categoryCircles);
        assertEquals(2, circles.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(i == page ? R.drawable.circle_select_on : R.drawable.circle_select_off,
                    shadowOf(circles.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    private void open() {
        main.findViewById(R.id.btnPlay).performClick();
        // Idling lets the change from the home fragment to the gallery finish before the test
        // looks inside it.
        AppRun.idle();
    }

    @Test
    public void galleryPagesWithItsStoryMusicAndRemembersThePage() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Each media reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Asset file descriptors become data sources named by their start offset, the key that
        // playerOf matches.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        main = AppRun.start();
        open();
        assertPage(0);
        assertEquals(View.GONE, page().findViewById(R.id.promoTitle).getVisibility());
        assertTrue(HomeTest.playerOf(players, "sfx/stories/1_story.wav").isPlaying());

        page().findViewById(R.id.btnRight).performClick();
        // Two seconds of main looper time let the page change and its delayed work run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertPage(1);
        // The promo title shows only on the second page.
        assertEquals(View.VISIBLE, page().findViewById(R.id.promoTitle).getVisibility());
        // Paging stops the first story and starts the story of the new page.
        assertFalse(HomeTest.playerOf(players, "sfx/stories/1_story.wav").isPlaying());
        MediaPlayer story2 = HomeTest.playerOf(players, "sfx/stories/2_story.wav");
        assertTrue(story2.isPlaying());

        // System back leaves the gallery and stops its story.
        main.onBackPressed();
        AppRun.idle();
        assertFalse(story2.isPlaying());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());

        open();
        // Reopening returns to page 1, so the page is remembered after leaving the gallery.
        assertPage(1);
    }

    @Test
    public void lastPageTilesRateShareAndPromoteAndAPictureOpensThePaintScreen() throws Exception {
        main = AppRun.start();
        open();
        // Left from page 0 lands on page 1, the last of the two pages.
        page().findViewById(R.id.btnLeft).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertPage(1);

        // Slots 4 to 6 of the last page are the promo tiles 1_rateus, 2_share and 3_<package>.
        page().findViewById(R.id.squareImageView4).performClick();
        // The rate tile opens a dialog that has a later button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnRateUsLater) != null);
        page().findViewById(R.id.squareImageView5).performClick();
        // The share tile starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        page().findViewById(R.id.squareImageView6).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.girls.photo.editor.fairytale.coloring.more1",
                shadowOf(main).getNextStartedActivity().getDataString());
        // From here a start with no matching activity fails, so the same promo tile shows the
        // toast instead of opening the store link.
        shadowOf(main.getApplication()).checkActivities(true);
        page().findViewById(R.id.squareImageView6).performClick();
        assertEquals("Couldn't find an app to open the store", ShadowToast.getTextOfLatestToast());

        page().findViewById(R.id.squareImageView1).performClick();
        AppRun.idle();
        PaintActivity paint = (PaintActivity) main.getSupportFragmentManager().findFragmentByTag("paint");
        // Slot 1 of the last page opens the paint fragment on sd/p6.png.
        assertEquals("sd/p6.png", paint.asset);
    }
}
