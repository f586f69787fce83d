/*
 * Immutable bundle of beauty-processing settings: six path strings, six float values and five
 * boolean switches. The constructor stores every argument once, and callers read the values either
 * from the public final fields or from the matching getters, which return the same values.
 * toString lists all seventeen values for logging.
 */
package com.fenriro.sdk.neuro_beauty;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public final class NeuroBeautyInput {

    public final float skinSmoothStrength;

    @NonNull
    public final String lutPath;

    public final boolean lutOnlySkin;

    @NonNull
    public final String tonePath;

    public final float toneStrength;

    @NonNull
    public final String blushPath;

    public final boolean blushAutoCorrection;

    @NonNull
    public final String eyePath;

    @NonNull
    public final String shadowsPath;

    public final float shadowsAlpha;

    public final boolean applyScleraMod;

    public final boolean applyEyeFiltration;

    @NonNull
    public final String eyelashPath;

    public final boolean lipsPainting;

    /**
     * The three lip colour channels are separate floats with no range check or clamping, so
     * whatever scale the caller uses passes through unchanged.
     */
    public final float lipsColorR;

    public final float lipsColorG;

    public final float lipsColorB;

    /**
     * Arguments are positional and many share a type, so swapping two floats or two paths still
     * compiles; keep the order of the field declarations.
     */
    public NeuroBeautyInput(
        float skinSmoothStrength,
        @NonNull String lutPath,
        boolean lutOnlySkin,
        @NonNull String tonePath,
        float toneStrength,
        @NonNull String blushPath,
        boolean blushAutoCorrection,
        @NonNull String eyePath,
        @NonNull String shadowsPath,
        float shadowsAlpha,
        boolean applyScleraMod,
        boolean applyEyeFiltration,
        @NonNull String eyelashPath,
        boolean lipsPainting,
        float lipsColorR,
        float lipsColorG,
        float lipsColorB
    ) {
        this.skinSmoothStrength = skinSmoothStrength;

        this.lutPath = lutPath;

        this.lutOnlySkin = lutOnlySkin;

        this.tonePath = tonePath;

        this.toneStrength = toneStrength;

        this.blushPath = blushPath;

        this.blushAutoCorrection = blushAutoCorrection;

        this.eyePath = eyePath;

        this.shadowsPath = shadowsPath;

        this.shadowsAlpha = shadowsAlpha;

        this.applyScleraMod = applyScleraMod;

        this.applyEyeFiltration = applyEyeFiltration;

        this.eyelashPath = eyelashPath;

        this.lipsPainting = lipsPainting;

        this.lipsColorR = lipsColorR;

        this.lipsColorG = lipsColorG;

        this.lipsColorB = lipsColorB;
    }

    /**
     * Each getter returns its field directly, and the boolean getters use the get prefix rather
     * than is.
     */
    public boolean getApplyEyeFiltration() {
        return applyEyeFiltration;
    }

    public boolean getApplyScleraMod() {
        return applyScleraMod;
    }

    public boolean getBlushAutoCorrection() {
        return blushAutoCorrection;
    }

    @NonNull
    public String getBlushPath() {
        return blushPath;
    }

    @NonNull
    public String getEyePath() {
        return eyePath;
    }

    @NonNull
    public String getEyelashPath() {
        return eyelashPath;
    }

    public float getLipsColorB() {
        return lipsColorB;
    }

    public float getLipsColorG() {
        return lipsColorG;
    }

    public float getLipsColorR() {
        return lipsColorR;
    }

    public boolean getLipsPainting() {
        return lipsPainting;
    }

    public boolean getLutOnlySkin() {
        return lutOnlySkin;
    }

    @NonNull
    public String getLutPath() {
        return lutPath;
    }

    public float getShadowsAlpha() {
        return shadowsAlpha;
    }

    @NonNull
    public String getShadowsPath() {
        return shadowsPath;
    }

    public float getSkinSmoothStrength() {
        return skinSmoothStrength;
    }

    @NonNull
    public String getTonePath() {
        return tonePath;
    }

    public float getToneStrength() {
        return toneStrength;
    }

    @Override
    @NonNull
    public String toString() {
        // Paths are printed in full and floats use default Java formatting, so a toneStrength of
        // 0.5 appears as toneStrength=0.5.
        return "NeuroBeautyInput{"
            + "skinSmoothStrength=" + skinSmoothStrength + ","
            + "lutPath=" + lutPath + ","
            + "lutOnlySkin=" + lutOnlySkin + ","
            + "tonePath=" + tonePath + ","
            + "toneStrength=" + toneStrength + ","
            + "blushPath=" + blushPath + ","
            + "blushAutoCorrection=" + blushAutoCorrection + ","
            + "eyePath=" + eyePath + ","
            + "shadowsPath=" + shadowsPath + ","
            + "shadowsAlpha=" + shadowsAlpha + ","
            + "applyScleraMod=" + applyScleraMod + ","
            + "applyEyeFiltration=" + applyEyeFiltration + ","
            + "eyelashPath=" + eyelashPath + ","
            + "lipsPainting=" + lipsPainting + ","
            + "lipsColorR=" + lipsColorR + ","
            + "lipsColorG=" + lipsColorG + ","
            + "lipsColorB=" + lipsColorB
            + "}";
    }
}
