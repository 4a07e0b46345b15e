// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.advancements.critereon;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

import java.util.Optional;
import java.util.function.Predicate;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }

    /** No advancements are loaded here, so no criterion listens and nothing is awarded. */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
    }
}
