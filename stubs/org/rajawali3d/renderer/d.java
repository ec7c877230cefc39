// Stand-in for a Rajawali 3D engine renderer under the obfuscated name the SDK calls
// (org.rajawali3d.renderer.d): a renderer with two views, each shifted sideways by U. Nothing is
// drawn.
package org.rajawali3d.renderer;

import android.content.Context;

public class d extends RajawaliRenderer {

    protected double U = 0.03;

    public d(Context context) {
        super(context);
    }

    public d(Context context, double frameRate) {
        super(context);
        setFrameRate(frameRate);
    }
}
