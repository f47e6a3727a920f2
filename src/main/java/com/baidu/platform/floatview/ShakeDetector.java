/*
 * Detects device shakes from accelerometer readings and notifies a ShakeListener. The constructor
 * registers the detector with the sensor service at game rate, and only if an accelerometer
 * exists. Readings less than 50 ms after the last accepted one are dropped. Otherwise the change
 * from the last accepted x, y, z becomes a speed score, and every seventh score at or above the
 * threshold fires onShake and resets the count.
 */
package com.baidu.platform.floatview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeDetector implements SensorEventListener {
	SensorManager sensorManager;
	private Sensor accelerometer;
	private float lastX;
	private float lastY;
	private float lastZ;
	private int shakeCount;
	private int shakeThreshold = 3000;
	private int minIntervalMs = 50;
	private long lastUpdateTime;
	private ShakeListener listener;
	private Context context;

	public ShakeDetector(final Context context, final ShakeListener listener) {
		this.context = context;
		this.listener = listener;
		this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

		if (this.sensorManager != null) {
			this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (this.accelerometer != null) {
				this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
			}
		}

	}

	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}

	public void onSensorChanged(final SensorEvent event) {
		final long now = System.currentTimeMillis();
		// lastUpdateTime starts at 0, so the first reading is always accepted and compared against
		// zeroed last values.
		if (now - this.lastUpdateTime >= this.minIntervalMs) {
			this.lastUpdateTime = now;

			final float x = event.values[0];
			final float y = event.values[1];
			final float z = event.values[2];
			final float deltaX = x - this.lastX;
			final float deltaY = y - this.lastY;
			final float deltaZ = z - this.lastZ;
			this.lastX = x;
			this.lastY = y;
			this.lastZ = z;
			// Example: a change of (3, 4, 0) has length 5, giving 5 / 50 * 10000 = 1000, below the
			// 3000 threshold; a length of 15 reaches it exactly.
			final double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / this.minIntervalMs * 10000.0;

			// 连续7次超过阈值才视为一次摇动
			if (speed >= this.shakeThreshold) {
				// Below-threshold readings leave this count unchanged.
				++this.shakeCount;
				if (this.shakeCount == 7) {
					if (this.listener != null) {
						this.listener.onShake();
					}
					this.shakeCount = 0;
				}
			}
		}
	}
}
