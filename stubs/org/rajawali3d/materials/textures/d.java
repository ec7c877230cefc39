// Stand-in for the Rajawali 3D engine's texture base under the obfuscated name the SDK calls
// (org.rajawali3d.materials.textures.d), with its exception d.b. A texture keeps its name; nothing
// is uploaded.
package org.rajawali3d.materials.textures;

public abstract class d {

    public static class b extends Exception {
        public b(String message) {
            super(message);
        }
    }

    protected final String name;

    protected d(String name) {
        this.name = name;
    }
}
