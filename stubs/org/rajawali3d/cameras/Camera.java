// Stand-in for the Rajawali 3D engine's Camera: a scene object that keeps its field of view, its
// distance along Z and its far and near planes. Nothing is projected.
package org.rajawali3d.cameras;

import org.rajawali3d.Object3D;

public class Camera extends Object3D {

    protected double fieldOfView = 45;
    protected double z;
    protected double farPlane = 120;
    protected double nearPlane = 1;

    public double getFieldOfView() {
        return fieldOfView;
    }

    public void setFieldOfView(double fieldOfView) {
        this.fieldOfView = fieldOfView;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public void setFarPlane(double farPlane) {
        this.farPlane = farPlane;
    }

    public void setNearPlane(double nearPlane) {
        this.nearPlane = nearPlane;
    }
}
