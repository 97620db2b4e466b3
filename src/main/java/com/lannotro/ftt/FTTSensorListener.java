/*
 * Converts rotation-vector sensor readings into a 3x3 rotation matrix and passes its nine entries,
 * row by row, to native code; events from other sensor types are ignored.
 */
package com.lannotro.ftt;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class FTTSensorListener implements SensorEventListener {
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR &&
            event.sensor.getType() != Sensor.TYPE_GAME_ROTATION_VECTOR) {
            return;
        }

        // getRotationMatrixFromVector fills R in row-major order, so R[0..2] is the first row.
        float[] R = new float[9];
        // Components after the fourth, such as a heading-accuracy value, are dropped so that only
        // x, y, z and the scalar part build the matrix.
        if (event.values.length > 4) {
            // Only the first four components of the rotation vector are used
            float[] truncatedRotationVector = new float[4];
            System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);
            SensorManager.getRotationMatrixFromVector(R, truncatedRotationVector);
        } else {
            SensorManager.getRotationMatrixFromVector(R, event.values);
        }
        FTTJNI.worldOriUpdated(R[0], R[1], R[2], R[3], R[4], R[5], R[6], R[7], R[8]);
    }
}
