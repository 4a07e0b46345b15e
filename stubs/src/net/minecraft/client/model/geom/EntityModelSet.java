// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots;

    /** Starts with the host's own layers; mod layers are added with {@link #register}. */
    public EntityModelSet() {
        this.roots = new HashMap<>(LayerDefinitions.createRoots());
    }

    /**
     * The game's EntityModelSet has no such method and fills its map on resource reload instead.
     */
    public void register(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.bakeRoot();
    }
}
