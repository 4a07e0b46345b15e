// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void setPixels(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** No GPU here: uploading does nothing. */
    public void upload() {
    }
}
