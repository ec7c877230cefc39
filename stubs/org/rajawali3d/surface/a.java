// Stand-in for the Rajawali 3D engine's surface settings under the obfuscated names the SDK calls
// (org.rajawali3d.surface.a and its anti-aliasing choice a.a_2). Nothing is drawn, so the choice is
// only kept by the renderer.
package org.rajawali3d.surface;

public interface a {

    enum a_2 {
        MULTISAMPLING
    }
}
