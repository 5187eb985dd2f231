package com.alrenor.design.appp1.ads;

/**
 * Ad placements.
 */
public final class AdConfig {

    /** The banner under a photo viewer's content. */
    public static final String CONTENT = "content";

    private AdConfig() {
    }
}
