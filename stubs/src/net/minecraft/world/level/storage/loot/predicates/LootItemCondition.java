// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
    }
}
