// Stand-in for the Rajawali 3D engine's Object3D (scene object): it keeps its transforms (orientation,
// x position, x scale, turn about Y), its children, its material and whether it is transparent.
// Nothing is drawn.
package org.rajawali3d;

import org.rajawali3d.math.Quaternion;

import java.util.ArrayList;
import java.util.List;

public class Object3D {

    protected final Quaternion orientation = new Quaternion();
    protected double x;
    protected double scaleX = 1;
    protected final List<Object3D> children = new ArrayList<>();
    protected org.rajawali3d.materials.Material material;
    protected boolean transparent;

    /** A copy of the orientation; changing it does not turn the object. */
    public Quaternion getOrientation() {
        return new Quaternion(orientation.w, orientation.x, orientation.y, orientation.z);
    }

    /** Takes the values of the given quaternion. */
    public Object3D setOrientation(Quaternion quaternion) {
        orientation.setAll(quaternion.w, quaternion.x, quaternion.y, quaternion.z);
        return this;
    }

    /** Sets the orientation to a turn of the given degrees about the Y axis. */
    public void setRotY(double degrees) {
        double half = Math.toRadians(degrees) / 2;
        orientation.setAll(Math.cos(half), 0, Math.sin(half), 0);
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    public void addChild(Object3D child) {
        children.add(child);
    }

    public boolean removeChild(Object3D child) {
        return children.remove(child);
    }

    public void setMaterial(org.rajawali3d.materials.Material material) {
        this.material = material;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }
}
