/*
 * Handles a player's request to play a gesture by index into the emote list. A request is dropped
 * if the index is out of range, the player is riding or sleeping, their weight level is below the
 * emote's minimum, or fewer than 10 ticks have passed since their last accepted emote. An accepted
 * emote is broadcast as an impact, updates the lying state and may grant an advancement.
 */
package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Player gestures. Each is sent to clients as impact action 20+index. */
public final class Emotes {

    public static final int BELLY_WEIGHT = 15;

    public record Emote(String name, int ticks, int minWeight) {}

    public static final List<Emote> ALL = List.of(
            new Emote("Belly Drum", 50, BELLY_WEIGHT),
            new Emote("Belly Rub", 60, BELLY_WEIGHT),
            new Emote("Stretch", 44, 0),
            new Emote("Yawn", 46, 0),
            new Emote("Wave", 40, 0),
            new Emote("Drum Roll", 40, BELLY_WEIGHT),
            new Emote("Flex", 44, 0),
            new Emote("Sit", 0, 0),
            new Emote("Lie Down", 0, BELLY_WEIGHT));

    /**
     * These indices must match the positions of Sit and Lie Down in ALL.
     */
    public static final int SIT = 7;
    public static final int LIE_DOWN = 8;

    /**
     * Game time of each player's last accepted emote; rejected requests leave it unchanged.
     */
    private static final Map<UUID, Long> lastEmote = new HashMap<>();

    private Emotes() {}

    public static void play(ServerPlayer sp, int index) {
        if (index < 0 || index >= ALL.size() || sp.isPassenger() || sp.isSleeping()) return;
        if (WeightCapability.getWeightLevel(sp) < ALL.get(index).minWeight()) return;

        long now = sp.level().getGameTime();
        // The -100 default lets a first emote through, for example at time 5: 5 - (-100) = 105,
        // which is not under 10.
        if (now - lastEmote.getOrDefault(sp.getUUID(), -100L) < 10) return;
        lastEmote.put(sp.getUUID(), now);

        WeightNetwork.sendImpact(sp, ImpactPacket.EMOTE_BASE + index);
        // Every other accepted emote passes false, so it ends a lie-down.
        BellyPillow.setLying(sp, index == LIE_DOWN);

        // Index 0 is Belly Drum.
        if (index == 0) WeightAdvancements.grant(sp, "belly_drum");
    }
}
