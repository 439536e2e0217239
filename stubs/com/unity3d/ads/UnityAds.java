/*
 * Stand-in for the Unity Ads service, which is not rebuilt here: a plain replacement that lets the
 * app's ad code run. It shows no ads.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Initialisation completes, every load succeeds, and every show starts and completes at once. */
public class UnityAds {

    public enum UnityAdsInitializationError { }

    public enum UnityAdsLoadError { }

    public enum UnityAdsShowError { }

    public enum UnityAdsShowCompletionState { COMPLETED }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The game ID and test mode are ignored, and onInitializationFailed is never called. Unity Ads
     * registers with its service and can fail.
     */
    public static void initialize(Context context, String gameId, boolean testMode, final IUnityAdsInitializationListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onInitializationComplete();
            }
        });
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, final String placementId, UnityAdsShowOptions options, final IUnityAdsShowListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            }
        });
    }
}
