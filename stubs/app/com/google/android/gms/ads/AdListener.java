/* Stand-in for the Google Mobile Ads SDK's AdListener: callbacks with empty defaults. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
