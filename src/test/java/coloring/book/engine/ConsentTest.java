/*
 * Drives the consent dialog and the withdraw dialog on a started main activity under Robolectric,
 * reading the stored consent type back after each click. A counter passed as the callback shows
 * when an answer leads on to it. A stored choice is checked to request a permission without
 * building a new dialog. Cancelling or withdrawing is checked to finish or restart the screen.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import coloring.book.engine.activities.AllInOneActivity;
import coloring.book.engine.util.Consent;

import com.girls.photo.editor.fairytale.coloring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void consentDialogStoresTheChoiceAndAStoredChoiceAsksForStorage() throws Exception {
        AllInOneActivity main = AppRun.start();
        // Every showConsentDialog call below gets this counter, so it reads 1 after No, is still 1
        // after the stored-choice call, and reaches 2 only after Yes.
        AtomicInteger asked = new AtomicInteger();
        Consent.showConsentDialog(main, asked::incrementAndGet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The privacy link starts a viewing activity but leaves the dialog open, so No can still
        // be clicked on it.
        dialog.findViewById(R.id.tvConsent).performClick();
        assertEquals(main.getString(R.string.privacy_policy_url), shadowOf(main).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.tvConsentNo).performClick();
        // No stores ACCEPTED_ONLY_NPA, not NOT_ACCEPTED, and the callback still runs once.
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA, Consent.getConsentType(main));
        assertEquals(1, asked.get());
        assertFalse(dialog.isShowing());

        // A stored choice skips the dialog and asks for the storage permission at once.
        Consent.showConsentDialog(main, asked::incrementAndGet);
        assertEquals(10, shadowOf(main).getLastRequestedPermission().requestCode);
        // The latest dialog is still the first one, so the stored choice built no new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // Storing NOT_ACCEPTED makes the next call show the dialog again instead of asking for the
        // permission.
        Consent.setConsentType(main, Consent.CONSENT_TYPE_NOT_ACCEPTED);
        Consent.showConsentDialog(main, asked::incrementAndGet);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConsentYes).performClick();
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(main));
        assertEquals(2, asked.get());
    }

    @Test
    public void backRefusesAndWithdrawReopensTheHomeScreen() throws Exception {
        AllInOneActivity main = AppRun.start();
        Consent.showConsentDialog(main, () -> { });
        // Cancelling acts as back; idling runs the work the cancel queued before the checks.
        ShadowDialog.getLatestDialog().cancel();
        AppRun.idle();
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(main));
        assertTrue(main.isFinishing());

        main = AppRun.start();
        Consent.setConsentType(main, Consent.CONSENT_TYPE_ACCEPTED);
        Consent.showWithdrawConsentDialog(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(main));
        // After the withdraw, the activity that AppRun.next returns must show its home fragment
        // resumed.
        AllInOneActivity reopened = AppRun.next(main);
        assertTrue(reopened.getSupportFragmentManager().findFragmentByTag("home").isResumed());
    }
}
