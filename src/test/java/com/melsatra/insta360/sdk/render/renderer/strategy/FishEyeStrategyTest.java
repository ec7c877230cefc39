/*
 * Checks that FishEyeStrategy.changeDefaultOrientation keeps a view's 120-degree yaw, sets its
 * second Euler angle to 0, and replaces the vertical turn with the strategy's fourth constructor
 * argument, 30 degrees.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import static org.junit.Assert.assertEquals;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.junit.Test;

public class FishEyeStrategyTest {

    @Test
    public void defaultOrientationKeepsTheYawAndTakesTheDefaultVerticalTurn() {
        FishEyeStrategy strategy = new FishEyeStrategy(105, 105, 300, 30);
        double[] angles = QuaternionUtils.quaternion2euler(strategy.changeDefaultOrientation(
                QuaternionUtils.angleQuaternion(Math.toRadians(-20), Math.toRadians(120), 0)));
        assertEquals(Math.toRadians(120), angles[0], 1e-9);
        assertEquals(0, angles[1], 1e-9);
        assertEquals(Math.toRadians(30), angles[2], 1e-9);
    }
}
