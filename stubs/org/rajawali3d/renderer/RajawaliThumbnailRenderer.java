// Stand-in for a renderer of the SDK's modified Rajawali build that real Rajawali does not have,
// named here for its use (the SDK's PanoramaThumbnailRenderer): a renderer whose subclasses choose
// the holder's default turn. Nothing is drawn.
package org.rajawali3d.renderer;

import android.content.Context;

public abstract class RajawaliThumbnailRenderer extends RajawaliRenderer {

    protected double eyeSeparation = 0.06;

    public RajawaliThumbnailRenderer(Context context) {
        super(context);
    }

    public RajawaliThumbnailRenderer(Context context, double eyeSeparation) {
        super(context);
        this.eyeSeparation = eyeSeparation;
    }

    public abstract void changeHolderDefaultOrientation(boolean toLeft);
}
