// Stand-in for the Rajawali 3D engine's Material, as in the SDK's modified Rajawali build: it keeps
// the textures attached to it and its colour influence. Nothing is drawn.
package org.rajawali3d.materials;

import org.rajawali3d.materials.textures.ATexture;

import java.util.ArrayList;
import java.util.List;

public class Material {

    protected final List<ATexture> textures = new ArrayList<>();
    protected float colorInfluence;

    /** Attaches a texture; a missing one cannot be attached. */
    public void addTexture(ATexture texture) throws ATexture.TextureException {
        if (texture == null) {
            throw new ATexture.TextureException("no texture to attach");
        }
        // Rajawali also hands the texture to its TextureManager; this stub only keeps it in this
        // list.
        textures.add(texture);
    }

    /** Detaches a texture. */
    public void removeTexture(ATexture texture) {
        textures.remove(texture);
    }

    public void setColorInfluence(float colorInfluence) {
        this.colorInfluence = colorInfluence;
    }
}
