package ly.img.android.pesdk.backend.operator.preview;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlObject;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * This is the Main Class for all render process.
 * This GlOperation is something like a GlObject but with an internal implementation like
 * {@link #glSetup()} that get called in the before first {@link #render(GlTexture)} call.
 * Operation is also independent from the {@link #render(GlTexture)} so you can call this render
 * once with input texture 1 and after then use a other {@link GlTexture} as input at the next
 * render
 *
 * @see GlOperation#render(GlTexture)
 */
public abstract class GlOperation extends GlObject {
    // >----------------------------------------- [ Data declaration ] ----------------------------------------> /
    // -- [ variables ] ----------------------------------------------------------------------------------------|
    protected int stageWidth;
    protected int stageHeight;
    protected boolean needSetup = true;
    /**
     * These are volatile because flagAsDirty may run on any thread while render reads them on the
     * rendering thread.
     */
    private volatile boolean isDirty = true;
    private volatile boolean hasDirtyRedrawRequest = true;
    private volatile boolean isSourceDirty = true;

    /**
     * Starting at -1 means the first render always sees a changed source.
     */
    private int lastSourceTextureHandle = -1;
    private long lastSourceTextureChangeCount = -1;
    private Callback callback;

    // -- [ helping methods ] ----------------------------------------------------------------------------------|
    public abstract void bindStateHandler(StateHandler stateHandlerCall);
    // <----------------------------------------- [ Data declaration ] ---------------------------------------< /


    // --------------------------------------------- [ GL methods ] --------------------------------------------| >

    /**
     * This method the first method that get called in the first {@link #render(GlTexture)} process
     */
    public abstract void glSetup();

    /**
     * Public render method, only intern use
     *
     * @see GlOperation
     */
    public GlTexture render(@Nullable GlTexture source) {
        // Setup is lazy, so GL objects are created inside render on its thread. onRelease sets
        // needSetup again so the next render rebuilds them.
        if (needSetup) {
            glSetup();
            needSetup = false;
        }

        // A null source is recorded as handle 0 with change count 0.
        final int handle = source != null ? source.getTextureHandle() : 0;
        final long changeCount = source == null ? 0 : source.getChangeCount();
        // Either a different texture handle or new content in the same texture forces a re-render.
        if (lastSourceTextureChangeCount != changeCount || lastSourceTextureHandle != handle) {
            isSourceDirty = true;
            isDirty = true;
        }
        lastSourceTextureHandle = handle;
        lastSourceTextureChangeCount = changeCount;

        return doOperation(source);
    }

    @Override
    public void onRelease() {
        // Dropping the callback stops dirty notifications until setCallback is called again.
        callback = null;
        needSetup = true;
    }

    /**
     * This is the Operation that transform the previous texture
     */
    public abstract @Nullable GlTexture doOperation(GlTexture source);

    /**
     * If this method called it will mark them self as dirty and fire the {@link
     * Callback} with this Operation.
     * <br/>
     * Be sure you have set a Callback otherwise no one recognise this.
     *
     * @see #setCallback(Callback)
     */
    @AnyThread
    public void flagAsDirty() {
        // A flag that arrives while the operation is already dirty is remembered as a redraw
        // request.
        if (isDirty) {
            hasDirtyRedrawRequest = true;
        }
        isDirty = true;
        // Copied to a local so a concurrent setCallback or onRelease cannot null it between the
        // check and the call.
        Callback callback = this.callback;
        if (callback != null) {
            callback.onDirtyFlag(this);
        }
    }

    /**
     * Info if this Operation is dirty
     */
    public boolean isDirty() {
        return isDirty;
    }

    // <-------------------------------------------- [ Callback methods ] -------------------------------------------- |


    /**
     * Set an {@link GlOperation.Callback} that monitored this GlOperation.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * If you init the GlOperation. Set the size of the canvas you render to.
     */
    public void setSize(int width, int height) {
        // Must be called before the first render, because subclasses size their buffers from these
        // values in glSetup.
        stageWidth = width;
        stageHeight = height;
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    @Override
    public String toString() {
        return "GlOperation{" +
                "id=" + getClass().getName() +
                '}';
    }

    /**
     * For Callback, to see is a {@link GlOperation} is dirty.
     */
    public interface Callback {
        /**
         * @param operation The operation that is now dirty.
         */
        void onDirtyFlag(GlOperation operation);
    }
}
