// Stand-in for the Rajawali 3D engine's bitmap texture under the obfuscated name the SDK calls
// (org.rajawali3d.materials.textures.i): it keeps its bitmap and its size. Nothing is uploaded.
package org.rajawali3d.materials.textures;

import android.graphics.Bitmap;

public class i extends ATexture {

    protected Bitmap bitmap;
    protected int width;
    protected int height;

    public i(String name, Bitmap bitmap) {
        super(name);
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    /** Width of the bitmap last uploaded. */
    public int k() {
        return width;
    }

    /** Height of the bitmap last uploaded. */
    public int l() {
        return height;
    }

    public Bitmap f() {
        return bitmap;
    }

    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Uploads the bitmap again; its size becomes the texture's size. */
    public void c() throws TextureException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new TextureException("no bitmap to upload in texture " + name);
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }
}
