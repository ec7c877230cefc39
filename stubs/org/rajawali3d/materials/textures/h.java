// Stand-in for the Rajawali 3D engine's streaming (video) texture under the obfuscated name the SDK
// calls (org.rajawali3d.materials.textures.h): it keeps the player it streams from, hands that player
// a Surface on its SurfaceTexture, and the SurfaceTexture tells the frame listener of each new frame.
// Nothing is uploaded or drawn.
package org.rajawali3d.materials.textures;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class h extends ATexture {

    protected final ISurfacePlayer player;
    protected final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    protected int frames;

    public h(String name, ISurfacePlayer player, SurfaceTexture.OnFrameAvailableListener listener) {
        super(name);
        this.player = player;
        player.setSurface(new Surface(surfaceTexture));
        a(listener);
    }

    /** The SurfaceTexture a player can draw its frames into. */
    public SurfaceTexture f() {
        return surfaceTexture;
    }

    public void a(SurfaceTexture.OnFrameAvailableListener listener) {
        surfaceTexture.setOnFrameAvailableListener(listener);
    }

    /** Takes the latest frame; it only counts frames, since nothing is drawn. */
    public void g() {
        frames++;
    }
}
