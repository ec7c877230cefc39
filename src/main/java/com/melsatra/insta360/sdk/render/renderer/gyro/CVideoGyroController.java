/*
 * Steers a scene root object's orientation from an underscore-separated gyro string on each
 * update, using the axis remap (x, y, z) -> (-x, y, -z). onUpdate passes the rotation step to
 * QuaternionUtils.accelerationToQuaternionC rather than to this class's own
 * accelerationToQuaternion, which applies the same remap for callers that go through the
 * interface.
 */
package com.melsatra.insta360.sdk.render.renderer.gyro;

import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class CVideoGyroController extends BaseVideoGyroController{

    public CVideoGyroController() {
    }

    /**
     * Lets the getter be supplied at construction instead of through setVideoGyroGetter.
     */
    public CVideoGyroController(OnVideoGyroGetter videoGyroGetter) {
        super.videoGyroGetter = videoGyroGetter;
    }

    @Override
    public void onUpdate(String videoGyro, Object3D rootObject) {
        // Data passed by the caller wins; the getter is consulted only when the passed string is
        // null or empty.
        if (TextUtils.isEmpty(videoGyro) && videoGyroGetter != null) {
            videoGyro = videoGyroGetter.getVideoGyro();
        }

        if (enabled && !TextUtils.isEmpty(videoGyro) && videoGyro.contains("_")) {
            Log.i("dbg", "gyro:" + videoGyro);
            String[] gyros = videoGyro.split("_");
            if (gyros != null && gyros.length >= 3) {
                if (baseVectorResetPending) {
                    // Captures the current reading as the new reference with this class's remap,
                    // then clears the flag so the capture happens once per reset.
                    this.baseVector = new Vector3(-Float.parseFloat(gyros[0]), Float.parseFloat(gyros[1]), -Float.parseFloat(gyros[2]));
                    baseVector.normalize();
                    baseVectorResetPending = false;
                }
                Quaternion result = QuaternionUtils.accelerationToQuaternionC(baseVector, rootObject.getOrientation(), gyros, 0.1f);
                Log.i("dbg", "result:" + result);
                rootObject.setOrientation(result);
            }
        } else {
            rootObject.setOrientation(Quaternion.slerpAndCreate(rootObject.getOrientation(), new Quaternion(), 0.1f));
        }
    }

    @Override
    public Quaternion accelerationToQuaternion(Vector3 basePosition, Quaternion cameraQuaternion, String[] accelerations, float t) {
        Vector3 acceleration2 = new Vector3(-Float.parseFloat(accelerations[0]), Float.parseFloat(accelerations[1]), -Float.parseFloat(accelerations[2]));
        acceleration2.normalize();
        return Quaternion.slerpAndCreate(cameraQuaternion, Quaternion.createFromRotationBetween(acceleration2, basePosition), t);
    }
}
