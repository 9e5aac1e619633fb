/* Stand-in for the ad SDK's native ad view loader: never fills, the container stays empty. */
package com.bsoft.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NativeAdLoader {

    /** The ad SDK's "no fill" error code. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Context context;
    private final FrameLayout container;
    private final int layout;
    private final String adUnitId;
    private AdListener listener;

    private NativeAdLoader(Builder builder) {
        context = builder.context;
        container = builder.container;
        layout = builder.layout;
        adUnitId = builder.adUnitId;
    }

    /**
     * Starts a load; it ends with no fill, told to the listener (if one is set by then) on the
     * main thread.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailed(ERROR_CODE_NO_FILL);
            }
        });
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public interface AdListener {
        void onAdLoaded();

        void onAdFailed(int errorCode);
    }

    public static class Builder {
        private final Context context;
        private FrameLayout container;
        private int layout;
        private String adUnitId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContainer(FrameLayout container) {
            this.container = container;
            return this;
        }

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }
}
