// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;

import java.util.Map;

/** Collects the default attributes of the mod's living entity types into the map it was given. */
public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map;

    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> map) {
        this.map = map;
    }

    /**
     * A repeated type silently overwrites the earlier entry here, whereas the NeoForge event
     * throws for a type that already has default attributes.
     */
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        this.map.put(entity, map);
    }
}
