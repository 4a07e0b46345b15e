// Stand-in for the host API (not the real one): one player's advancement progress.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Listens on the triggers of every loaded advancement; a criterion done is kept, the advancement done when all are. */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<ResourceLocation, Set<String>> doneCriteria = new HashMap<>();
    private final Set<ResourceLocation> done = new LinkedHashSet<>();

    public PlayerAdvancements(ServerAdvancementManager manager, ServerPlayer player) {
        this.player = player;
        for (AdvancementHolder holder : manager.getAllAdvancements())
            holder.criteria().forEach((name, criterion) -> listen(holder, name, criterion));
    }

    private <T extends CriterionTriggerInstance> void listen(AdvancementHolder holder, String name, Criterion<T> criterion) {
        criterion.trigger().addPlayerListener(this, new CriterionTrigger.Listener<>(criterion.triggerInstance(), holder, name));
    }

    public ServerPlayer getPlayer() { return player; }

    /** Marks one criterion done; returns whether that changed anything. */
    public boolean award(AdvancementHolder holder, String criterion) {
        // Only records progress here: the host also unregisters the advancement's listeners,
        // grants its rewards and announces it when it completes.
        if (!doneCriteria.computeIfAbsent(holder.id(), k -> new HashSet<>()).add(criterion)) return false;
        if (doneCriteria.get(holder.id()).containsAll(holder.criteria().keySet())) done.add(holder.id());
        return true;
    }

    public boolean isDone(ResourceLocation id) { return done.contains(id); }

    /** The ids of the advancements done, in the order they were completed. */
    public Set<ResourceLocation> getDone() { return Set.copyOf(done); }
}
