/*
 * Steers a scene root object's orientation from an underscore-separated gyro string on each
 * update. Each reading is remapped, normalised and compared with a base vector, and the object is
 * slerped 10% of the way toward the rotation between them.
 */
package com.melsatra.insta360.sdk.render.renderer.gyro;

import android.text.TextUtils;
import android.util.Log;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class BVideoGyroController extends BaseVideoGyroController {

    @Override
    public void onUpdate(String videoGyro, Object3D rootObject) {
        // 没有传入数据时从getter获取视频陀螺仪数据
        if (TextUtils.isEmpty(videoGyro) && videoGyroGetter != null) {
            videoGyro = videoGyroGetter.getVideoGyro();
        }

        if (enabled && !TextUtils.isEmpty(videoGyro) && videoGyro.contains("_")) {
            Log.i("dbg", "gyro:" + videoGyro);
            String[] gyros = videoGyro.split("_");
            // With fewer than three fields nothing changes this call: the object is neither
            // steered nor eased back.
            if (gyros != null && gyros.length >= 3) {
                if (baseVectorResetPending) {
                    // Uses the same axis remap, (x, y, z) -> (y, -x, -z), as
                    // accelerationToQuaternion, so right after a reset the target rotation for
                    // this reading is the identity.
                    this.baseVector = new Vector3(Float.parseFloat(gyros[1]), -Float.parseFloat(gyros[0]), -Float.parseFloat(gyros[2]));
                    baseVector.normalize();
                    baseVectorResetPending = false;
                }
                Quaternion result = accelerationToQuaternion(baseVector, rootObject.getOrientation(), gyros, 0.1f);
                Log.i("dbg", "result:" + result);
                rootObject.setOrientation(result);
            }
        } else {
            // When disabled or given no usable data, the object eases 10% toward the identity per
            // call, so a tilt decays gradually instead of snapping back.
            rootObject.setOrientation(Quaternion.slerpAndCreate(rootObject.getOrientation(), new Quaternion(), 0.1f));
        }
    }

    @Override
    public Quaternion accelerationToQuaternion(Vector3 basePosition, Quaternion cameraQuaternion, String[] accelerations, float t) {
        Vector3 acceleration2 = new Vector3(Float.parseFloat(accelerations[1]), -Float.parseFloat(accelerations[0]), -Float.parseFloat(accelerations[2]));
        acceleration2.normalize();
        return Quaternion.slerpAndCreate(cameraQuaternion, Quaternion.createFromRotationBetween(acceleration2, basePosition), t);
    }
}
