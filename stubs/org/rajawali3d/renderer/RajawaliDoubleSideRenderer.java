// Stand-in for a renderer of the SDK's modified Rajawali build that real Rajawali does not have,
// named here for its use (the SDK's PanoramaDoubleSideRenderer): a renderer with two views, each
// shifted sideways by eyeOffset. Nothing is drawn.
package org.rajawali3d.renderer;

import android.content.Context;

public class RajawaliDoubleSideRenderer extends RajawaliRenderer {

    protected double eyeOffset = 0.03;

    public RajawaliDoubleSideRenderer(Context context) {
        super(context);
    }

    public RajawaliDoubleSideRenderer(Context context, double frameRate) {
        super(context);
        setFrameRate(frameRate);
    }
}
