/*
 * Owns the rotation sensor listener and keeps it registered only while world orientation is
 * enabled, the activity is in the foreground and a sensor exists. OnCreate must run first: it
 * chooses the game rotation vector sensor, falling back to the plain rotation vector, and resets
 * every flag to background, disabled and inactive. Pause, resume, enable and disable each change
 * one flag and then call updateRotVecListener.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class FTTSensorManager {
    static final String TAG = "FTTSensorManager";
    
    private static FTTMainActivity mActivity;
    private static FTTSensorListener mSensorListener;
    private static SensorManager mSensorManager;
    private static Sensor mRotVecSensor;

    private static boolean mbInBackground;
    private static boolean mbRotVecEnabled;
    private static boolean mbRotVecListenerActive;

    public static void OnCreate(FTTMainActivity activity) {
        mActivity = activity;

        mSensorListener = new FTTSensorListener();
        mSensorManager = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);
        // The game rotation vector does not use the magnetometer; if the device lacks it, the
        // geomagnetic rotation vector is used.
        mRotVecSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (mRotVecSensor == null) {
            mRotVecSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        mbInBackground = true;
        mbRotVecEnabled = false;
        mbRotVecListenerActive = false;
    }

    public static void onPause() {
        mbInBackground = true;
        updateRotVecListener();
    }

    public static void onResume() {
        mbInBackground = false;
        updateRotVecListener();
    }

    /**
     * Registers or unregisters only when the desired state differs from mbRotVecListenerActive,
     * which keeps the calls paired. For example, enabling while paused only sets the flag, and the
     * next onResume registers.
     */
    public static void updateRotVecListener() {
        boolean bShouldBeActive = mbRotVecEnabled && !mbInBackground && isWorldOriSupported();
        if (bShouldBeActive != mbRotVecListenerActive) {
            mbRotVecListenerActive = bShouldBeActive;
            if (bShouldBeActive) {
                mSensorManager.registerListener(mSensorListener, mRotVecSensor, SensorManager.SENSOR_DELAY_GAME);
            } else {
                mSensorManager.unregisterListener(mSensorListener);
            }
        }
    }

    /**
     * Returns the Surface rotation constant of the activity's display; it requires OnCreate to
     * have stored the activity.
     */
    public static int getDisplayRotationForSensor() {
        return mActivity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static boolean isWorldOriSupported() {
        return mRotVecSensor != null;
    }

    public static boolean isWorldOriEnabled() {
        return mbRotVecEnabled;
    }
    
    public static void enableWorldOri() {
        mbRotVecEnabled = true;
        updateRotVecListener();
    }

    public static void disableWorldOri() {
        mbRotVecEnabled = false;
        updateRotVecListener();
    }
}
