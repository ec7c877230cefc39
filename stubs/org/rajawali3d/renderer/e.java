// Stand-in for a Rajawali 3D engine renderer under the obfuscated name the SDK calls
// (org.rajawali3d.renderer.e): a renderer whose subclasses choose the holder's default turn.
// Nothing is drawn.
package org.rajawali3d.renderer;

import android.content.Context;

public abstract class e extends RajawaliRenderer {

    protected double eyeSeparation = 0.06;

    public e(Context context) {
        super(context);
    }

    public e(Context context, double eyeSeparation) {
        super(context);
        this.eyeSeparation = eyeSeparation;
    }

    public abstract void changeHolderDefaultOrientation(boolean toLeft);
}
