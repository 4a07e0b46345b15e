// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.texture;

/** A sprite with no stitched area (no atlas is stitched here), so every coordinate is 0. */
public class TextureAtlasSprite {
    public float getU0() {
        return 0F;
    }

    public float getU1() {
        return 0F;
    }

    public float getV0() {
        return 0F;
    }

    public float getV1() {
        return 0F;
    }
}
