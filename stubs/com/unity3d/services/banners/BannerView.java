/*
 * Stand-in for the Unity Ads service, which is not rebuilt here: a plain replacement that lets the
 * app's ad code run. It shows no ads.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

/** A plain placeholder banner that says it is an ad. */
public class BannerView extends TextView {

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerClick(BannerView bannerAdView);

        void onBannerLeftApplication(BannerView bannerAdView);
    }

    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setWidth((int) (size.getWidth() * density));
        setHeight((int) (size.getHeight() * density));
        setGravity(android.view.Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad (" + placementId + ")");
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Calls onBannerLoaded at once, inside load(). Unity Ads requests a banner and answers
        // later, possibly with onBannerFailedToLoad.
        if (listener != null) {
            listener.onBannerLoaded(this);
        }
    }
}
