// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.types;

/** A frame to process: its full image. */
public final class FrameData {
    private FullImageData fullImage;

    private FrameData() {
    }

    public static FrameData create() {
        return new FrameData();
    }

    public void addFullImg(FullImageData image) {
        fullImage = image;
    }

    public FullImageFormat getFullImgFormat() {
        return new FullImageFormat(fullImage.size.getWidth(), fullImage.size.getHeight(),
                Rotation.values()[fullImage.orientation.cameraOrientation.ordinal()]);
    }
}
