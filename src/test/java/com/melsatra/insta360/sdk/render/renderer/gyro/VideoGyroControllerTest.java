/*
 * Checks two gyro controllers against a bare Object3D. An update from a text line of
 * underscore-separated numbers turns the holder part of the way from a base vector toward the
 * line's vector, and after a base reset the same line leaves the holder unturned.
 */
package com.melsatra.insta360.sdk.render.renderer.gyro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.rajawali3d.math.Quaternion;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoGyroControllerTest {

    /**
     * Compares each quaternion component within 1e-6 and prints the whole quaternion on a
     * mismatch.
     */
    private static void assertOrientation(double w, double x, double y, double z, Quaternion q) {
        assertEquals(q.toString(), w, q.w, 1e-6);
        assertEquals(q.toString(), x, q.x, 1e-6);
        assertEquals(q.toString(), y, q.y, 1e-6);
        assertEquals(q.toString(), z, q.z, 1e-6);
    }

    @Test
    public void oneGyroLineTurnsTheHolderATenthTowardTheBase() {
        BVideoGyroController controller = new BVideoGyroController();
        controller.setEnabled(true);
        Object3D holder = new Object3D();
        controller.onUpdate("0_0_9.8", holder);
        // The line maps to (0, 0, -9.8), a quarter turn about -X from the base (0, -1, 0); one
        // update covers a tenth of it: 9 degrees.
        double half = Math.toRadians(4.5);
        // A rotation quaternion holds half its angle, so the 9-degree turn gives a half-angle of
        // 4.5 degrees, and the minus sign comes from the -X axis.
        assertOrientation(Math.cos(half), -Math.sin(half), 0, 0, holder.getOrientation());
    }

    @Test
    public void resetTakesTheLineAsBaseSoTheSameLineLeavesTheHolderAtRest() {
        CVideoGyroController controller = new CVideoGyroController();
        controller.setEnabled(true);
        controller.setBaseVectorReset();
        Object3D holder = new Object3D();
        controller.onUpdate("3_4_5", holder);
        // The identity quaternion means no turn, because the base was taken from this same line.
        assertOrientation(1, 0, 0, 0, holder.getOrientation());
    }
}
