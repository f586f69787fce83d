package callback;

/**
 * Receives the publisher's audio level updates.
 */
public interface AudioLevelCallback {
    void onAudioLevel(float audioLevel);
}
