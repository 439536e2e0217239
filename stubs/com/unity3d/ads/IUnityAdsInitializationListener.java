/*
 * Stand-in for the Unity Ads service, which is not rebuilt here: a plain replacement that lets the
 * app's ad code run. It shows no ads.
 */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
