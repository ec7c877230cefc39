// Stand-in for the Rajawali 3D engine's Object3D (scene object): here only its orientation, which the
// SDK's controllers turn. Nothing is drawn.
package org.rajawali3d;

import org.rajawali3d.math.Quaternion;

public class Object3D {

    protected final Quaternion orientation = new Quaternion();

    /** A copy of the orientation; changing it does not turn the object. */
    public Quaternion getOrientation() {
        return new Quaternion(orientation.w, orientation.x, orientation.y, orientation.z);
    }

    /** Takes the values of the given quaternion. */
    public Object3D setOrientation(Quaternion quaternion) {
        orientation.setAll(quaternion.w, quaternion.x, quaternion.y, quaternion.z);
        return this;
    }
}
