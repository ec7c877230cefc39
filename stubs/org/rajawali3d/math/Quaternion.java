// Stand-in for the Rajawali 3D engine's Quaternion (math): a rotation as w + xi + yj + zk, with the
// members the SDK calls, computing for real.
package org.rajawali3d.math;

import org.rajawali3d.math.vector.Vector3;

public class Quaternion {

    public double w;
    public double x;
    public double y;
    public double z;

    /** The identity: no rotation. */
    public Quaternion() {
        this(1, 0, 0, 0);
    }

    public Quaternion(double w, double x, double y, double z) {
        setAll(w, x, y, z);
    }

    public Quaternion setAll(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /** this = this * other (Hamilton product): the other rotation is applied first. */
    public Quaternion multiply(Quaternion other) {
        return setAll(w * other.w - x * other.x - y * other.y - z * other.z,
                w * other.x + x * other.w + y * other.z - z * other.y,
                w * other.y - x * other.z + y * other.w + z * other.x,
                w * other.z + x * other.y - y * other.x + z * other.w);
    }

    /** Takes the rotation held in the upper 3x3 part of the matrix. */
    public Quaternion fromMatrix(Matrix4 matrix) {
        double[] m = matrix.m;
        double m00 = m[0], m10 = m[1], m20 = m[2];
        double m01 = m[4], m11 = m[5], m21 = m[6];
        double m02 = m[8], m12 = m[9], m22 = m[10];
        double trace = m00 + m11 + m22;
        if (trace > 0) {
            double s = 2 * Math.sqrt(trace + 1);
            return setAll(s / 4, (m21 - m12) / s, (m02 - m20) / s, (m10 - m01) / s);
        } else if (m00 > m11 && m00 > m22) {
            double s = 2 * Math.sqrt(1 + m00 - m11 - m22);
            return setAll((m21 - m12) / s, s / 4, (m01 + m10) / s, (m02 + m20) / s);
        } else if (m11 > m22) {
            double s = 2 * Math.sqrt(1 + m11 - m00 - m22);
            return setAll((m02 - m20) / s, (m01 + m10) / s, s / 4, (m12 + m21) / s);
        }
        double s = 2 * Math.sqrt(1 + m22 - m00 - m11);
        return setAll((m10 - m01) / s, (m02 + m20) / s, (m12 + m21) / s, s / 4);
    }

    /** Spherical interpolation along the shorter arc: t = 0 gives from, t = 1 gives to. */
    public static Quaternion slerpAndCreate(Quaternion from, Quaternion to, double t) {
        double dot = from.w * to.w + from.x * to.x + from.y * to.y + from.z * to.z;
        double sign = dot < 0 ? -1 : 1;
        dot *= sign;
        double kFrom = 1 - t;
        double kTo = t;
        if (dot < 0.9995) {
            double theta = Math.acos(dot);
            kFrom = Math.sin((1 - t) * theta) / Math.sin(theta);
            kTo = Math.sin(t * theta) / Math.sin(theta);
        }
        kTo *= sign;
        Quaternion result = new Quaternion(kFrom * from.w + kTo * to.w, kFrom * from.x + kTo * to.x,
                kFrom * from.y + kTo * to.y, kFrom * from.z + kTo * to.z);
        double length = Math.sqrt(result.w * result.w + result.x * result.x + result.y * result.y + result.z * result.z);
        return length == 0 ? result : result.setAll(result.w / length, result.x / length, result.y / length, result.z / length);
    }

    /** The shortest rotation that turns the direction of u onto the direction of v. */
    public static Quaternion createFromRotationBetween(Vector3 u, Vector3 v) {
        double lu = Math.sqrt(u.x * u.x + u.y * u.y + u.z * u.z);
        double lv = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        double ux = u.x / lu, uy = u.y / lu, uz = u.z / lu;
        double vx = v.x / lv, vy = v.y / lv, vz = v.z / lv;
        double dot = ux * vx + uy * vy + uz * vz;
        if (dot < -0.999999) {
            // Opposite directions: half a turn about any axis perpendicular to u.
            double ax = Math.abs(ux) < 0.9 ? 0 : -uz, ay = Math.abs(ux) < 0.9 ? uz : 0, az = Math.abs(ux) < 0.9 ? -uy : ux;
            double la = Math.sqrt(ax * ax + ay * ay + az * az);
            return new Quaternion(0, ax / la, ay / la, az / la);
        }
        double w = 1 + dot, x = uy * vz - uz * vy, y = uz * vx - ux * vz, z = ux * vy - uy * vx;
        double length = Math.sqrt(w * w + x * x + y * y + z * z);
        return new Quaternion(w / length, x / length, y / length, z / length);
    }

    @Override
    public String toString() {
        return "Quaternion<" + w + ", " + x + ", " + y + ", " + z + ">";
    }
}
