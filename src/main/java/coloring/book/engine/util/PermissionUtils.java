package coloring.book.engine.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs an action at once when its permissions are granted; otherwise requests them and keeps the
 * action until the answer comes back through onRequestPermissionsResult.
 */
public class PermissionUtils {
    /**
     * Only one action is kept. A second request before the answer replaces the first.
     */
    private static Runnable pendingAction;

    public static void askPermission(Activity activity, String[] permissions, int requestCode, Runnable action) {
        for (String permission : permissions) {
            // One missing permission is enough to request the whole set again.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingAction = action;
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        if (action != null) {
            action.run();
        }
    }

    /**
     * For a request of ours: when every permission is granted, runs onGranted, or else the kept
     * action; when one is refused, runs onDenied.
     */
    public static void onRequestPermissionsResult(boolean isOurRequest, int[] grantResults, Runnable onGranted, Runnable onDenied) {
        if (!isOurRequest) {
            return;
        }
        // Taken and cleared before the results are read, so a refusal drops the kept action as
        // well.
        Runnable action = pendingAction;
        pendingAction = null;
        // An empty grantResults shows no refusal, so the granted branch runs.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (onDenied != null) {
                    onDenied.run();
                }
                return;
            }
        }
        // When onGranted is given, it runs instead of the kept action, not as well.
        Runnable granted = onGranted != null ? onGranted : action;
        if (granted != null) {
            granted.run();
        }
    }
}
