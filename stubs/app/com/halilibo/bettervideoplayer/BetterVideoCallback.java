/* Stand-in for BetterVideoPlayer's callback: what the player tells its host. */
package com.halilibo.bettervideoplayer;

public interface BetterVideoCallback {

    /** The player was stopped and released. */
    void a(BetterVideoPlayer player);

    /** Playback started ({@code true}) or paused ({@code false}). */
    void a(boolean playWhenReady);

    /** Playback started. */
    void b(BetterVideoPlayer player);

    /** Playback paused. */
    void c(BetterVideoPlayer player);

    /** The source is being prepared. */
    void d(BetterVideoPlayer player);

    /** The source is prepared and can play. */
    void e(BetterVideoPlayer player);

    /** Buffering progress, in percent. */
    void a(int percent);

    /** The source could not be opened or played. */
    void a(BetterVideoPlayer player, Exception e);

    /** Playback reached the end. */
    void f(BetterVideoPlayer player);

    /** Buffering progress, in percent, with the player. */
    void a(int percent, BetterVideoPlayer player);

    /** The on-screen controls were shown or hidden; this player draws none, so it is not called. */
    void a(BetterVideoPlayer player, boolean controlsShown);
}
