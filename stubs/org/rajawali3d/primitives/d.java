// Stand-in for a Rajawali 3D engine primitive under the obfuscated name the SDK calls
// (org.rajawali3d.primitives.d): a sphere of a radius and a number of segments across and down.
// It builds no vertices, since nothing is drawn.
package org.rajawali3d.primitives;

import org.rajawali3d.Object3D;

public class d extends Object3D {

    protected final float radius;
    protected final int segmentsW;
    protected final int segmentsH;

    public d(float radius, int segmentsW, int segmentsH) {
        this.radius = radius;
        this.segmentsW = segmentsW;
        this.segmentsH = segmentsH;
    }
}
