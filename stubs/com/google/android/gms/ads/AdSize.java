// Stand-in for the ad SDK (com.google.android.gms.ads), which no served package provides: see README.
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in: a banner size in dp. */
public final class AdSize {
    /** The height of a standard banner, in dp. */
    private static final int BANNER_HEIGHT = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as the given width in dp, at the standard banner height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height always 50; the SDK's varies with width.
        return new AdSize(width, BANNER_HEIGHT);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
