// Stand-in for the Rajawali 3D engine's material under the obfuscated name the SDK calls
// (org.rajawali3d.materials.b): it keeps the textures attached to it and the number given through
// a(float). Nothing is drawn.
package org.rajawali3d.materials;

import org.rajawali3d.materials.textures.ATexture;

import java.util.ArrayList;
import java.util.List;

public class b {

    protected final List<ATexture> textures = new ArrayList<>();
    protected float value;

    /** Attaches a texture; a missing one cannot be attached. */
    public void a(ATexture texture) throws ATexture.TextureException {
        if (texture == null) {
            throw new ATexture.TextureException("no texture to attach");
        }
        textures.add(texture);
    }

    /** Detaches a texture. */
    public void b(ATexture texture) {
        textures.remove(texture);
    }

    public void a(float value) {
        this.value = value;
    }
}
