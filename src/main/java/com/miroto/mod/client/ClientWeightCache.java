package com.miroto.mod.client;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side cache of each nearby player's current weight. Keyed by entity id.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientWeightCache {
    private ClientWeightCache() {
    }

    private static final ConcurrentHashMap<Integer, Integer> WEIGHTS = new ConcurrentHashMap<>();

    /** Entity ids whose gender is female. */
    private static final Set<Integer> FEMALE = ConcurrentHashMap.newKeySet();

    private static final int GENDER_FEMALE = 2;

    /** Exercise requirement mirror. */
    public static volatile int exerciseRequired = 1000;

    /**
     * Smooth weight-change animation: when a sync arrives with a DIFFERENT
     * weight, growth interpolates old→new over a duration scaled by
     * magnitude. Only deltas animate, so the first snapshot and same-value
     * resends don't trigger growth.
     */
    public record Growth(int from, int to, long startMs, long durationMs) {
        /** 0 at transition start → 1 when it lands. */
        public float progress() {
            // Clamped at 1 once the duration has passed. set always supplies at least 1800 ms.
            return Math.min(1f, (System.currentTimeMillis() - startMs) / (float) durationMs);
        }
    }

    /** Entities we've seen before — the first sync per entity is seeding, not growth. */
    private static final Set<Integer> SEEN = ConcurrentHashMap.newKeySet();
    private static final ConcurrentHashMap<Integer, Growth> GROWTH = new ConcurrentHashMap<>();

    /** Body-chub stage per entity; absent means 0. */
    private static final ConcurrentHashMap<Integer, Integer> CHUB = new ConcurrentHashMap<>();
    // set-point per entity; -1 when unknown
    private static final ConcurrentHashMap<Integer, Integer> SET_POINT = new ConcurrentHashMap<>();

    public static void setPoint(int entityId, int level) {
        SET_POINT.put(entityId, level);
    }

    public static int getSetPoint(int entityId) {
        return SET_POINT.getOrDefault(entityId, -1);
    }

    public static void setChub(int entityId, int stage) {
        if (stage <= 0) CHUB.remove(entityId);
        else CHUB.put(entityId, stage);
    }

    public static int getChub(int entityId) {
        return CHUB.getOrDefault(entityId, 0);
    }

    /**
     * Preview weight for a single entity, overriding its synced value.
     */
    public static volatile int previewId = Integer.MIN_VALUE;
    public static volatile int previewWeight;

    public static void set(int entityId, int weight) {
        int old = WEIGHTS.getOrDefault(entityId, 0);
        // SEEN.add runs first, so even a first sync with an unchanged value marks the entity seen,
        // and only later differing syncs animate.
        if (!SEEN.add(entityId) && old != weight) {
            // ~0.5s per step, 1.8–4.0s
            long ms = Math.min(4000L, 1800L + 500L * (Math.abs(weight - old) - 1));
            GROWTH.put(entityId, new Growth(old, weight, System.currentTimeMillis(), ms));
        }
        // Only positive weights are stored. Zero or less removes the entry, and get then returns
        // the default of 0.
        if (weight <= 0) WEIGHTS.remove(entityId);
        else WEIGHTS.put(entityId, weight);
    }

    public static int get(int entityId) {
        return entityId == previewId ? previewWeight : WEIGHTS.getOrDefault(entityId, 0);
    }

    /** Live growth animation for the entity, or null when it's idle (or previewing). */
    public static Growth growth(int entityId) {
        // While previewing, growth returns null so the preview weight shows without animation.
        return entityId == previewId ? null : GROWTH.get(entityId);
    }

    /** Stop replaying a finished animation. */
    public static void endGrowth(int entityId) {
        // Removal is left to the caller. progress() alone never clears the entry.
        GROWTH.remove(entityId);
    }

    public static void setGender(int entityId, int gender) {
        if (gender == GENDER_FEMALE) FEMALE.add(entityId);
        else FEMALE.remove(entityId);
    }

    public static boolean isFemale(int entityId) {
        return FEMALE.contains(entityId);
    }

    public static void remove(int entityId) {
        WEIGHTS.remove(entityId);
        // Dropping SEEN makes the next sync for this id seed again instead of animating from 0.
        SEEN.remove(entityId);
        GROWTH.remove(entityId);
        CHUB.remove(entityId);
        FEMALE.remove(entityId);
    }
}
