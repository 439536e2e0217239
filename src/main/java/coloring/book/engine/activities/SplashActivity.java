/*
 * Launch screen that shows a loading animation and copies bundled assets after a version change or
 * after a failed copy, then opens AllInOneActivity and closes itself. The copy outcome is kept in
 * the copy_files preferences and the last version name through SettingsHelper, and onCreate reads
 * both to decide whether the copy can be skipped. The remaining helpers read ad settings, product
 * ids and the Facebook flag for callers.
 */
package coloring.book.engine.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import coloring.book.engine.util.CopyAssetsAsyncTask;
import coloring.book.engine.util.SettingsHelper;

import com.girls.photo.editor.fairytale.coloring.R;
import com.smsbackupandroid.lib.MarketingHelper;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // The animation is looked up by name; 0 means there is no such resource, and the animation
        // is skipped.
        int animID = getResources().getIdentifier(
                "progress_anim", "anim", getPackageName());
        if (animID != 0) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    animID);
            animation.setDuration(1000);
            ImageView loadingView = findViewById(R.id.splash_loading);
            loadingView.startAnimation(animation);
        }

        // Makes sure the external files directory is created
        getApplicationContext().getExternalFilesDir(null);

        // isNewVersion runs first and stores the current version as a side effect, so a later call
        // in the same launch returns false. The copy is skipped only when the version is unchanged
        // and the previous copy succeeded.
        if (!isNewVersion() && getCopyFilesResult()) {
            startMainActivity();
            finish();
        } else {
            // Stored before the copy, so a copy cut short (the process killed) is retried next time.
            setCopyFilesResult(false);
            CopyAssetsAsyncTask copyAssetsAsyncTask = new CopyAssetsAsyncTask(
                    getApplicationContext()) {
                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    Log.d("AssetsUtils", "postexecute result = " + result);

                    // Storing the outcome makes a failed copy run again on the next launch even
                    // when the version is unchanged; the main screen opens either way, with a
                    // disk-space message on failure.
                    setCopyFilesResult(result);
                    if (result) {
                        startMainActivity();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "free disk space, please!", Toast.LENGTH_LONG)
                                .show();
                        startMainActivity();
                        finish();
                    }

                }

            };
            copyAssetsAsyncTask.execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MarketingHelper.reportRetantion(this, null);
    }

    private void startMainActivity() {
        startActivity(new Intent(this, AllInOneActivity.class));

    }

    /**
     * Returns true and stores the current version when it differs from the stored one. If the
     * package info can't be read, nothing is stored and it returns true, so the copy runs.
     */
    public boolean isNewVersion() {
        String lastVersion = SettingsHelper.getString(this,
                "last_version", "");
        try {
            String versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
            if (lastVersion.equals(versionName)) {
                return false;
            }
            SettingsHelper.setString(this, "last_version",
                    versionName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean getCopyFilesResult() {
        SharedPreferences prefs = getSharedPreferences("copy_files",
                Context.MODE_PRIVATE);
        // Defaults to true, so when no result is stored only the version check decides whether to
        // copy.
        return prefs.getBoolean("copy_files_result", true);
    }

    public void setCopyFilesResult(boolean result) {
        SharedPreferences prefs = getSharedPreferences("copy_files",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("copy_files_result", result);
        editor.commit();
    }

    /**
     * Unlike the fragment's check, no purchase flag is read: only the show_ads resource and a
     * package name containing "full" count.
     */
    public boolean IsAdsHidden() {
        if (!getResources().getBoolean(R.bool.show_ads)) {
            return true;
        }
        return isFullVersion();
    }

    protected boolean isFullVersion() {
        return getPackageName().contains("full");
    }

    /**
     * Reads a count, then the keys productId0 up to one below that count; with ProductIdsCount 2
     * it returns the values of productId0 and productId1. A missing count gives an empty list.
     */
    public List<String> getProductIds() {
        SharedPreferences prefs = getSharedPreferences("productIds",
                Context.MODE_PRIVATE);
        List<String> productIds = new ArrayList<String>();
        int productIdsCount = prefs.getInt("ProductIdsCount", 0);
        for (int i = 0; i < productIdsCount; i++) {
            productIds.add(prefs.getString("productId" + i, ""));
        }
        return productIds;
    }

    public boolean isFacebookPosted() {
        SharedPreferences prefs = getSharedPreferences("facebook",
                Context.MODE_PRIVATE);
        boolean result = prefs.getBoolean("facebook_posted", false);
        Log.d("facebook", "facebook_posted = " + result);
        return result;
    }
}
