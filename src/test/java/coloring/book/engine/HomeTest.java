/*
 * Checks the home screen: its link buttons and the toast when no store app exists, and the sound
 * button with its two preferences and the music. It also covers the remove-ads dialog, a purchase
 * delivered through the app's billing listener, the banner, and the remove-ads offer after
 * interstitials. Before each test the media shadows are set up to record players and name their
 * data sources by asset offset, then a main activity is started. playerOf then picks a player by
 * asset for the music checks; GalleryTest uses it as well.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import coloring.book.engine.activities.AllInOneActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.girls.photo.editor.fairytale.coloring.ColoringBookApp;
import com.girls.photo.editor.fairytale.coloring.R;
import com.unity3d.services.banners.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit makes a new instance for each test, so the list holds only that test's players,
     * including those made while the activity starts.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private AllInOneActivity main;

    @Before
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // These are set before the activity starts, so players made during start are recorded and
        // named the same way.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        main = AppRun.start();
    }

    /** The last player made for the asset, or null. */
    static MediaPlayer playerOf(List<MediaPlayer> players, String asset) throws Exception {
        // The asset's start offset is the key the transform wrote into each data source.
        long offset = RuntimeEnvironment.getApplication().getAssets().openFd(asset).getStartOffset();
        MediaPlayer found = null;
        for (MediaPlayer player : players) {
            // The loop does not stop at a match, so a later player of the same asset wins.
            if (DataSource.toDataSource("asset@" + offset).equals(shadowOf(player).getDataSource())) {
                found = player;
            }
        }
        return found;
    }

    @Test
    public void homeButtonsOpenTheGalleryAndTheirLinks() {
        main.findViewById(R.id.btnRate).performClick();
        // The rate button opens rate_url as the data of the started intent.
        assertEquals(main.getString(R.string.rate_url), shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.btnPrivacyPolicy).performClick();
        assertEquals(main.getString(R.string.privacy_policy_url), shadowOf(main).getNextStartedActivity().getDataString());
        ViewGroup moreApps = main.findViewById(R.id.moreAppsPanel);
        moreApps.getChildAt(0).findViewById(R.id.image).performClick();
        String[] links = main.getResources().getStringArray(R.array.homescreen_app_links);
        // The first tile of the panel opens the last link of homescreen_app_links.
        assertEquals(links[links.length - 1], shadowOf(main).getNextStartedActivity().getDataString());
        // With no app for a store link, a toast says so.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.btnRate).performClick();
        moreApps.getChildAt(0).findViewById(R.id.image).performClick();
        // The rate button and the tile show one toast each, two in all.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Couldn't find an app to open the store", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btnPlay).performClick();
        AppRun.idle();
        // Play moves to the gallery fragment, which is resumed once idling finishes.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("gallery").isResumed());
    }

    @Test
    public void soundButtonFlipsTheSettingsTheIconAndTheMusic() throws Exception {
        // The home music is already playing once the activity has started.
        MediaPlayer music = playerOf(players, "sfx/balloons_music.wav");
        assertTrue(music.isPlaying());
        ImageView btnSound = main.findViewById(R.id.btnSound);
        btnSound.performClick();
        // One click turns off both the sounds and the music preference; the icon and the player
        // follow.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sounds.boolean", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("music.boolean", true));
        assertEquals(R.drawable.btn_volume_mute, shadowOf(btnSound.getDrawable()).getCreatedFromResId());
        assertFalse(music.isPlaying());
        btnSound.performClick();
        assertEquals(R.drawable.btn_volume, shadowOf(btnSound.getDrawable()).getCreatedFromResId());
        assertTrue(music.isPlaying());

        // Pausing the activity stops the music, and resuming starts it again because sound is back
        // on.
        AppRun.controller.pause();
        assertFalse(music.isPlaying());
        AppRun.controller.resume();
        assertTrue(music.isPlaying());
    }

    @Test
    public void buyDialogShowsTheFallbackLabelAndAPurchaseHidesRemoveAds() throws Exception {
        View btnRemoveAds = main.findViewById(R.id.btnRemoveAds);
        btnRemoveAds.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no price loaded, the label shows the BUY NOW text.
        assertEquals("BUY NOW", ((TextView) dialog.findViewById(R.id.tvPrice)).getText().toString());
        // No product details without a store: Yes starts no purchase.
        dialog.findViewById(R.id.btnDialogYes).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog.findViewById(R.id.btnDialogClose).performClick();
        assertFalse(dialog.isShowing());

        ColoringBookApp app = (ColoringBookApp) main.getApplication();
        // A purchase built from JSON for the remove_ads product, already acknowledged.
        Purchase purchase = new Purchase("{\"productId\":\"remove_ads\",\"purchaseToken\":\"token\",\"acknowledged\":true}", "");
        // Calls the app's purchase listener directly, as the billing client would on an OK result.
        app.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        // The purchase sets remove_ads in preferences and hides the button as INVISIBLE, not GONE.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("remove_ads", false));
        assertEquals(View.INVISIBLE, btnRemoveAds.getVisibility());
    }

    @Test
    public void bannerShowsAndTheFifthCompletedInterstitialOffersToRemoveAds() {
        ViewGroup adRoot = main.findViewById(R.id.unityads_root);
        // The banner is the first child of unityads_root once the screen is up.
        assertTrue(adRoot.getChildAt(0) instanceof BannerView);
        // The home screen's own interstitial was the first; four more placements follow.
        for (int i = 0; i < 4; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            // Video and coloring placements both count toward the offer; no dialog shows before
            // the fourth request here.
            main.onNeedShowInterstitial(i % 2 == 0 ? "video" : "coloring");
            AppRun.idle();
        }
        // tvPrice marks the remove-ads dialog, the same one btnRemoveAds opens.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvPrice));
    }

    @Test
    public void noAdsOnceRemoveAdsIsBought() throws Exception {
        // commit writes at once, so the second activity reads remove_ads as it starts.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("remove_ads", true).commit();
        AllInOneActivity again = AppRun.start();
        // No banner is added when remove_ads is set.
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.unityads_root)).getChildCount());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btnRemoveAds).getVisibility());
        for (int i = 0; i < 5; i++) {
            again.onNeedShowInterstitial("video");
            AppRun.idle();
        }
        // Five requests, one more than the four that brought the offer in the test above, still
        // show no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
