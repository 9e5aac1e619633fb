/* Stand-in for the ad controller library: it has no ads, so every listener completes at once. */
package com.library.ads.controller;

import android.app.Activity;

import com.library.ads.controller.error.ControllerException;

import java.util.ArrayList;
import java.util.List;

public class AdController {

    private final Activity activity;
    private final List<AdControllerListener> listeners = new ArrayList<>();

    private AdController(Activity activity) {
        this.activity = activity;
    }

    public static AdController create(Activity activity) {
        return new AdController(activity);
    }

    /**
     * Registers the listener; with no ads to run it is completed straight away.
     */
    public void addListener(AdControllerListener listener) throws ControllerException {
        listeners.add(listener);
        listener.onComplete();
    }
}
