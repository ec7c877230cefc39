// Stand-in for the Rajawali 3D engine's Matrix4 (math): a 4x4 matrix, with the members the SDK calls.
package org.rajawali3d.math;

public class Matrix4 {

    /** Column-major, as OpenGL and android.opengl.Matrix lay it out: m[col * 4 + row]. */
    final double[] m = new double[16];

    public Matrix4() {
        m[0] = m[5] = m[10] = m[15] = 1;
    }

    /** Takes all 16 values from a column-major array. */
    public Matrix4 setAll(float[] values) {
        for (int i = 0; i < 16; i++) {
            m[i] = values[i];
        }
        return this;
    }
}
