// Stand-in for the Rajawali 3D engine's bitmap texture (Texture), as in the SDK's modified Rajawali
// build: it keeps its bitmap and its size. Nothing is uploaded.
package org.rajawali3d.materials.textures;

import android.graphics.Bitmap;

public class Texture extends ATexture {

    protected Bitmap bitmap;
    protected int width;
    protected int height;

    public Texture(String name, Bitmap bitmap) {
        super(name);
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    /** Width of the bitmap last uploaded. */
    public int getWidth() {
        return width;
    }

    /** Height of the bitmap last uploaded. */
    public int getHeight() {
        return height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Uploads the bitmap again; its size becomes the texture's size. */
    public void replace() throws TextureException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new TextureException("no bitmap to upload in texture " + name);
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }
}
