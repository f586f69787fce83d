package ly.img.android;

import android.util.Log;

import androidx.annotation.Nullable;

import ly.img.android.sdk._BRIVATIXInternalConfig_;

/**
 * The editor products. Each reads its licence from the asset the build config names; a feature is
 * there only if a licence that passed {@link LicenseVerifier} holds it. Without a licence no
 * feature is there.
 */
public enum BRIVATIXProduct {
    PESDK(_BRIVATIXInternalConfig_.pesdkLicensePath),
    VESDK(_BRIVATIXInternalConfig_.vesdkLicensePath);

    private final String licensePath;
    private volatile boolean licenseRead = false;
    @Nullable
    private volatile License license = null;

    BRIVATIXProduct(String licensePath) {
        this.licensePath = licensePath;
    }

    /** The parse form a licence uses ("pesdk", "VESDK"). */
    public static BRIVATIXProduct parse(String name) {
        return valueOf(name.trim().toUpperCase(java.util.Locale.ROOT));
    }

    public boolean hasFeature(Feature feature) {
        License current = getLicense();
        return current != null && current.hasProduct(this) && current.hasFeature(feature);
    }

    /** The verified licence of this product, or null if there is none. */
    @Nullable
    public License getLicense() {
        if (!licenseRead) {
            synchronized (this) {
                if (!licenseRead) {
                    license = readLicense();
                    licenseRead = true;
                }
            }
        }
        return license;
    }

    @Nullable
    private License readLicense() {
        if (licensePath == null || licensePath.isEmpty()) {
            return null;
        }
        try {
            License candidate = new License(License.readAsset(licensePath));
            LicenseVerifier.VerificationResult result = new LicenseVerifier().verify(candidate);
            if (result.isValid()) {
                return candidate;
            }
            Log.e("BRIVATIX", result.getErrorMessage());
        } catch (Exception e) {
            Log.e("BRIVATIX", "The " + name() + " licence can not be read", e);
        }
        return null;
    }

    /** Called after each finished export; this build sends no export report anywhere. */
    public void saveEdit() {
    }
}
