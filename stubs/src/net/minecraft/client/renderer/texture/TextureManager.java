// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    /** The texture registered under the location; as the host, one is made and kept on first use (no pixels here). */
    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.computeIfAbsent(location, l -> new AbstractTexture() { });
    }
}
