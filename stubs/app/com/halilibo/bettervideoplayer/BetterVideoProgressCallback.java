/* Stand-in for BetterVideoPlayer's progress callback. */
package com.halilibo.bettervideoplayer;

public interface BetterVideoProgressCallback {

    /** Called about every 100 ms while playing, with both values in ms. */
    void onVideoProgressUpdate(int position, int duration);
}
