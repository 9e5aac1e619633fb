/* Stand-in for the ad SDK's cross-promotion tracker: only counts how often "more apps" opened. */
package com.bsoft.core;

public class MoreAppsTracker {

    private static int openCount;

    private MoreAppsTracker() {
    }

    public static void onMoreAppsOpened() {
        openCount++;
    }

    public static int getOpenCount() {
        return openCount;
    }
}
