/*
 * Fixed values for the little-star effect: a 120 field of view, a camera distance of 700 and a
 * starting orientation pitched down.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Quaternion;

/**
 * "Little star" (little planet) view: a wide field of view from a camera drawn back to the sphere's
 * edge, looking straight down.
 */
public class LittleStarStrategy implements IRenderEffectStrategy {

    @Override
    public double getFov(boolean isPrimary) {
        return 120;
    }

    @Override
    public double getCameraDistance() {
        return 700;
    }

    @Override
    public Quaternion changeDefaultOrientation(Quaternion oriention) {
        // Keeps the yaw (angles[0]) and Z angle (angles[1]) of the given orientation and replaces
        // only the vertical angle with -90 degrees. The view therefore turns down without losing
        // its heading.
        double[] angles = QuaternionUtils.quaternion2euler(oriention);
        return QuaternionUtils.angleQuaternion(Math.toRadians(-90), angles[0], angles[1]);
    }
}
