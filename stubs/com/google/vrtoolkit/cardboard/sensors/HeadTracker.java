// Stand-in for the Cardboard SDK's HeadTracker (a device): while tracking (startTracking, stopTracking) it
// follows the phone's rotation-vector sensor and hands out the last head view as a 4x4 matrix.
// Before any reading the head view is the identity.
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

public class HeadTracker implements SensorEventListener {

    private final SensorManager sensorManager;
    private final float[] headView = new float[16];

    public HeadTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Matrix.setIdentityM(headView, 0);
    }

    /** Starts tracking. */
    public void startTracking() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
    }

    /** Stops tracking. */
    public void stopTracking() {
        sensorManager.unregisterListener(this);
    }

    public synchronized void getLastHeadView(float[] headView, int offset) {
        // With fewer than offset + 16 slots this fails with System.arraycopy's
        // ArrayIndexOutOfBoundsException, whereas the Cardboard SDK checks first and throws
        // IllegalArgumentException.
        System.arraycopy(this.headView, 0, headView, offset, 16);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(headView, event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
