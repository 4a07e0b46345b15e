// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import org.jetbrains.annotations.Nullable;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final LootContextParamSet paramSet;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, LootContextParamSet paramSet) {
        this.level = level;
        this.params = params;
        this.paramSet = paramSet;
    }

    public ServerLevel getLevel() { return level; }

    public LootContextParamSet getParamSet() { return paramSet; }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getParamOrNull(LootContextParam<T> param) { return (T) params.get(param); }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /**
         * Never checks the params against the set, unlike the game, which throws
         * IllegalArgumentException when a required parameter is missing.
         */
        public LootParams create(LootContextParamSet paramSet) { return new LootParams(level, Map.copyOf(params), paramSet); }
    }
}
