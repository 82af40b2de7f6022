/*
 * Turns rotation vector sensor readings into a compass bearing and hands each one to a single
 * listener. start registers for the device's default rotation vector sensor at UI rate, and stop
 * unregisters. Each event goes through a rotation matrix to the azimuth, which is shifted into the
 * range 0 inclusive to 360 exclusive. The listener can be set before or after start; events that
 * arrive while none is set are dropped.
 */
package com.dradetro.raven.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass heading from the rotation vector sensor, in degrees clockwise from north (0 to 360).
 */
public class HeadingProvider implements SensorEventListener {

    public interface ChangeEventListener {
        void onBearingChanged(double bearing);
    }

    private final SensorManager sensorManager;
    private ChangeEventListener changeEventListener;
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];

    public HeadingProvider(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setChangeEventListener(ChangeEventListener listener) {
        this.changeEventListener = listener;
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // A device without the sensor gives no heading, and the marker keeps its rotation.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // The azimuth comes in radians between -π and π. For example, -90° gives (-90 + 360) % 360
        // = 270, while 90° gives 450 % 360 = 90.
        double bearing = (Math.toDegrees(orientation[0]) + 360) % 360;
        if (changeEventListener != null) {
            changeEventListener.onBearingChanged(bearing);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
