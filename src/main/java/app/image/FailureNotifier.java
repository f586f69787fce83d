/*
 * Answers a renderer's pending create call with null on the main thread, reporting failure.
 */
package app.image;

public final class FailureNotifier implements Runnable {
    public final TextureRenderer renderer;

    public FailureNotifier(TextureRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.result.success(null);
    }
}
