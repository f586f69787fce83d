package ly.img.android.pesdk.backend.model.chunk;

/** An object that can go back to its start. */
public interface Resettable {
    void reset();
}
