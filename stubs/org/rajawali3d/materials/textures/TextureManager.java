// Stand-in for the Rajawali 3D engine's TextureManager: nothing is uploaded, so there is nothing to
// reload or free.
package org.rajawali3d.materials.textures;

import org.rajawali3d.materials.AResourceManager;

/**
 * Both methods are empty here; Rajawali reloads or deletes its GL textures.
 */
public class TextureManager extends AResourceManager {

    /** Reloads the textures it keeps. */
    public void taskReload() {
    }

    /** Frees a texture. */
    public void removeTexture(ATexture texture) {
    }
}
