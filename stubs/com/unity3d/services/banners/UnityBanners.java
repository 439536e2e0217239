/*
 * Stand-in for the Unity Ads service, which is not rebuilt here: a plain replacement that lets the
 * app's ad code run. It shows no ads.
 */
package com.unity3d.services.banners;

/** Takes the legacy banner listener; this stand-in never calls it. */
public class UnityBanners {

    public static void setBannerListener(IUnityBannerListener bannerListener) {
    }
}
