/* Stand-in for the ad SDK's banner helper: never fills, the container stays empty. */
package com.bsoft.core;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAd {

    private final Activity activity;
    private final FrameLayout container;
    private String adUnitId;

    private BannerAd(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public static BannerAd with(Activity activity, FrameLayout container) {
        return new BannerAd(activity, container);
    }

    public BannerAd setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * Requests a banner; there is never one to show, so the container is left as it is.
     */
    public void load() {
    }
}
