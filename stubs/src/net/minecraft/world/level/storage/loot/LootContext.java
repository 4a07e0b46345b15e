// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;

    public LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public RandomSource getRandom() { return random; }

    public ServerLevel getLevel() { return params.getLevel(); }

    public LootParams getParams() { return params; }
}
