package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's full-screen ad. There is no ad server here, so a() (load) always
 * answers onError with a no-fill code; c() (show) and b() (destroy) have nothing to act on.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean destroyed = false;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null && !destroyed) {
            listener.onError(this, new AdError(AdError.NO_FILL));
        }
    }

    public void b() {
        destroyed = true;
        listener = null;
    }

    public void c() {
    }
}
