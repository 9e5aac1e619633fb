/* Stand-in for the ad controller library's listener. */
package com.library.ads.controller;

public interface AdControllerListener {

    /** Called when the controller has finished with its ads. */
    default void onComplete() {
    }
}
