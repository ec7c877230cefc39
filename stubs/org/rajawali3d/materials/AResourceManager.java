// Stand-in for the Rajawali 3D engine's AResourceManager, the base of its texture and material
// managers, as in the SDK's modified Rajawali build: it keeps the context it is given.
package org.rajawali3d.materials;

import android.content.Context;

public abstract class AResourceManager {

    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }
}
