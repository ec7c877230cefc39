// Stand-in for the Rajawali 3D engine's RajawaliSideBySideRenderer: a renderer that would show the
// scene once per eye, side by side. It keeps the eye separation and the single-view and finger-mode
// switches. Nothing is drawn.
package org.rajawali3d.renderer;

import android.content.Context;

public class RajawaliSideBySideRenderer extends RajawaliRenderer {

    protected double eyeSeparation = 0.06;
    private boolean single;
    private boolean finger;

    public RajawaliSideBySideRenderer(Context context) {
        super(context);
    }

    public RajawaliSideBySideRenderer(Context context, double eyeSeparation) {
        super(context);
        this.eyeSeparation = eyeSeparation;
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public boolean isFinger() {
        return finger;
    }

    public void setFinger(boolean finger) {
        this.finger = finger;
    }
}
