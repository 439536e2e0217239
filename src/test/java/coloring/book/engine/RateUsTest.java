/*
 * Drives the RateUs dialogs in a Robolectric activity and checks their effects: the values in the
 * Settings preference store, the intents the activity starts, and the toasts shown. Each step
 * clicks a button on whichever dialog ShadowDialog last saw shown. The click helper then hands
 * back the latest dialog, so a click that opens another dialog returns the new one. Each test
 * keeps one activity and one preference store throughout, so the state from earlier steps carries
 * into later ones.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import coloring.book.engine.util.RateUs;

import com.girls.photo.editor.fairytale.coloring.R;
import com.smsbackupandroid.lib.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest {
    /**
     * setup() takes the activity through its full start, so the dialogs have a live window to
     * attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * If no dialog has been shown yet, getLatestDialog gives null and this call throws, so callers
     * must first show a dialog.
     */
    private Dialog click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateDialogYesOpensTheStoreNoRatesLaterResetsTheCounter() {
        // Seeds a nonzero count so that the later check for 0 shows that Later reset it.
        Settings.setInt(activity, "rate_condition", 3);
        RateUs.showRateDialog(activity);
        click(R.id.btnRateUsLater);
        // The default is true, so reading false proves the key was written as false rather than
        // simply missing.
        assertFalse(Settings.getBoolean(activity, "rated", true));
        // The default of -1 means a result of 0 can only come from a stored value.
        assertEquals(0, Settings.getInt(activity, "rate_condition", -1));

        RateUs.showRateDialog(activity);
        click(R.id.btnRateUsNo);
        // The default of false means only a stored true passes this check.
        assertTrue(Settings.getBoolean(activity, "rated", false));

        RateUs.showRateDialog(activity);
        click(R.id.btnRateUsYes);
        // The store link is the rateUrlPrefix string followed directly by this app's package name.
        assertEquals(activity.getString(R.string.rateUrlPrefix) + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // With no app for the store link, a toast says so and the dialog closes.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for any intent
        // that nothing resolves, so this Yes takes the failure path.
        RateUs.showRateDialog(activity);
        // click returns the rate dialog itself here, and its not showing proves it is dismissed
        // even when the store cannot open.
        assertFalse(click(R.id.btnRateUsYes).isShowing());
        assertEquals("Couldn't find an app to open the store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeOurAppShowsOnTheFifthCallAndLeadsToRatingOrFeedback() {
        // Nothing has been shown yet in this test, so the latest dialog staying null proves that
        // none of the first four calls opened one.
        for (int i = 0; i < 4; i++) {
            RateUs.showLikeOurAppDialog(activity);
            assertNull(ShadowDialog.getLatestDialog());
        }
        RateUs.showLikeOurAppDialog(activity);
        Dialog like = ShadowDialog.getLatestDialog();
        assertTrue(like.isShowing());
        // Yes on the like dialog opens the rate dialog, and click returns that new dialog.
        Dialog rate = click(R.id.btnRateUsYes);
        assertFalse(like.isShowing());
        // The Later button is what marks this as the rate dialog and not the like dialog.
        assertTrue(rate.findViewById(R.id.btnRateUsLater) != null);
        // Later resets the counter, so the next four calls show nothing again.
        click(R.id.btnRateUsLater);
        for (int i = 0; i < 4; i++) {
            RateUs.showLikeOurAppDialog(activity);
        }
        // The latest dialog is still the dismissed rate dialog, so its not showing proves that
        // none of the four calls opened a new one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RateUs.showLikeOurAppDialog(activity);

        // No leads to the feedback dialog, whose Yes needs a mail app.
        click(R.id.btnRateUsNo);
        // No mail app is registered yet, so Yes on the feedback dialog only shows a toast.
        click(R.id.btnRateUsYes);
        assertEquals("Couldn't find an email app and account", ShadowToast.getTextOfLatestToast());
        assertTrue(Settings.getBoolean(activity, "rated", false));
        // Once rated is stored, showRate reports false.
        assertFalse(RateUs.showRate(activity));

        // Registers a compose activity for a SENDTO mailto intent, so that the package manager now
        // resolves the intent the feedback Yes checks for.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        // Opens the feedback dialog directly, without going through the call counter.
        RateUs.showFeedbackDialog(activity);
        click(R.id.btnRateUsYes);
        // With a mail app present, Yes starts a chooser instead of showing a toast.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
