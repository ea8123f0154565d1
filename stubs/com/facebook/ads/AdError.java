package com.facebook.ads;

/**
 * Stand-in for the ad network's SDK: why an ad could not be had. a() gives the error code.
 */
public class AdError {
    /** The code given when the network has no ad to fill the placement. */
    public static final int NO_FILL = 1001;

    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
