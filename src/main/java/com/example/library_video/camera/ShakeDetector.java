/*
 * Detects a shake from accelerometer readings through a lazily created single instance. It
 * registers with the sensor service, using the context from AppContextHolder, as soon as it is
 * first requested. Each reading is compared with the previous one. A jump of more than 1.4 marks
 * the state as moving, and the first calm reading after that starts a 500 ms wait. onShake is
 * reported on a later calm reading once the wait has passed, and any new movement in between
 * restarts the wait.
 */
package com.example.library_video.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.example.library_video.util.AppContextHolder;

import java.util.Calendar;

public class ShakeDetector implements SensorEventListener {

    private static ShakeDetector instance;
    private ShakeListener listener;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private long lastShakeTime = 0;
    private int lastX, lastY, lastZ;
    /**
     * While true, every sensor event only resets the state and returns, so no shake can be
     * reported.
     */
    boolean resetRequested = false;
    boolean shakePending = false;
    boolean enabled = false;

    /**
     * Takes the values STOPPED, INITIALIZED or MOVED; it starts as STOPPED, so the first reading
     * only sets the baseline.
     */
    private int state = 0;
    private int STOPPED = 0;
    private int INITIALIZED = 1;
    private int MOVED = 2;
    private int delay = SensorManager.SENSOR_DELAY_GAME;
    Calendar calendar;

    private ShakeDetector() {
        // Registration happens in the constructor, so AppContextHolder must already hold a
        // context, as BaseActivity.onCreate ensures.
        sensorManager = (SensorManager) AppContextHolder.getContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, delay);
    }

    public static ShakeDetector getInstance() {
        if (instance == null) {
            instance = new ShakeDetector();
        }
        return instance;
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }

        if (resetRequested) {
            reset();
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }


        // The casts truncate toward zero, so readings such as 0.9 and -0.9 both become 0.
        int x = (int) event.values[0];
        int y = (int) event.values[1];
        int z = (int) event.values[2];

        calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        long currentTimeInSecs = calendar.get(Calendar.SECOND);
        if (state == STOPPED) {
            lastShakeTime = currentTime;
            state = INITIALIZED;
        } else {
            int deltaX = Math.abs(lastX - x);
            int deltaY = Math.abs(lastY - y);
            int deltaZ = Math.abs(lastZ - z);
            // With whole-number deltas, a change of 1 on one axis gives 1.0 and does not count,
            // while a change of 1 on two axes gives about 1.41 and counts as movement.
            if (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) > 1.4) {
                state = MOVED;
            } else {
                // The first calm reading after movement stamps the time and marks a shake as
                // pending.
                if (state == MOVED) {
                    lastShakeTime = currentTime;
                    shakePending = true;
                }
                // The shake fires only on a calm reading arriving more than 500 ms after that
                // stamp, and only once per pending shake.
                if (shakePending && (currentTime - lastShakeTime) > 500 && !resetRequested) {
                    shakePending = false;
                    if (listener != null) {
                        listener.onShake();
                    }
                }
                state = INITIALIZED;
            }
        }

        // The baseline is updated on every accelerometer reading, including the first one after a
        // stop.
        lastX = x;
        lastY = y;
        lastZ = z;

    }

    /**
     * Clears the motion state and zeroes the baseline, while the last shake time is kept.
     */
    private void reset() {
        state = STOPPED;
        shakePending = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface ShakeListener {
        void onShake();
    }

}
