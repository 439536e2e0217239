/*
 * Stand-in for the Unity Ads service, which is not rebuilt here: a plain replacement that lets the
 * app's ad code run. It shows no ads.
 */
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
