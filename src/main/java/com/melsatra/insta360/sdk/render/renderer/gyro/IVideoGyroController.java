/*
 * Contract for gyro controllers. Callers set the enable state, the base vector and the data
 * getter, then call onUpdate with a gyro string and the object to rotate.
 */
package com.melsatra.insta360.sdk.render.renderer.gyro;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * 视频陀螺仪算法控制
 */
public interface IVideoGyroController {

    void setEnabled(boolean enabled);

    void setBaseVector(Vector3 baseVector);

    void setBaseVectorReset();

    void onUpdate(String videoGyro, Object3D rootObject);

    Quaternion accelerationToQuaternion(Vector3 basePosition, Quaternion cameraQuaternion, String[] accelerations, float t);

    void setVideoGyroGetter(OnVideoGyroGetter getter);

    OnVideoGyroGetter getVideoGyroGetter();
}
