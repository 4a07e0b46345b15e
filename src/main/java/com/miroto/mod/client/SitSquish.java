package com.miroto.mod.client;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side sitting effects per player: a smoothed settle value while seated, a jiggle (and for
 * heavy players a flump sound) on sitting down, and a short struggle animation when a heavy player
 * stands back up. All driven by the client weight cache.
 */
@OnlyIn(Dist.CLIENT)
public final class SitSquish {

    public static final int FLUMP_WEIGHT = 12;
    public static final int STRUGGLE_WEIGHT = 12;
    public static final int TWO_ROCK_WEIGHT = 18;

    private static final class State {
        float settle, prevSettle;
        boolean seated, seen;
        int standTicks, standLen;
    }

    private static final Map<Integer, State> STATES = new ConcurrentHashMap<>();

    private SitSquish() {}

    /** Client tick per loaded player; drops state for players no longer present. */
    public static void tick(ClientLevel level) {
        // Entity ids seen this tick; any state not seen here is removed after the loop.
        Set<Integer> present = new HashSet<>();
        for (Player p : level.players()) {
            present.add(p.getId());
            step(p, STATES.computeIfAbsent(p.getId(), id -> new State()));
        }
        STATES.keySet().retainAll(present);
    }

    private static void step(Player p, State s) {
        int weight = ClientWeightCache.get(p.getId());
        // Seated in the vanilla pose only — a bed-rest doesn't flump.
        boolean seated = p.isPassenger() && !p.isSleeping();
        // On first sight the player adopts their current seat state, so someone already seated
        // when loaded gets no jiggle or flump.
        if (!s.seen) {
            s.seated = seated;
            s.settle = s.prevSettle = seated ? 1f : 0f;
            s.seen = true;
        }

        // Weight 10 gives 0.5. The 1.5 cap is reached at weight 30.
        float t = Math.min(1.5f, weight / 20f); // impact strength, capped at 1.5
        if (seated && !s.seated) { // just sat down
            JiggleState.kick(p.getId(), 0.5f * t, 0.3f * t, 0.4f * t);
            if (weight >= FLUMP_WEIGHT) {
                p.level().playLocalSound(p.getX(), p.getY(), p.getZ(),
                        SoundEvents.WOOL_FALL, SoundSource.PLAYERS,
                        0.5f + 0.3f * t, 0.7f, false);
            }
        } else if (!seated && s.seated && weight >= STRUGGLE_WEIGHT && p.hurtTime == 0 && p.onGround()) {
            // The struggle starts only when leaving the seat unhurt and on the ground. It lasts 30
            // ticks from weight 18, otherwise 20.
            s.standTicks = s.standLen = weight >= TWO_ROCK_WEIGHT ? 30 : 20;
        }
        s.seated = seated;

        s.prevSettle = s.settle;
        // Settling in takes 10 ticks and rising takes 5.
        s.settle = Mth.clamp(s.settle + (seated ? 0.1f : -0.2f), 0f, 1f);

        if (s.standTicks > 0) {
            s.standTicks--;
            // More than 0.08 blocks of horizontal movement in a tick counts as walking away.
            if (Math.abs(p.getX() - p.xo) + Math.abs(p.getZ() - p.zo) > 0.08) s.standTicks = 0; // walking away ends the struggle
        }
    }

    /** 0..1 smoothstep settle amount for a seated player. */
    public static float settle(int entityId, float partial) {
        State s = STATES.get(entityId);
        if (s == null) return 0f;
        float u = Mth.lerp(partial, s.prevSettle, s.settle);
        // Smoothstep: u = 0.25 gives 0.15625 and u = 0.5 gives 0.5.
        return u * u * (3f - 2f * u);
    }

    /** -1 when idle, else 0..1 progress of the struggle to stand up. */
    public static float standing(int entityId, float partial) {
        State s = STATES.get(entityId);
        if (s == null || s.standTicks <= 0) return -1f;
        // With standLen 20, standTicks 15 and partial 0, progress is 0.25.
        return Math.min(1f, (s.standLen - s.standTicks + partial) / s.standLen);
    }

    /** Number of rocks in the stand-up struggle: 2 for the long struggle, else 1. */
    public static int rocks(int entityId) {
        State s = STATES.get(entityId);
        // Unknown players default to one rock.
        return s != null && s.standLen >= 30 ? 2 : 1;
    }
}
