package com.miroto.mod.event;

import com.miroto.mod.network.ExpressionPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Face mood and blush. This decides <em>when</em> a face pops up and
 * <em>which</em> one, and sends it to the player and everyone tracking them.
 */
public final class Expression {

    /** Ticks before the same mood can show again for a player. */
    public static final int MOOD_COOLDOWN = 400; // 20s

    /** Moods a face can show. */
    public enum Mood {
        /**
         * Ordinals go over the wire, so reordering changes which face clients show; Gossip also
         * sends GOSSIP by ordinal.
         */
        GOSSIP, HAPPY, SLEEPY, ZEN, FULL, HUNGRY, PROUD,
        SMUG, EXHAUSTED, ANNOYED, STUFFED, STARVING, EMBARRASSED;

        public final String id = name().toLowerCase();
    }

    private static final Map<UUID, Map<Mood, Long>> lastShown = new HashMap<>();

    private Expression() {}

    /** Show a mood unless the same mood fired too recently. */
    public static void mood(ServerPlayer sp, Mood mood) {
        mood(sp, mood, false);
    }

    public static void mood(ServerPlayer sp, Mood mood, boolean force) {
        long now = sp.level().getGameTime();
        Map<Mood, Long> seen = lastShown.computeIfAbsent(sp.getUUID(), k -> new HashMap<>());
        // A default of twice the cooldown lets a mood's first showing through. A forced mood skips
        // the check but still restarts the cooldown.
        if (!force && now - seen.getOrDefault(mood, -MOOD_COOLDOWN * 2L) < MOOD_COOLDOWN) return;
        seen.put(mood, now);
        // packet type 1 = mood
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp,
                new ExpressionPacket(sp.getId(), ExpressionPacket.MOOD, mood.ordinal()));
    }

    public static void blush(ServerPlayer sp, int strength) {
        blush(sp, strength, null);
    }

    /** Blush, and let nearby villagers hear the story. */
    public static void blush(ServerPlayer sp, int strength, String story) {
        // A null story, or a key with no lines, tells nobody.
        Gossip.story(sp, story);
        // packet type 0 = blush
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp,
                new ExpressionPacket(sp.getId(), ExpressionPacket.BLUSH, strength));
        // Subject to the mood cooldown, so repeated blushes within 20s show only the blush.
        mood(sp, Mood.EMBARRASSED);
    }

    /** Whether another player is within 16 blocks. */
    public static boolean watched(ServerPlayer sp) {
        // Only players in the same level count; the limit is 16 * 16 because distances are
        // squared.
        return sp.serverLevel().players().stream()
                .anyMatch(o -> o != sp && o.distanceToSqr(sp) < 16.0 * 16.0);
    }
}
