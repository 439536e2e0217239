/*
 * Runs a three-dialog rating prompt: a gate dialog asks whether the user likes the app, then "yes"
 * leads to a dialog offering a store link and "no" leads to one offering to email feedback.
 * showLikeOurAppDialog shows something only when a stored "rate_condition" counter has reached 4
 * and the "rated" flag read from Settings is false. Otherwise it adds one to the counter, so each
 * call counts as one chance to show the prompt. Choices that put the prompt off write "rated"
 * false through SettingsHelper and set the counter back to 0. Choices that settle it write "rated"
 * true, and cancelling any dialog finishes the host activity.
 */
package coloring.book.engine.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.girls.photo.editor.fairytale.coloring.R;
import com.smsbackupandroid.lib.Settings;

public class RateUs {

    /**
     * Counter example: starting from 0, calls one to four see 0, 1, 2 and 3, all below 4, and
     * raise the counter to 4. The fifth call sees 4 >= 4 and shows the dialog without raising the
     * counter again.
     */
    public static void showLikeOurAppDialog(final Activity activity) {

        if (!showRate(activity)) {
            updateRateCondition(activity);
            return;
        }

        final Dialog dialog = new Dialog(activity);
        // The window feature must be requested before setContentView, because Android refuses a
        // feature request after content is set, so this order has to stay.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rateus_background);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.rateus_likeourapp_dialog);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(), "fonts/Rubik-Bold.ttf"));

        TextView tvSubTitle = dialog.findViewById(R.id.tvSubTitle);
        tvSubTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(), "fonts/Rubik-Regular.ttf"));
        // The subtitle resource holds an "@AppName" placeholder, which is replaced with the
        // app_name string here.
        tvSubTitle.setText(activity.getString(R.string.rateus_do_you_love_using_appname).replace("@AppName", activity.getString(R.string.app_name)));

        dialog.findViewById(R.id.btnRateUsYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is built on the same activity before this one is dismissed.
                showRateDialog(activity);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnRateUsNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog(activity);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves the user eligible but sets the counter back to zero, so the gate
                // shows again only after four more calls.
                SettingsHelper.setBoolean(activity, "rated", false);
                resetRateCondition(activity);
                dialog.dismiss();
            }
        });

        // Outside touches are turned off, so this handler runs on other cancels such as the back
        // key; besides resetting like close, it also ends the activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SettingsHelper.setBoolean(activity, "rated", false);
                resetRateCondition(activity);
                activity.finish();
            }
        });

        dialog.show();
    }

    /**
     * No gate check runs here, so callers can show this dialog directly and skip the like-our-app
     * question.
     */
    public static void showRateDialog(final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rateus_background);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.rateus_rate_dialog);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(), "fonts/Rubik-Bold.ttf"));

        TextView tvSubTitle = dialog.findViewById(R.id.tvSubTitle);
        tvSubTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(), "fonts/Rubik-Regular.ttf"));

        dialog.findViewById(R.id.btnRateUsYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the store is tried, so it stays true even when no app
                // can open the link.
                SettingsHelper.setBoolean(activity, "rated", true);

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The target is the rateUrlPrefix resource followed directly by this app's package
                // name, with no separator added.
                intent.setData(Uri.parse(activity.getString(R.string.rateUrlPrefix) + activity.getPackageName()));
                openStoreLink(activity, intent);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnRateUsNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining to rate ends the prompting in the same way as rating does.
                SettingsHelper.setBoolean(activity, "rated", true);
                dialog.dismiss();
            }
        });

        // "Later" and close run identical steps: not rated, with the counter back to zero.
        dialog.findViewById(R.id.btnRateUsLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.setBoolean(activity, "rated", false);
                resetRateCondition(activity);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.setBoolean(activity, "rated", false);
                resetRateCondition(activity);
                dialog.dismiss();
            }
        });

        // As in the gate dialog, cancelling resets the prompt and also finishes the activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SettingsHelper.setBoolean(activity, "rated", false);
                resetRateCondition(activity);
                activity.finish();
            }
        });

        dialog.show();
    }

    /**
     * Every exit from this dialog writes "rated" true and none resets the counter, so after
     * reaching feedback the gate stays closed.
     */
    public static void showFeedbackDialog(final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rateus_background);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.rateus_sendfeedback);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(), "fonts/Rubik-Bold.ttf"));

        TextView tvSubTitle = dialog.findViewById(R.id.tvSubTitle);
        tvSubTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(), "fonts/Rubik-Regular.ttf"));

        dialog.findViewById(R.id.btnRateUsYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.setBoolean(activity, "rated", true);

                // ACTION_SENDTO with a bare mailto URI matches only email handlers. The recipient
                // is written as "name <address>" from resources, and the body is empty.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO)
                        .setData(new Uri.Builder().scheme("mailto").build())
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.developer_name) +
                                " <" + activity.getString(R.string.mail_adress) + ">"})
                        .putExtra(Intent.EXTRA_SUBJECT, "Feedback " + activity.getString(R.string.app_name))
                        .putExtra(Intent.EXTRA_TEXT, "");

                // resolveActivity returns null when no activity matches the intent, and the
                // comparison below also rejects the fallback component.
                ComponentName emailApp = emailIntent.resolveActivity(activity.getPackageManager());
                // The intent resolves to this component when no real app can handle it
                ComponentName unsupportedAction =
                        ComponentName.unflattenFromString("com.android.fallback/.Fallback");
                // When the chooser launches, this dialog is left open; it is dismissed only on the
                // two failure paths, each after a toast.
                if (emailApp != null && !emailApp.equals(unsupportedAction)) {
                    try {
                        // The chooser lets the user pick among several email apps; the start can
                        // still fail, and that case is caught below.
                        Intent chooser = Intent.createChooser(emailIntent, "Send email with");
                        activity.startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "Couldn't find an email app and account",
                                Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(activity, "Couldn't find an email app and account",
                            Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }
        });

        // Turning down feedback also marks the app as rated, which ends future prompts.
        dialog.findViewById(R.id.btnRateUsNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.setBoolean(activity, "rated", true);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.setBoolean(activity, "rated", true);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SettingsHelper.setBoolean(activity, "rated", true);
                activity.finish();
            }
        });

        dialog.show();
    }

    /** Opens a store link; with no app for it, a toast says so. */
    public static void openStoreLink(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Couldn't find an app to open the store", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the default threshold of 4; the overload below takes a caller-chosen count.
     */
    public static boolean showRate(Context context) {
        return !Settings.getBoolean(context, "rated", false) && isRateCondition(context, 4);
    }

    public static boolean showRate(Context context, int count) {
        return !Settings.getBoolean(context, "rated", false) && isRateCondition(context, count);
    }

    public static boolean isRateCondition(Context context, int count) {
        // A missing key reads as 0. The test is >=, so a counter that has passed the threshold
        // still qualifies; a count of 0 or less is always met.
        return Settings.getInt(context, "rate_condition", 0) >= count;
    }

    public static void updateRateCondition(Context context) {
        // The value is read, then written back plus one, with no upper limit; it grows until
        // resetRateCondition sets it back to zero.
        Settings.setInt(context, "rate_condition", Settings.getInt(context, "rate_condition", 0) + 1);
    }

    public static void resetRateCondition(Context context) {
        // After this, showRate(context) stays false until updateRateCondition has run four more
        // times.
        Settings.setInt(context, "rate_condition", 0);
    }
}
