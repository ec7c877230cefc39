/*
 * Holds the state the gyro controllers share: the enable flag, the pending-reset flag, the base
 * vector and the data getter. Update and conversion are no-ops here, and subclasses override them.
 */
package com.melsatra.insta360.sdk.render.renderer.gyro;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class BaseVideoGyroController implements IVideoGyroController {

    protected boolean enabled = false;
    /**
     * Set by setBaseVectorReset and cleared by a subclass once it has copied the next reading into
     * baseVector.
     */
    protected boolean baseVectorResetPending = false;
    /**
     * Reference direction used until a reset or setBaseVector replaces it.
     */
    protected Vector3 baseVector = new Vector3(0, -1, 0);
    protected OnVideoGyroGetter videoGyroGetter;

    @Override
    public void setVideoGyroGetter(OnVideoGyroGetter getter) {
        videoGyroGetter = getter;
    }

    @Override
    public OnVideoGyroGetter getVideoGyroGetter() {
        return videoGyroGetter;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setBaseVector(Vector3 baseVector) {
        this.baseVector = baseVector;
    }

    @Override
    public void setBaseVectorReset() {
        baseVectorResetPending = true;
    }

    @Override
    public void onUpdate(String videoGyro, Object3D rootObject) {

    }

    @Override
    public Quaternion accelerationToQuaternion(Vector3 basePosition, Quaternion cameraQuaternion, String[] accelerations, float t) {
        // Returns null here; subclasses supply the conversion.
        return null;
    }
}
