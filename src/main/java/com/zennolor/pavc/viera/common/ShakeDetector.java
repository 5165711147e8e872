/*
 * Turns accelerometer events into shake notifications for a ShakeListener. Each event's axis
 * readings are compared with a slowly moving average of earlier readings, and each difference is
 * scaled by an axis gain. If any scaled difference exceeds the threshold, the listener is called
 * and a streak counter grows; otherwise the streak resets. The threshold rises after the first
 * shake of a streak. start must be called to register for events, and stop unregisters.
 */
package com.zennolor.pavc.viera.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public final class ShakeDetector implements SensorEventListener {
    /**
     * Per-axis gains applied to each deviation, so X and Y movement counts more than Z.
     */
    private static final float SHAKING_ASSIST_RATE_X = 1.5f;
    private static final float SHAKING_ASSIST_RATE_Y = 1.5f;
    private static final float SHAKING_ASSIST_RATE_Z = 0.9f;
    /**
     * A first shake needs a scaled deviation above 25, and while shakes keep coming each further
     * one needs above 50.
     */
    private static final float SHAKING_THRESHOLD_FOR_FIRST = 25.0f;
    private static final float SHAKING_THRESHOLD_FOR_CONTINUE = 50.0f;
    // Low-pass filter weights for the running average of each axis
    private static final float SHAKING_DECAY = 0.9f;
    private static final float SHAKING_NEW_VALUE_RATE = 0.1f;

    private SensorManager sensorManager = null;
    private ShakeListener listener = null;
    private float smoothedX = 0.0f;
    private float smoothedY = 0.0f;
    private float smoothedZ = 0.0f;
    /**
     * Counts consecutive shake events and is reset to 0 by any calm event or by start.
     */
    private int shakeCount = 0;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public final void start() {
		List<Sensor> sensors;

		sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// With no accelerometer, nothing is registered and the listener is never called.
		if (sensors.size() > 0) {
			sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
			shakeCount = 0;
		}
	}

	public final void setListener(final ShakeListener listener) {
		this.listener = listener;
	}

	public final void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		float x, y, z;
		float deltaX, deltaY, deltaZ;
		boolean isShaked = false;
		float threshold;

		if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			x = event.values[0];
			y = event.values[1];
			z = event.values[2];

			// For example, if smoothedX is 2 and x is 20, deltaX is 18 × 1.5 = 27, which is above
			// the first-shake threshold of 25.
			deltaX = Math.abs(x - smoothedX) * SHAKING_ASSIST_RATE_X;
	        deltaY = Math.abs(y - smoothedY) * SHAKING_ASSIST_RATE_Y;
	        deltaZ = Math.abs(z - smoothedZ) * SHAKING_ASSIST_RATE_Z;

	        if (shakeCount == 0) {
	        	threshold = SHAKING_THRESHOLD_FOR_FIRST;
	        } else {
	        	threshold = SHAKING_THRESHOLD_FOR_CONTINUE;
	        }

			if (deltaX > threshold ||
				deltaY > threshold ||
				deltaZ > threshold) {
				shakeCount++;
				isShaked = true;
			} else {
				shakeCount = 0;
			}

			if (isShaked && shakeCount > 0) {
				// Events before setListener still change shakeCount but notify no one.
				if (listener != null) {
					listener.onShake();
				}
			}

			// The average is updated after the test, so each reading is judged only against
			// earlier ones. Starting from 0, a reading of 10 moves the average to 1.0.
			smoothedX = smoothedX * SHAKING_DECAY + x * SHAKING_NEW_VALUE_RATE;
	        smoothedY = smoothedY * SHAKING_DECAY + y * SHAKING_NEW_VALUE_RATE;
	        smoothedZ = smoothedZ * SHAKING_DECAY + z * SHAKING_NEW_VALUE_RATE;
		}
	}
}
