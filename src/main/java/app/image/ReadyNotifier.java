/*
 * Answers the create call on the main thread with a key built from the renderer's state, or with
 * null if the renderer was disposed or holds no usable bitmap.
 */
package app.image;

public final class ReadyNotifier implements Runnable {
    public final TextureRenderer renderer;

    public ReadyNotifier(TextureRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        if (renderer.disposed
                || renderer.loader == null
                || renderer.loader.bitmap == null
                || renderer.loader.bitmap.isRecycled()) {
            renderer.result.success(null);
            return;
        }
        // For texture id 7 drawn at 200x100 through the sized path, the key is "7_200_100_-1_-1",
        // because image sizes stay -1 there.
        String key = renderer.textureEntry.id() + "_" + renderer.width + "_" + renderer.height + "_" + renderer.imageWidth + "_" + renderer.imageHeight;
        renderer.result.success(key);
    }
}
