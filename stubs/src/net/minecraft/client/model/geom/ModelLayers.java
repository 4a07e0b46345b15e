// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation CAT = main("cat");
    public static final ModelLayerLocation CHICKEN = main("chicken");
    public static final ModelLayerLocation COW = main("cow");
    public static final ModelLayerLocation PIG = main("pig");
    public static final ModelLayerLocation PIGLIN = main("piglin");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "outer_armor");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation SHEEP = main("sheep");
    public static final ModelLayerLocation SHEEP_FUR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("sheep"), "fur");
    public static final ModelLayerLocation VILLAGER = main("villager");
    public static final ModelLayerLocation VINDICATOR = main("vindicator");
    public static final ModelLayerLocation WOLF = main("wolf");

    /**
     * The game's helper also adds each location to a set of all layers and throws on a duplicate;
     * this one only builds it.
     */
    private static ModelLayerLocation main(String model) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), "main");
    }
}
