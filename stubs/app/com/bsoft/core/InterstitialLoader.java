/* Stand-in for the ad SDK's interstitial loader: only its listener type is used. */
package com.bsoft.core;

public class InterstitialLoader {

    /**
     * Told how an interstitial load ended and when the shown ad was closed.
     */
    public interface Listener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdClosed();
    }
}
