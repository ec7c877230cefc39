/*
 * Fish-eye render settings: a field of view for the primary and secondary views, a camera distance
 * and a default rotation applied by changeDefaultOrientation. The shorter constructors use equal
 * fields of view, distance 300 and no rotation.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Quaternion;

/**
 * 鱼眼渲染效果
 */

public class FishEyeStrategy implements IRenderEffectStrategy {

    private double fovPrimary;
    private double fovSecondary;
    private double cameraDistance;
    private int defaultRotationDegrees;

    public FishEyeStrategy(double fov, double cameraDistance) {
        this(fov, fov, cameraDistance, 0);
    }

    public FishEyeStrategy(double fov) {
        this(fov, fov, 300, 0);
    }

    public FishEyeStrategy() {
        this(105, 105, 300, 0);
    }

    public FishEyeStrategy(double fovPrimary, double fovSecondary, double cameraDistance, int defaultRotationDegrees) {
        this.fovPrimary = fovPrimary;
        this.fovSecondary = fovSecondary;
        this.cameraDistance = cameraDistance;
        this.defaultRotationDegrees = defaultRotationDegrees;
    }

    @Override
    public double getFov(boolean isPrimary) {
        return isPrimary ? fovPrimary : fovSecondary;
    }

    @Override
    public double getCameraDistance() {
        return cameraDistance;
    }

    @Override
    public Quaternion changeDefaultOrientation(Quaternion oriention) {
        double[] angles = QuaternionUtils.quaternion2euler(oriention);
        // Builds the result from the configured rotation, converted from degrees to radians, and
        // the input's first two Euler angles; the third angle from quaternion2euler is not used.
        return QuaternionUtils.angleQuaternion(Math.toRadians(defaultRotationDegrees), angles[0], angles[1]);
    }
}
