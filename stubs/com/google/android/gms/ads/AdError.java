// Stand-in for the ad SDK (com.google.android.gms.ads), which no served package provides: see README.
package com.google.android.gms.ads;

/** Stand-in: the error a full-screen ad may report; the stand-in ads never fail. */
public class AdError {
}
