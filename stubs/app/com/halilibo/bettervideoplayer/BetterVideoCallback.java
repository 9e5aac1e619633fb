/* Stand-in for BetterVideoPlayer's callback: what the player tells its host. */
package com.halilibo.bettervideoplayer;

public interface BetterVideoCallback {

    /** The player was stopped and released. */
    void onStopped(BetterVideoPlayer player);

    /** Playback started ({@code true}) or paused ({@code false}). */
    void onPlayStateChanged(boolean playWhenReady);

    /** Playback started. */
    void onStarted(BetterVideoPlayer player);

    /** Playback paused. */
    void onPaused(BetterVideoPlayer player);

    /** The source is being prepared. */
    void onPreparing(BetterVideoPlayer player);

    /** The source is prepared and can play. */
    void onPrepared(BetterVideoPlayer player);

    /** Buffering progress, in percent. */
    void onBuffering(int percent);

    /** The source could not be opened or played. */
    void onError(BetterVideoPlayer player, Exception e);

    /** Playback reached the end. */
    void onCompletion(BetterVideoPlayer player);

    /** Buffering progress, in percent, with the player. */
    void onBuffering(int percent, BetterVideoPlayer player);

    /** The on-screen controls were shown or hidden; this player draws none, so it is not called. */
    void onToggleControls(BetterVideoPlayer player, boolean controlsShown);
}
