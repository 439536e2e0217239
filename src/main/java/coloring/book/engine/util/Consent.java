/*
 * Keeps the user's consent choice as an int in the private "consent" preferences file and an EEA
 * flag as a boolean in a separate "consent_eea" file, then drives two dialogs from that state.
 * showConsentDialog reads the stored type and skips the dialog when either accepted value is
 * saved. Otherwise its buttons save a type before running the caller's runnable, and cancelling
 * saves the unaccepted type and finishes the activity. showWithdrawConsentDialog resets the type
 * and restarts AllInOneActivity.
 */
package coloring.book.engine.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import coloring.book.engine.activities.AllInOneActivity;
import coloring.book.engine.activities.HomeActivity;

import com.girls.photo.editor.fairytale.coloring.R;

public class Consent {

    /**
     * These three values are the only ones this class stores under "consent_type"; 0 also serves
     * as the default when nothing has been saved.
     */
    public static final int CONSENT_TYPE_ACCEPTED = 1;
    public static final int CONSENT_TYPE_ACCEPTED_ONLY_NPA = 2;
    public static final int CONSENT_TYPE_NOT_ACCEPTED = 0;

    /**
     * Returns CONSENT_TYPE_NOT_ACCEPTED on first launch, so a fresh install always reaches the
     * dialog path of showConsentDialog.
     */
    public static final int getConsentType(Context context){
        SharedPreferences pref = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
        return pref.getInt("consent_type", CONSENT_TYPE_NOT_ACCEPTED);
    }

    public static final void setConsentType(Context context, int value){
        SharedPreferences pref = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("consent_type", value);
        // commit writes synchronously, so a getConsentType call made right after this returns
        // already sees the new value.
        editor.commit();
    }

    public static final boolean isConsentEEA(Context context) {
        SharedPreferences pref = context.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
        // Defaults to true when no value was ever stored, and is kept apart from the consent type
        // file.
        return pref.getBoolean("consent_eea", true);
    }

    public static final void setConsentEEA(Context context, boolean value){
        SharedPreferences pref = context.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("consent_eea", value);
        editor.commit();
    }

    public static void showConsentDialog(final Activity activity, final Runnable askPermissionRunnable) {
        int consentType = getConsentType(activity);
        // With either accepted value saved, storage permission is requested directly with request
        // code 10; the caller's runnable is not run on this path.
        if(consentType == CONSENT_TYPE_ACCEPTED || consentType == CONSENT_TYPE_ACCEPTED_ONLY_NPA){
            PermissionUtils.askPermission(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10, null);
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.consent_bg);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches are ignored, but the back key can still cancel the dialog, which reaches
        // the cancel listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.consent_dialog);

        TextView tvConsent = dialog.findViewById(R.id.tvConsent);
        tvConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))));
            }
        });
        dialog.findViewById(R.id.btnConsentYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is saved before the runnable runs, so code in the runnable that reads
                // getConsentType sees CONSENT_TYPE_ACCEPTED.
                setConsentType(activity, CONSENT_TYPE_ACCEPTED);
                askPermissionRunnable.run();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tvConsentNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The decline control still saves CONSENT_TYPE_ACCEPTED_ONLY_NPA rather than
                // CONSENT_TYPE_NOT_ACCEPTED, and continues to the same runnable.
                setConsentType(activity, CONSENT_TYPE_ACCEPTED_ONLY_NPA);
                askPermissionRunnable.run();
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling stores 0, so the next call to showConsentDialog shows the dialog
                // again.
                setConsentType(activity, CONSENT_TYPE_NOT_ACCEPTED);
                activity.finish();
            }
        });
        // When HomeActivity.isActivityActive is false, the dialog is built but never shown and no
        // choice is saved.
        if(HomeActivity.isActivityActive){
            dialog.show();
        }
    }

    public static void showWithdrawConsentDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.consent_bg);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.consent_dialog2);

        dialog.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the choice and then restarting the activity that shows the home screen
                // sends the user back through the unconsented state.
                setConsentType(activity, CONSENT_TYPE_NOT_ACCEPTED);
                activity.startActivity(new Intent(activity, AllInOneActivity.class));
                activity.finish();
            }
        });

        dialog.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing keeps the stored consent type unchanged.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
