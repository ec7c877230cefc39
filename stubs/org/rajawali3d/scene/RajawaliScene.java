// Stand-in for the Rajawali 3D engine's scene (RajawaliScene), as in the SDK's modified Rajawali
// build: it keeps its clear colour, its camera and the objects added to it. Nothing is drawn.
package org.rajawali3d.scene;

import android.graphics.Color;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;

import java.util.ArrayList;
import java.util.List;

public class RajawaliScene {

    protected final List<Object3D> children = new ArrayList<>();
    protected Camera camera = new Camera();
    protected int clearColor;

    /** The clear colour as an ARGB int. */
    public void setBackgroundColor(int color) {
        clearColor = color;
    }

    /** The clear colour from red, green, blue and alpha between 0 and 1. */
    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        clearColor = Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }

    /** Adds an object to the scene. */
    public void addChild(Object3D child) {
        // Rajawali queues the add for the next frame; here the object is added at once.
        children.add(child);
    }

    /** Makes the camera the scene's camera. */
    public void switchCamera(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
