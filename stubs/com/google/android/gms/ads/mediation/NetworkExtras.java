// Stand-in for the ad SDK (com.google.android.gms.ads), which no served package provides: see README.
package com.google.android.gms.ads.mediation;

/** Stand-in: extras a mediation network may add to a request. */
public interface NetworkExtras {
}
