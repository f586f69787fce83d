/*
 * Holds a version name string and two license path strings as constants, on a singleton whose
 * private constructor prevents other instances.
 */
package ly.img.android.sdk;

@SuppressWarnings("all")
public final class _BRIVATIXInternalConfig_ {
  public static final _BRIVATIXInternalConfig_ INSTANCE = new _BRIVATIXInternalConfig_();

  public static final String versionName = "10.10.3";

  public static final String pesdkLicensePath = "";

  public static final String vesdkLicensePath = "";

  private _BRIVATIXInternalConfig_() {
  }
}
