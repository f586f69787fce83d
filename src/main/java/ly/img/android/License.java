/*
 * Parses, represents and answers questions about an SDK license, which is either a JSON document
 * or that document in Base64. The parsing constructor keeps the license text minus its signature
 * as content for later signature checks. It reads owner, platform, domains, app identifiers,
 * products, features and expiry, and folds the expiry time into the expired, expiresSoon and
 * unrestricted flags. A separate constructor builds an unrestricted demo license for one product
 * without any JSON. The nested SemVersion type parses and orders version strings for feature
 * gating.
 */
package ly.img.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class License {
  /**
   * Feature set given to a demo license for PESDK; the other products get defaultFeatures, which
   * adds TRIM, AUDIO, VIDEO_LIBRARY and COMPOSITION.
   */
  private static final Feature[] pesdkFeatures;
  private static final Feature[] defaultFeatures;
  static {
    pesdkFeatures = new Feature[]{
      Feature.TEXT, Feature.BRUSH, Feature.FOCUS, Feature.FRAME, Feature.MAGIC, Feature.CAMERA, Feature.FILTER, Feature.STICKER, Feature.OVERLAY,
      Feature.TRANSFORM, Feature.ADJUSTMENTS, Feature.TEXT_DESIGN, Feature.ALLOW_CUSTOM_ASSET
    };
    defaultFeatures = new Feature[] {
      Feature.TRIM, Feature.TEXT, Feature.BRUSH, Feature.FOCUS, Feature.FRAME, Feature.MAGIC, Feature.CAMERA, Feature.FILTER, Feature.STICKER, Feature.OVERLAY,
      Feature.TRANSFORM, Feature.ADJUSTMENTS, Feature.TEXT_DESIGN, Feature.AUDIO, Feature.VIDEO_LIBRARY, Feature.COMPOSITION, Feature.ALLOW_CUSTOM_ASSET
    };
  }

  private final String signature;
  private final String content;
  private final String owner;
  private final String platform;
  private final String version;
  private final String[] domains;
  private final String[] appIdentifiers;
  private final boolean unrestricted;
  private final boolean expired;
  private final boolean expiresSoon;
  private final boolean enterprise;
  final String minimumSdkVersion;
  private BRIVATIXProduct[] products;
  private final String apiToken;
  private final Feature[] features;

  public final String[] getDomains() {
    return domains;
  }

  /**
   * Identity comparison is enough because products holds enum-like constants produced by
   * BRIVATIXProduct.parse or set directly.
   */
  public final boolean hasProduct(final BRIVATIXProduct product) {
    for (BRIVATIXProduct p : products) {
      if (product == p) {
        return true;
      }
    }
    return false;
  }

  public final String getContent() {
    return content;
  }

  public final String getPlatform() {
    return platform;
  }

  /**
   * Reads the license text from a string resource and treats it as a JSON license; the flag is not
   * read by the parsing constructor.
   */
  public License(int resource) throws LicenseInvalidException {
    this(getStringResource(resource), true);
  }

  public License(String content) throws LicenseInvalidException {
    this(content, false);
  }

  /**
   * Demo license with no signature or content; unrestricted is true, so app identifier checks pass
   * and the verifier skips signature checking for it.
   */
  public License(final BRIVATIXProduct product) {
    final String version = "2.4";
    final String apiToken = SdkCore.getPackageName();

    this.domains = new String[] { "https://api.vendor.example" };

    this.owner = "DEMO";
    this.signature = null;
    this.content = null;
    this.version = version;
    this.platform = "android";
    this.apiToken = apiToken;

    this.enterprise = false;
    this.expired = false;
    this.expiresSoon = false;
    this.appIdentifiers = null;
    this.unrestricted = true;

    this.features = product == BRIVATIXProduct.PESDK ? pesdkFeatures : defaultFeatures;
    this.products = new BRIVATIXProduct[] { product };
    this.minimumSdkVersion = null;
  }

  /**
   * Removes the signature from the license content
   *
   * @param licenseContent The initial String content from the license file
   * @return The String from the given parameter without any signatures
   */
  private String stripSignature(final String licenseContent) {
    // Everything from the character before the "signature" key up to, but not including, the last
    // character is cut out, so the signed text is what remains. For {"a":1,"signature":"x"} the
    // key starts at 7, deletion covers 6 up to the closing brace, and {"a":1} is left. With no
    // signature key the result is empty.
    final int startIndex = licenseContent.indexOf("\"signature\"");

    if (startIndex >= 0) {
      final int start = startIndex - 1;
      final int end = licenseContent.length() - 1;

      final StringBuilder contentBuilder = new StringBuilder(licenseContent);
      contentBuilder.delete(start, end);

      return contentBuilder.toString();
    } else {
      return "";
    }
  }

  private String removeNewlines(final String content) {
    return content.replace("\n", "").replace("\r", "");
  }

  /**
   * Any missing required key (signature, domains, owner, platform, api_token, enterprise_license,
   * app_identifiers) raises JSONException, which is rethrown as LicenseInvalidException.
   */
  private License(final String licenseContent, final boolean jsonLicense) throws LicenseInvalidException {
    String tmpLicenseContent = licenseContent.trim();

    // Text not starting with a brace is assumed to be Base64 and is decoded before parsing.
    if (!tmpLicenseContent.startsWith("{")) {
      byte[] decodedLicenseBytes = Base64.decode(tmpLicenseContent, Base64.DEFAULT);
      tmpLicenseContent = new String(decodedLicenseBytes).trim();
    } else {
      // Spaces are removed only when the JSON spans several lines, so single-line JSON keeps its
      // spacing and the content that is later verified matches it byte for byte.
      if (tmpLicenseContent.indexOf("\n") >= 0) {
        tmpLicenseContent = tmpLicenseContent.replace("\n", "");
        tmpLicenseContent = tmpLicenseContent.replace("\r", "");
        tmpLicenseContent = tmpLicenseContent.replace(" ", "");
      }
    }

    try {
      // Content is taken before JSON parsing so the exact normalized text, not a re-serialization,
      // is what the signature is checked against.
      this.content = stripSignature(tmpLicenseContent);

      final JSONObject contentObject = new JSONObject(tmpLicenseContent);
      this.signature = removeNewlines(contentObject.getString("signature"));

      final JSONArray domainsArray = contentObject.getJSONArray("domains");
      domains = new String[domainsArray.length()];

      for (int i = 0; i < domains.length; i++) {
        domains[i] = domainsArray.getString(i);
      }

      this.owner = contentObject.getString("owner");
      // A license without a version counts as 2.0, which places it in the pre-2.4 branch that adds
      // extra features below.
      this.version = contentObject.has("version") ? contentObject.getString("version") : "2.0";
      this.platform = contentObject.getString("platform");
      this.apiToken = contentObject.getString("api_token");

      this.enterprise = contentObject.getBoolean("enterprise_license");
      this.minimumSdkVersion = contentObject.has("minimum_sdk_version") ? contentObject.getString("minimum_sdk_version") : null;

      final JSONArray identifiersArray = contentObject.getJSONArray("app_identifiers");
      this.appIdentifiers = new String[identifiersArray.length()];

      for (int i = 0; i < identifiersArray.length(); i++) {
        this.appIdentifiers[i] = identifiersArray.getString(i);
      }

      // expires_at is in seconds; when missing or JSON null it becomes Long.MAX_VALUE, so the
      // license never expires.
      final long expiresAt = contentObject.has("expires_at") && !contentObject.isNull("expires_at") ? contentObject.getLong("expires_at") : Long.MAX_VALUE;
      final long timeInSecond = new Date().getTime() / 1000;

      if (expiresAt < timeInSecond) {
        this.expired = true;
        this.expiresSoon = false;
        this.unrestricted = false;
      } else if (expiresAt - (60 * 60 * 24 * 2) < timeInSecond) {
        this.expired = false;
        this.expiresSoon = true;
        this.unrestricted = false;

        final long finalExpiresAt = expiresAt;

        // The toast is posted to the main looper so it can be shown even when the license is
        // parsed on a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(PESDK.getAppContext(), "Your PESDK license expire soon at: " + new Date(finalExpiresAt * 1000).toString(), Toast.LENGTH_LONG).show();
          }
        });
      } else {
        this.expired = false;
        this.expiresSoon = false;
        this.unrestricted = false;
      }

      Feature[] versionFeatures;
      try {
        // Licenses below version 2.4.0 also get ALLOW_CUSTOM_ASSET and WHITE_LABEL, plus
        // NO_EXPORT_TRACKING if they are enterprise; a version that cannot be parsed gets none of
        // these.
        if (SemVersion.parse(this.version).compareVersion(new SemVersion(2, 4, 0)) < 0) {
          if (this.enterprise) {
            versionFeatures = new Feature[]{Feature.NO_EXPORT_TRACKING, Feature.ALLOW_CUSTOM_ASSET, Feature.WHITE_LABEL};
          } else {
            versionFeatures = new Feature[]{Feature.ALLOW_CUSTOM_ASSET, Feature.WHITE_LABEL};
          }
        } else  {
          versionFeatures = new Feature[0];
        }
      } catch (ParseException e) {
        versionFeatures = new Feature[0];
      }

      // The version features are appended after the listed ones only when a features array exists;
      // without it the array stays empty and hasFeature throws.
      if (contentObject.has("features")) {
        final JSONArray featuresArray = contentObject.getJSONArray("features");
        final int featuresLength = featuresArray.length();
        features = new Feature[featuresLength + versionFeatures.length];

        for (int i = 0; i < featuresLength; i++) {
          features[i] = Feature.parse(featuresArray.getString(i));
        }

        System.arraycopy(versionFeatures, 0, features, featuresLength, versionFeatures.length);
      } else {
        features = new Feature[0];
      }

      // Any failure while reading products, including an unknown product name, falls back to a
      // PESDK-only license instead of rejecting it.
      try {
        if (contentObject.has("products")) {
          final JSONArray productsArray = contentObject.getJSONArray("products");
          this.products = new BRIVATIXProduct[productsArray.length()];

          for (int i = 0; i < productsArray.length(); i++) {
            this.products[i] = BRIVATIXProduct.parse(productsArray.getString(i));
          }
        } else {
          this.products = new BRIVATIXProduct[]{BRIVATIXProduct.PESDK};
        }
      } catch (Exception e) {
        this.products = new BRIVATIXProduct[]{BRIVATIXProduct.PESDK};
      }

    } catch (JSONException e) {
      throw new LicenseInvalidException("The license file could not be parsed.", e);
    }
  }

  /**
   * Matching ignores case and also accepts each identifier with ".test" appended, so a license for
   * com.app accepts com.app.test.
   */
  public final boolean isAppIdentifierValid(final String currentAppIdentifier) {
    if (this.unrestricted) {
      return true;
    }

    for (int i = 0; i < this.appIdentifiers.length; i++) {
      if (this.appIdentifiers[i].equalsIgnoreCase(currentAppIdentifier) || (this.appIdentifiers[i] + ".test").equalsIgnoreCase(currentAppIdentifier)) {
        return true;
      }
    }

    return false;
  }

  /**
   * An expired license still answers normally after logging; only an empty feature list stops the
   * check, by throwing AuthorizationException.
   */
  public final boolean hasFeature(final Feature feature) {
    if (this.expired) {
      for (int i = 0; i < 10; i++) {
        Log.e("LICENSE","Your trial license has expired. Please contact our sales staff at sales@vendor.example.");
      }
    }
    if (features.length == 0) {
      throw new AuthorizationException("Please update your Licence version");
    }

    for (int i = 0; i < features.length; i++) {
      if (features[i] == feature) {
        return true;
      }
    }

    return false;
  }

  public final String getSignature() {
    return signature;
  }

  public final String getApiToken() {
    return apiToken;
  }

  public final boolean isUnrestricted() {
    return unrestricted;
  }

  /**
   * Needs PESDK.getAppContext() to be available when called.
   */
  public static String getStringResource(int res) {
    Context context = PESDK.getAppContext();
    return context.getString(res);
  }

  /**
   * The buffer is sized from available() and filled by one read, then decoded as UTF-8.
   */
  public static String readAsset(String fileName) throws IOException
  {
    AssetManager manager = SdkCore.getResources().getAssets();
    InputStream is = manager.open(fileName);
    byte[] buffer = new byte[is.available()];
    is.read(buffer);
    is.close();
    String json = new String(buffer, "UTF-8");
    return json;
  }

  public static class SemVersion implements Comparable {
    /**
     * Matches the first run of up to three dot-separated digit groups; later groups may be empty.
     */
    private static Pattern VERSION_PATTERN = Pattern.compile("([0-9]+)[.]?([0-9]*)[.]?([0-9]*)");

    int major;
    int minor;
    int patch;

    /**
     * Compares major, then minor, then patch, and returns only -1, 0 or 1.
     */
    public int compareVersion(SemVersion other) {
      if (major < other.major) {
        return -1;
      } else if (major > other.major) {
        return 1;
      }

      if (minor < other.minor) {
        return -1;
      } else if (minor > other.minor) {
        return 1;
      }

      if (patch < other.patch) {
        return -1;
      } else if (patch > other.patch) {
        return 1;
      }

      return 0;
    }

    /**
     * Each group is prefixed with "0" so an empty group parses as 0; "2.4" gives 2.4.0 and
     * "v10.1-beta" gives 10.1.0. Text with no digits throws ParseException.
     */
    public static SemVersion parse(String str) throws ParseException {
      Matcher matcher = VERSION_PATTERN.matcher(str);
      try {
        if(matcher.find()){
          MatchResult matchResult = matcher.toMatchResult();
          String partA = matchResult.groupCount() >= 1 ? matchResult.group(1) : "1";
          String partB = matchResult.groupCount() >= 2 ? matchResult.group(2) : "0";
          String partC = matchResult.groupCount() >= 3 ? matchResult.group(3) : "0";
          return new SemVersion(Integer.parseInt("0" + partA), Integer.parseInt("0" + partB), Integer.parseInt("0" + partC));
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      throw new ParseException("Version string \"" + str + "\" is not in SemVersion Format", 0);
    }

    public SemVersion(int major, int minor, int patch) {
      this.major = major;
      this.minor = minor;
      this.patch = patch;
    }

    @Override
    public int compareTo(Object o) {
      return compareVersion((SemVersion) o);
    }
  }

  @Override
  public final void finalize() throws Throwable {
    super.finalize();
  }
}
