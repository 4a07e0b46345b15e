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

    /** The texture registered under the location, or null (no resources to load one from). */
    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.get(location);
    }
}
