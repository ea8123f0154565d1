package com.facebook.ads;

/**
 * Stand-in for the ad network's SDK: the events of a full-screen ad. c(Ad) is the ad loaded.
 */
public interface InterstitialAdListener {
    void onError(Ad ad, AdError adError);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
