// Stand-in for the Rajawali 3D engine's OrthographicCamera, as in the SDK's modified Rajawali build:
// a Camera that also keeps the two projection numbers and its zoom.
package org.rajawali3d.cameras;

public class OrthographicCamera extends Camera {

    protected int projectionWidth;
    protected int projectionHeight;
    protected double zoom;

    public void setProjectionMatrix(int width, int height) {
        projectionWidth = width;
        projectionHeight = height;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }
}
