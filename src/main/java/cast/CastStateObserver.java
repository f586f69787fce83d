package cast;

/** Told each change of the cast state (the CastState values: 1 to 4, 4 being connected). */
public interface CastStateObserver {
    void onCastStateChanged(int newState);
}
