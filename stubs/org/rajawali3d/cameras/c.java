// Stand-in for a Rajawali 3D engine camera under the obfuscated name the SDK calls
// (org.rajawali3d.cameras.c): a Camera that also keeps the two projection numbers and the value it is
// given through a(double).
package org.rajawali3d.cameras;

public class c extends Camera {

    protected int projectionWidth;
    protected int projectionHeight;
    protected double value;

    public void setProjectionMatrix(int width, int height) {
        projectionWidth = width;
        projectionHeight = height;
    }

    public void a(double value) {
        this.value = value;
    }
}
