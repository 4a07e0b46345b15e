// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Attribute suppliers per entity type; the start hands this map to EntityAttributeCreationEvent. */
public class DefaultAttributes {
    /**
     * Starts empty and mutable here, unlike the game's map, which already holds the suppliers of
     * the game's own types.
     */
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers() { return SUPPLIERS; }

    public static AttributeSupplier getSupplier(EntityType<?> type) { return SUPPLIERS.get(type); }

    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
}
