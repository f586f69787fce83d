/*
 * Decides whether a License may be used: its minimum SDK version must not exceed the running SDK,
 * its RSA signature over the stored content must verify unless it is unrestricted, and its
 * platform and app identifiers must fit this app. verify runs the signature step before the bundle
 * step and turns the first failure into a VerificationResult carrying the message.
 */
package ly.img.android;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;

public final class LicenseVerifier {

  /**
   * Builds an RSA public key from an X.509-encoded Base64 constant; on failure it prints the error
   * and returns null.
   */
  private PublicKey loadPublicKey() {
    PublicKey publicKey = null;
    try {
      byte[] decoded = Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApyrjkkhdA7Si3lEBqQLD\n8akWnd7jMCy7PQ5oKky4VDjHMFDR9cISLloI+X1bh/MJp71mdMWpYUfGl3A/Y3Og\n03iKJMlrtcchDaSBI7oB7Dmr9sFfRdCKL4CbVPFQuGy4qj37dpESg61TCr7Poj50\nFf7b2idrnqB6uq5K4OrPYJyxa2QgI6VmSBJmp34xOC6YvTNK4iu2OsWsMtW2GkaR\n0qD9Ge74ya4O354peaZGdaVvh01wJ7lT0eL0a6I8G5JzsfGRIZuavmzWb+fArGTW\n0rONuD8jnXRwfsgmWAKIQgQgAeiIF9Y09H/zSSf5eb/NMKctOXcQ6qTUTBqW111x\nBrhl5Ztmxs0SMNgMqxVP+9+tzsdomx4HucvF6GEwhtbmAB8hboWs/OjmmpvHnTUs\nLkMcu37eCXidh0A+zEVIotmuO/LQS2rUz/1FbvWj5BFdn2Bp2QU2gCmoV+rak/sx\nDFmc1jZTLsyD1foBAZ6uI7KIvaZ1NRx2cYYzzpUxH1fvk2bb4mnrZWcU0fALRJYP\n1OLkVMMmsb0SOkNHUkwUzWMzhGpnkX8E4qvSMnqQCuluqQ3e5+f+xp4gf58EhvV0\n2nqyQ+aSzxZsWDGlkUZG9GxRBAYPDkqQ7JGU/vWdjXu+FzsK3GbgjZTgKWSKvU3g\nOIpYWB/GJLdzcHYyuOGxGF8CAwEAAQ==", Base64.DEFAULT);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decoded);
      publicKey = keyFactory.generatePublic(keySpec);
    } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
      e.printStackTrace();
    }
    return publicKey;
  }

  private void validateBundle(final License license) throws LicenseInvalidException {
    // The platform must equal "android" ignoring case, and the app's package name must match one
    // of the license's app identifiers.
    if (!license.getPlatform().equalsIgnoreCase("android")) {
      throw new LicenseInvalidException("The license that you specified is for another platform. Please download your license for the Android platform from your customer dashboard at https://www.vendor.example/login.");
    }

    if (!license.isAppIdentifierValid(SdkCore.getPackageName())) {
      throw new LicenseInvalidException("The bundle identifiers that you specified in your license file do not match the app's bundle identifier. Please update and redownload your license from your customer dashboard at https://www.vendor.example/login.");
    }
  }

  private void verifySignature(final License license) throws SignatureException, LicenseInvalidException {
    try {
      // Rejects licenses whose minimum_sdk_version is higher than the running SDK; if either
      // version fails to parse, the error is only printed and the check is skipped.
      if (license.minimumSdkVersion != null && License.SemVersion.parse(SdkCore.getNormalizedVersion()).compareVersion(License.SemVersion.parse(license.minimumSdkVersion)) < 0) {
        throw new LicenseInvalidException("This license is designed for a newer version of the SDK");
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Unrestricted licenses, such as the demo license, skip signature checking entirely.
    if (!license.isUnrestricted()) {
      final PublicKey publicKey = loadPublicKey();
      final String base64EncodedSignature = license.getSignature();
      final byte[] decodedSignature = Base64.decode(base64EncodedSignature, Base64.DEFAULT);
      final byte[] data = license.getContent().getBytes();
      boolean verified = false;

      try {
        // SHA256withRSA is checked over the content bytes with the signature removed; if the
        // algorithm or key raises an error, verified stays false and the license is rejected.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey);
        signature.update(data);
        verified = signature.verify(decodedSignature);
      } catch (NoSuchAlgorithmException | InvalidKeyException e) {
        e.printStackTrace();
      }

      if (!verified) {
        throw new LicenseInvalidException("The signature of your license is not valid. Please try to redownload your license from your customer dashboard at https://www.vendor.example/login.");
      }
    }
  }

  public class VerificationResult {
    Boolean valid;
    String errorMessage;

    public VerificationResult(Boolean valid, String errorMessage, String apiToken) {
      this.valid = valid;
      this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
      return errorMessage;
    }

    public boolean isValid() {
      return valid;
    }

  }


  /**
   * Signature and version are checked before platform and app identifier, so a license failing
   * both reports the signature or version message.
   */
  public LicenseVerifier.VerificationResult verify(final License license) {
    try {
      verifySignature(license);
      validateBundle(license);
    } catch (LicenseInvalidException ex) {
      return new VerificationResult(false, ex.getMessage(), null);
    } catch (SignatureException ex) {
      return new VerificationResult(false, "Signature of given license was invalid.", null);
    }

    return new VerificationResult(true, null, license.getApiToken());
  }
}
