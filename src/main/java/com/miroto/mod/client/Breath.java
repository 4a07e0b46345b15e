package com.miroto.mod.client;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Per-player "breathing" on the client. The phase is ticked rather than computed
 * from a clock: the rate follows live state (weight, exertion, sleep), so
 * accumulating the phase keeps the motion one continuous sine wave when the rate
 * changes, with partial-tick interpolation between ticks.
 *
 * Heavier players breathe slower and deeper; sprinting, swimming or climbing
 * raises exertion, which speeds the rate up and deepens it. A sleeping player
 * breathes slower and deeper still.
 */
@OnlyIn(Dist.CLIENT)
public final class Breath {

    private Breath() {}

    private static final class State {
        float phase;
        float prevPhase;
        float exertion;
    }

    /**
     * Keyed by entity id. Entries are created only in tick(), so get() returns 0 for a player
     * until the first tick after they appear.
     */
    private static final Map<Integer, State> STATES = new ConcurrentHashMap<>();

    /** Advances every player's breath and prunes states of players no longer in the level. */
    public static void tick(ClientLevel level) {
        Set<Integer> live = new HashSet<>();
        for (Player player : level.players()) {
            live.add(player.getId());
            step(player, STATES.computeIfAbsent(player.getId(), id -> new State()));
        }
        // Drops the states of players who have left, so a returning player starts again at phase
        // 0.
        STATES.keySet().retainAll(live);
    }

    private static void step(Player player, State s) {
        boolean active = player.isSprinting() || player.isSwimming()
                || (player.onClimbable() && player.getDeltaMovement().y > 0.05);
        // Exertion rises from 0 to 1 in 50 active ticks and falls back in about 167 idle ticks.
        s.exertion = Mth.clamp(s.exertion + (active ? 0.02F : -0.006F), 0F, 1F);
        float weightFactor = weight(player);
        // Weight 0 at rest gives 70 ticks per breath and weight 2 gives 150. Full exertion gives
        // 22 ticks at any weight.
        float periodTicks = Mth.lerp(s.exertion, 70F + 40F * weightFactor, 22F);
        if (player.isSleeping()) periodTicks *= 1.5F;
        s.prevPhase = s.phase;
        s.phase += Mth.TWO_PI / periodTicks;
        // Subtracting a whole multiple of 2π leaves the sine unchanged. prevPhase shifts too, so
        // the interpolation in get() never spans the wrap.
        if (s.phase > Mth.TWO_PI * 64) { // keep float precision long-session
            s.phase -= Mth.TWO_PI * 64;
            s.prevPhase -= Mth.TWO_PI * 64;
        }
    }

    private static float weight(Player player) {
        // The weight factor is capped at 2, which is reached from a cached weight of 40.
        return Math.min(2F, ClientWeightCache.get(player.getId()) / 20F);
    }

    /** The signed chest rise to scale a breath box by; 0 for players without a state. */
    public static float get(Player player, float partial) {
        State s = STATES.get(player.getId());
        if (s == null) return 0F;
        // At rest and weight 0 the depth is 0.5. At weight 2, full exertion and asleep it is 1.5 ×
        // 2.2 × 1.3 = 4.29.
        float depth = (0.5F + 0.5F * weight(player))
                * (1F + 1.2F * s.exertion)
                * (player.isSleeping() ? 1.3F : 1F);
        return Mth.sin(Mth.lerp(partial, s.prevPhase, s.phase)) * depth;
    }
}
