package app.ads.mediation;

import com.google.android.gms.ads.mediation.NetworkExtras;

/** Network extras for mediation. */
@Deprecated
public interface MediationExtras extends NetworkExtras {}
