// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    protected int id = -1;

    /** No GL here, so no texture name is ever made. */
    public int getId() {
        return id;
    }
}
