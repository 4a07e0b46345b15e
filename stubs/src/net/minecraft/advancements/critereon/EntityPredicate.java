// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;

public class EntityPredicate {
    /** Player conditions are not modelled here: a predicate is written as an empty map and read from any map. */
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ContextAwarePredicate input) {
            return DataResult.success(ops.createMap(Map.of()));
        }

        @Override
        public <T> DataResult<ContextAwarePredicate> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).map(fields -> new ContextAwarePredicate());
        }
    };
}
