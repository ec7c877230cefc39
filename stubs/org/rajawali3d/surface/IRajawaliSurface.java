// Stand-in for the Rajawali 3D engine's surface settings (IRajawaliSurface and its anti-aliasing
// choice ANTI_ALIASING_CONFIG), as in the SDK's modified Rajawali build. Nothing is drawn, so the
// choice is only kept by the renderer.
package org.rajawali3d.surface;

public interface IRajawaliSurface {

    enum ANTI_ALIASING_CONFIG {
        MULTISAMPLING
    }
}
