// Stand-in for the Rajawali 3D engine's Sphere (primitive), as in the SDK's modified Rajawali build:
// a sphere of a radius and a number of segments across and down. It builds no vertices, since
// nothing is drawn.
package org.rajawali3d.primitives;

import org.rajawali3d.Object3D;

public class Sphere extends Object3D {

    protected final float radius;
    protected final int segmentsW;
    protected final int segmentsH;

    public Sphere(float radius, int segmentsW, int segmentsH) {
        // Rajawali builds the vertices here; the stub only stores these numbers.
        this.radius = radius;
        this.segmentsW = segmentsW;
        this.segmentsH = segmentsH;
    }
}
