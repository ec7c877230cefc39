/*
 * A screen that turns a phone shake into a request. It registers for the accelerometer from
 * onResume to onPause. Each reading's total acceleration is compared with SHAKE_G times gravity,
 * and a strong enough reading on a visible page sends one "shake" request. The requesting flag is
 * set before the request and cleared in both callbacks, so shakes made while a request is open are
 * dropped.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.util.HGLNet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shake page: while it is shown it listens to the accelerometer, and a shake of the phone (an
 * acceleration past SHAKE_G times gravity) asks the module's "shake" api, then shows the answer's
 * title and brief. Shakes during a request are not asked again.
 */
public class ShakeYyFragment extends BaseFragment implements SensorEventListener {
    /**
     * A multiple of Earth's gravity: a phone at rest reads about 1, so the total acceleration must
     * pass 2.5 × 9.81 ≈ 24.5 m/s².
     */
    private static final float SHAKE_G = 2.5f;

    private SensorManager sensorManager;
    private TextView titleView;
    private TextView briefView;
    /**
     * Read and written on the main thread: by the sensor callback, which is registered without a
     * handler, and by the response callbacks.
     */
    private boolean requesting;

    public ShakeYyFragment() {
    }

    public ShakeYyFragment(Bundle bundle) {
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.shake_yy_main, container, false);
        titleView = (TextView) mContentView.findViewById(R.id.shake_yy_title);
        briefView = (TextView) mContentView.findViewById(R.id.shake_yy_brief);
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so the sensor is read only while the
        // fragment is resumed.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // The magnitude of the acceleration vector in units of g: a reading of (0, 0, 9.81) gives
        // 1.0, and (20, 15, 9.81) gives about 26.9 / 9.81 ≈ 2.74, which counts as a shake.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        // The listener stays registered while the menu only hides the module: a shake counts only
        // while the page shows.
        if (g > SHAKE_G && !requesting && mContentView.isShown()) {
            // Set before the request is sent, so the readings that follow the same shake do not
            // send more requests.
            requesting = true;
            shake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void shake() {
        mDataRequestUtil.request(ConfigureUtils.getUrl(api_data, "shake"), new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                // Cleared before the data is checked, so a rejected or unparsable answer still
                // allows the next shake.
                requesting = false;
                if (!ValidateHelper.isHogeValidData(mActivity, t, true)) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(t);
                    titleView.setText(obj.optString("title"));
                    briefView.setText(obj.optString("brief"));
                } catch (JSONException e) {
                    // not an answer: the page stays as it was
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                requesting = false;
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }
}
