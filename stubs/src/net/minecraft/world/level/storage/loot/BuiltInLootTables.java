// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    public static final ResourceKey<LootTable> PIGLIN_BARTERING =
            ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("gameplay/piglin_bartering"));
}
