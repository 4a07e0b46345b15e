// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public interface NumberProvider {
    float getFloat(LootContext context);

    default int getInt(LootContext context) { return Math.round(getFloat(context)); }
}
