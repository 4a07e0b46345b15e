// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {
    public static final LootContextParamSet PIGLIN_BARTER = new LootContextParamSet(Set.of(LootContextParams.THIS_ENTITY));
}
