// Stand-in for the Rajawali 3D engine's texture base (ATexture), with its exception
// TextureException, as in the SDK's modified Rajawali build. A texture keeps its name; nothing is
// uploaded.
package org.rajawali3d.materials.textures;

public abstract class ATexture {

    public static class TextureException extends Exception {
        public TextureException(String message) {
            super(message);
        }
    }

    protected final String name;

    protected ATexture(String name) {
        this.name = name;
    }
}
