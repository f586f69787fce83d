/*
 * Holds, unchanged after construction, a flag that turns acne processing on and an optional list
 * of user-chosen PixelRectParams areas. The list is stored by reference and may be null. toString
 * prints it through string concatenation, so a null list shows as "null".
 */
package com.fenriro.sdk.core.params;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class ProcessImageParams {

    public final boolean acneProcessing;
    public final ArrayList<PixelRectParams> acneUserAreas;

    public ProcessImageParams(boolean acneProcessing, @Nullable ArrayList<PixelRectParams> acneUserAreas) {
        this.acneProcessing = acneProcessing;
        this.acneUserAreas = acneUserAreas;
    }

    public boolean getAcneProcessing() {
        return acneProcessing;
    }

    @Nullable
    public ArrayList<PixelRectParams> getAcneUserAreas() {
        return acneUserAreas;
    }

    @Override
    public String toString() {
        return "ProcessImageParams{" +
                "acneProcessing=" + acneProcessing +
                ",acneUserAreas=" + acneUserAreas +
                "}";
    }
}
