/*
 * Receives each orientation update as a rotation matrix plus a roll angle.
 */
package app.orientation;

public interface OrientationListener {
    void onOrientationChange(float[] rotationMatrix, float roll);
}
