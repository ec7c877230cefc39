// Stand-in for the Rajawali 3D engine's streaming (video) texture (StreamingTexture), as in the SDK's
// modified Rajawali build, which streams from an ISurfacePlayer: it keeps the player it streams from,
// hands that player a Surface on its SurfaceTexture, and the SurfaceTexture tells the frame listener
// of each new frame. Nothing is uploaded or drawn.
package org.rajawali3d.materials.textures;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class StreamingTexture extends ATexture {

    protected final ISurfacePlayer player;
    protected final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    protected int frames;

    public StreamingTexture(String name, ISurfacePlayer player, SurfaceTexture.OnFrameAvailableListener listener) {
        super(name);
        this.player = player;
        player.setSurface(new Surface(surfaceTexture));
        setOnFrameAvailableListener(listener);
    }

    /** The SurfaceTexture a player can draw its frames into. */
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        surfaceTexture.setOnFrameAvailableListener(listener);
    }

    /** Takes the latest frame; it only counts frames, since nothing is drawn. */
    public void update() {
        // Rajawali's update calls updateTexImage on the SurfaceTexture; this stub only counts, so
        // no frame is latched.
        frames++;
    }
}
