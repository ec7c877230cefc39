// Stand-in for the Rajawali 3D engine's MaterialManager: nothing is uploaded, so there is nothing to
// free.
package org.rajawali3d.materials;

/**
 * removeMaterial is empty here, while Rajawali frees the material.
 */
public class MaterialManager extends AResourceManager {

    /** Frees a material. */
    public void removeMaterial(Material material) {
    }
}
