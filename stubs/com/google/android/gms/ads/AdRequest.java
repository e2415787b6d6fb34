// Stand-in for the ad SDK (com.google.android.gms.ads), which no served package provides: see README.
package com.google.android.gms.ads;

/** Stand-in: a request carries nothing, since no ad service reads it. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
