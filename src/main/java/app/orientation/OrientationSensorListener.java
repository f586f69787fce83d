/*
 * Turns sensor events carrying a rotation vector into a rotation matrix and roll angle for two
 * OrientationListeners. Each event builds a matrix from the sensor values, remaps it for the
 * display's current rotation, and takes roll from a further remapped copy. It then tilts the
 * matrix 90 degrees about X and multiplies it by a reference that is set up from the first event
 * only. All the float arrays are fields reused on every event, so the matrix handed to listeners
 * is overwritten by the next event.
 */
package app.orientation;

import math.RotationMath;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Display;

public final class OrientationSensorListener implements SensorEventListener {
    public final Display display;
    public final OrientationListener[] listeners;
    public final float[] rotationMatrix = new float[16];
    public final float[] remappedMatrix = new float[16];
    public final float[] orientationAngles = new float[3];
    public final float[] referenceMatrix = new float[16];
    public boolean referenceCaptured = false;

    public OrientationSensorListener(Display display, OrientationListener... listeners) {
        this.display = display;
        this.listeners = listeners;
    }

    @Override // android.hardware.SensorEventListener
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent sensorEvent) {
        float[] matrix = this.rotationMatrix;
        SensorManager.getRotationMatrixFromVector(matrix, sensorEvent.values);
        int rotation = this.display.getRotation();
        float[] remapped = this.remappedMatrix;
        // Rotation 0 needs no remap; rotations 1 and 3 each set their own axis pair, and rotation
        // 2 keeps the initial pair.
        if (rotation != 0) {
            int newX = 129;
            int newY = 130;
            if (rotation == 1) {
                newX = 2;
                newY = 129;
            } else if (rotation != 2) {
                if (rotation != 3) {
                    // Any rotation value outside 0 to 3 is rejected with an exception rather than
                    // treated as one of them.
                    throw new IllegalStateException();
                }
                newX = 130;
                newY = 1;
            }
            // remapCoordinateSystem must not write into its own input array, so the matrix is
            // first copied aside and the result written back into matrix.
            System.arraycopy(matrix, 0, remapped, 0, remapped.length);
            SensorManager.remapCoordinateSystem(remapped, newX, newY, matrix);
        }
        SensorManager.remapCoordinateSystem(matrix, 1, 131, remapped);
        float[] angles = this.orientationAngles;
        SensorManager.getOrientation(remapped, angles);
        // Roll comes from the remapped copy, so the 90-degree tilt applied next doesn't affect it.
        float roll = angles[2];
        Matrix.rotateM(matrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
        boolean captured = this.referenceCaptured;
        float[] reference = this.referenceMatrix;
        // referenceCaptured is never reset here, so the reference reflects the first event only
        // and later events never refresh it.
        if (!captured) {
            RotationMath.computeRecenterMatrix(reference, matrix);
            this.referenceCaptured = true;
        }
        // multiplyMM's result must not overlap its inputs, so the tilted matrix is copied aside
        // and matrix receives the copy times the reference.
        System.arraycopy(matrix, 0, remapped, 0, remapped.length);
        Matrix.multiplyMM(matrix, 0, remapped, 0, reference, 0);
        // Exactly the first two listeners are notified.
        for (int i = 0; i < 2; i++) {
            // At least two listeners must be passed, or this loop throws
            // ArrayIndexOutOfBoundsException.
            this.listeners[i].onOrientationChange(matrix, roll);
        }
    }
}
