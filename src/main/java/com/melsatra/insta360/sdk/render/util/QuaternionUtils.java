/*
 * Converts between Rajawali quaternions and the three-angle form, and blends a camera orientation
 * toward a gyro sample.
 */
package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Orientation helpers. An orientation is built from three angles in radians: a about the X axis
 * (vertical look), b about the Y axis (yaw) and c about the Z axis, as Y(b) * Z(c) * X(a).
 * quaternion2euler gives them back as {b, c, a}, so a and b may each run the whole circle.
 */
public class QuaternionUtils {

    /**
     * Returns {b (yaw, about Y), c (about Z, within ±π/2), a (vertical, about X)} in radians.
     */
    public static double[] quaternion2euler(Quaternion q) {
        double a = Math.atan2(2 * (q.w * q.x - q.y * q.z), 1 - 2 * (q.x * q.x + q.z * q.z));
        double b = Math.atan2(2 * (q.w * q.y - q.x * q.z), 1 - 2 * (q.y * q.y + q.z * q.z));
        // The sine is clamped to -1..1 because rounding can push it just past that range, where
        // asin would give NaN.
        double c = Math.asin(Math.max(-1, Math.min(1, 2 * (q.x * q.y + q.w * q.z))));
        return new double[]{b, c, a};
    }

    /**
     * The orientation Y(b) * Z(c) * X(a) for a about X, b about Y and c about Z, in radians.
     */
    public static Quaternion angleQuaternion(double a, double b, double c) {
        // Quaternion(w, x, y, z) here is a half-angle turn about Y. Multiplying in place by the Z
        // turn and then the X turn builds the product left to right. Example: all angles 0 give
        // (1, 0, 0, 0), no turn.
        Quaternion q = new Quaternion(Math.cos(b / 2), 0, Math.sin(b / 2), 0);
        q.multiply(new Quaternion(Math.cos(c / 2), 0, 0, Math.sin(c / 2)));
        return q.multiply(new Quaternion(Math.cos(a / 2), Math.sin(a / 2), 0, 0));
    }

    /**
     * Maps a gyro sample to the vector (-g0, g1, -g2), as CVideoGyroController builds its base
     * vector, and turns cameraQuaternion the fraction t toward the rotation that takes the sample
     * onto the base.
     */
    public static Quaternion accelerationToQuaternionC(Vector3 basePosition, Quaternion cameraQuaternion, String[] accelerations, float t) {
        // Each string must parse as a float, or NumberFormatException is thrown; fewer than three
        // entries throw ArrayIndexOutOfBoundsException. Normalizing means only the direction
        // counts.
        Vector3 acceleration = new Vector3(-Float.parseFloat(accelerations[0]), Float.parseFloat(accelerations[1]), -Float.parseFloat(accelerations[2]));
        acceleration.normalize();
        // t = 0 keeps cameraQuaternion unchanged, and t = 1 gives the full rotation onto the base.
        return Quaternion.slerpAndCreate(cameraQuaternion, Quaternion.createFromRotationBetween(acceleration, basePosition), t);
    }
}
