package cn.solratra.toolbox.gesturecall;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.solratra.base.util.LogUtil;

/**
 * Listens to the accelerometer and calls ShakeCallback.onShake when the phone is shaken: a reading
 * whose strength exceeds SHAKE_THRESHOLD times gravity. Shakes closer than SHAKE_INTERVAL to the last
 * reported one belong to the same gesture and are not reported again.
 */
final class ShakeDetector implements ShakeSource, SensorEventListener {
	private static final float SHAKE_THRESHOLD = 2.0f;
	private static final long SHAKE_INTERVAL = 1000L;

	private final Context context;
	private SensorManager sensorManager;
	private ShakeCallback callback;
	private long lastShakeTime = -SHAKE_INTERVAL;

	ShakeDetector(Context context) {
		this.context = context;
	}

	@Override
	public void setShakeCallback(ShakeCallback callback) {
		this.callback = callback;
	}

	@Override
	public void start() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			LogUtil.logInfo("shake", "no accelerometer");
			return;
		}
		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		if (Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastShakeTime < SHAKE_INTERVAL) {
			return;
		}
		lastShakeTime = now;
		if (callback != null) {
			callback.onShake();
		}
	}
}
