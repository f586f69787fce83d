package ly.img.android.pesdk.backend.model.chunk;

/** An object that frees what it holds when released. */
public interface Releasable {
    void release();
}
