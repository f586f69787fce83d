/*
 * Checks License parsing and LicenseVerifier, and how settings models behave without a licence.
 * The first test feeds hand-built licence JSON, both plain and base64, into License and checks the
 * parsed fields, the verifier's refusals and the exceptions thrown. The second builds a
 * StateHandler for the product with no licence set up in the test and checks that setters leave
 * the settings unchanged.
 */
package ly.img.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence is read and verified; without a valid licence no feature is there. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    /**
     * Fixed licence fields; extra is spliced in after version as more JSON members, so it must
     * start with a comma. The signature value does not verify.
     */
    static String licence(String extra) {
        return "{\"api_token\":\"token\",\"app_identifiers\":[\"org.obreza\"],\"domains\":[\"https://api.example\"],"
            + "\"enterprise_license\":false,\"expires_at\":null,\"owner\":\"Test\",\"platform\":\"android\","
            + "\"products\":[\"pesdk\"],\"version\":\"2.4\"" + extra + ",\"signature\":\"c2lnbmF0dXJl\"}";
    }

    @Test
    public void aLicenceIsReadButWithoutTheVendorsSignatureRefused() throws Exception {
        String content = licence(",\"features\":[\"brush\",\"text_design\"]");
        License fromJson = new License(content);
        // NO_WRAP keeps the base64 on one line; both forms must give the same fields.
        License fromBase64 = new License(Base64.encodeToString(content.getBytes(), Base64.NO_WRAP));
        for (License license : new License[]{fromJson, fromBase64}) {
            assertEquals("android", license.getPlatform());
            assertTrue(license.hasProduct(BRIVATIXProduct.PESDK));
            assertTrue(license.hasFeature(Feature.BRUSH));
            assertTrue(license.hasFeature(Feature.TEXT_DESIGN));
            assertFalse(license.hasFeature(Feature.TRIM));
            LicenseVerifier.VerificationResult result = new LicenseVerifier().verify(license);
            assertFalse(result.isValid());
            // Matching on ignature lets either capitalisation of the word pass.
            assertTrue(result.getErrorMessage(), result.getErrorMessage().contains("ignature"));
        }
        // An object with only an owner is refused when constructed, not when verified.
        assertThrows(LicenseInvalidException.class, () -> new License("{\"owner\":\"no signature\"}"));
        // A minimum SDK version of 99.0 is reported with the version message rather than the
        // signature one.
        LicenseVerifier.VerificationResult newer = new LicenseVerifier().verify(new License(licence(",\"minimum_sdk_version\":\"99.0\"")));
        assertEquals("This license is designed for a newer version of the SDK", newer.getErrorMessage());
        // Without a features list, asking for a feature throws instead of returning false.
        assertThrows(AuthorizationException.class, () -> new License(licence("")).hasFeature(Feature.BRUSH));
    }

    @Test
    public void withoutALicenceTheLicensedSettingsStayAsTheyAre() {
        assertFalse(BRIVATIXProduct.PESDK.hasFeature(Feature.BRUSH));
        StateHandler handler = new StateHandler(RuntimeEnvironment.getApplication(), BRIVATIXProduct.PESDK, new SettingsList(BRIVATIXProduct.PESDK));
        // The model's own feature (brush) keeps its values as they are, through a set and a reset.
        BrushSettings brush = handler.getSettingsModel(BrushSettings.class);
        float size = brush.getBrushSize();
        brush.setBrushSize(0.3f);
        brush.reset();
        // A tolerance of 0 means the size must equal the starting value exactly.
        assertEquals(size, brush.getBrushSize(), 0f);
        FocusSettings focus = handler.getSettingsModel(FocusSettings.class);
        focus.setFocusMode(FocusSettings.MODE.RADIAL);
        // The RADIAL mode set above is not kept.
        assertEquals(FocusSettings.MODE.NO_FOCUS, focus.getFocusMode());
    }
}
