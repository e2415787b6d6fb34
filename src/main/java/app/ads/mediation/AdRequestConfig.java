package app.ads.mediation;

import android.location.Location;

import app.ads.Gender;

import java.util.Date;
import java.util.Set;

/** Config for ad request. */
@Deprecated
public class AdRequestConfig {

  /**
   * Only field this config keeps, and it may be null since the constructor stores its argument as
   * given.
   */
  public final Location location;

  /**
   * Birthday, gender, keywords and the testing flag are accepted but dropped.
   */
  public AdRequestConfig(
      Date birthday,
      Gender gender,
      Set<String> keywords,
      boolean isTesting,
      Location location) {
    // Only the location is kept; the other params are ignored.
    this.location = location;
  }
}
