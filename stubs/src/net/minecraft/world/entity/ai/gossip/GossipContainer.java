// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class GossipContainer {
    private final Map<UUID, Map<GossipType, Integer>> gossips = new HashMap<>();

    public void add(UUID target, GossipType type, int value) {
        gossips.computeIfAbsent(target, k -> new EnumMap<>(GossipType.class)).merge(type, value, Integer::sum);
    }

    /**
     * Sums raw values here, with no per-type weight, and add applies no cap, unlike the game's
     * container.
     */
    public int getReputation(UUID target, Predicate<GossipType> types) {
        int sum = 0;
        for (Map.Entry<GossipType, Integer> e : gossips.getOrDefault(target, Map.of()).entrySet()) {
            if (types.test(e.getKey())) sum += e.getValue();
        }
        return sum;
    }
}
