// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.entity.Entity;

public class LootContextParams {
    public static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>("this_entity");
}
