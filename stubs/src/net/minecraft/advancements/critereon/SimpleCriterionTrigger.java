// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.advancements.critereon;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }

    private final Map<PlayerAdvancements, Set<Listener<T>>> players = new IdentityHashMap<>();

    @Override
    public void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener) {
        players.computeIfAbsent(advancements, k -> new LinkedHashSet<>()).add(listener);
    }

    /**
     * Awards every criterion of the player's whose instance passes the test; a criterion's player
     * predicate holds no conditions here, so it always passes.
     */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        PlayerAdvancements advancements = player.getAdvancements();
        Set<Listener<T>> listeners = players.get(advancements);
        if (listeners == null) return;
        List<Listener<T>> matched = new ArrayList<>();
        for (Listener<T> l : listeners) if (test.test(l.trigger())) matched.add(l);
        for (Listener<T> l : matched) {
            l.run(advancements);
            // The listener is dropped right after it runs here; in the game, PlayerAdvancements
            // unregisters it only once the criterion is granted.
            listeners.remove(l);
        }
    }
}
