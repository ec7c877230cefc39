// Stand-in for the Rajawali 3D engine's Vector3 (math): a 3D vector, with the members the SDK calls.
package org.rajawali3d.math.vector;

public class Vector3 {

    public double x;
    public double y;
    public double z;

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Scales this vector to unit length in place (a zero vector is left as it is) and returns the
     * length it had.
     */
    public double normalize() {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length != 0) {
            x /= length;
            y /= length;
            z /= length;
        }
        return length;
    }

    @Override
    public String toString() {
        return "Vector3<" + x + ", " + y + ", " + z + ">";
    }
}
