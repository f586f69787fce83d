// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.types;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Size;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;

import java.nio.Buffer;

/** One input image: a single RGBA plane, three YUV planes or an Image, with its orientation. */
public final class FullImageData {

    public static final class Orientation {
        public final CameraOrientation cameraOrientation;
        public final boolean requireMirroring;
        public final int faceOrientation;

        public Orientation(CameraOrientation cameraOrientation, boolean requireMirroring, int faceOrientation) {
            this.cameraOrientation = cameraOrientation;
            this.requireMirroring = requireMirroring;
            this.faceOrientation = faceOrientation;
        }
    }

    public final Size size;
    public final Orientation orientation;
    /** 1 for a packed image, 3 for YUV planes. */
    public final int planeCount;
    /** The YUV colour standard and range where given, else null. */
    public final ColorStd colorStd;
    public final ColorRange colorRange;

    public FullImageData(Buffer plane, Size size, int rowStride, Orientation orientation) {
        this.size = size;
        this.orientation = orientation;
        this.planeCount = 1;
        this.colorStd = null;
        this.colorRange = null;
    }

    public FullImageData(Size size, Buffer plane0, Buffer plane1, Buffer plane2, int rowStride0, int rowStride1,
                         int rowStride2, int pixelStride0, int pixelStride1, int pixelStride2, Orientation orientation) {
        this(size, plane0, plane1, plane2, rowStride0, rowStride1, rowStride2, pixelStride0, pixelStride1,
                pixelStride2, orientation, null, null, null);
    }

    /** extra: not read (callers pass null). */
    public FullImageData(Size size, Buffer plane0, Buffer plane1, Buffer plane2, int rowStride0, int rowStride1,
                         int rowStride2, int pixelStride0, int pixelStride1, int pixelStride2, Orientation orientation,
                         Object extra, ColorRange colorRange, ColorStd colorStd) {
        this.size = size;
        this.orientation = orientation;
        this.planeCount = 3;
        this.colorStd = colorStd;
        this.colorRange = colorRange;
    }

    public FullImageData(Bitmap bitmap, Orientation orientation) {
        this.size = bitmap == null ? null : new Size(bitmap.getWidth(), bitmap.getHeight());
        this.orientation = orientation;
        this.planeCount = 1;
        this.colorStd = null;
        this.colorRange = null;
    }

    public FullImageData(Image image, Orientation orientation) {
        this.size = image == null ? null : new Size(image.getWidth(), image.getHeight());
        this.orientation = orientation;
        this.planeCount = image == null ? 1 : image.getPlanes().length;
        this.colorStd = null;
        this.colorRange = null;
    }
}
