/* Stand-in for the ad SDK's native ad cache: never fills, the list stays empty unless ads are added. */
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {

    private static NativeAdManager instance;
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    private NativeAdManager() {
    }

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    public void addAd(UnifiedNativeAd ad) {
        nativeAds.add(ad);
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return nativeAds;
    }

    public void clear() {
        nativeAds.clear();
    }
}
