package com.facebook.ads;

/**
 * Stand-in for the ad network's SDK, which no registry serves: an ad as the listener sees it.
 */
public interface Ad {
}
