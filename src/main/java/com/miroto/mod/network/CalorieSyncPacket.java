/*
 * Carries one player's calorie, lifestyle and exercise figures from the server to that player's
 * own client. handle copies four of them onto the local weight data, stores exerciseRequired in
 * the client cache and uses lastEaten only to trigger the HUD eating notice.
 */
package com.miroto.mod.network;

import com.miroto.mod.capability.WeightCapability;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Calorie/lifestyle sync + eating HUD cue: server -> that player's client. */
public record CalorieSyncPacket(int calories, int lifestyleTier, int lastEaten,
                                float exercise, int exerciseRequired,
                                float mealMultiplier) implements CustomPacketPayload {

    public static final Type<CalorieSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "calorie_sync"));

    /**
     * Fields are written and read in this order, so the record components and this list must
     * change together; exerciseRequired goes as a var-int while the other integers are fixed
     * four-byte ints.
     */
    public static final StreamCodec<ByteBuf, CalorieSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, CalorieSyncPacket::calories,
            ByteBufCodecs.INT, CalorieSyncPacket::lifestyleTier,
            ByteBufCodecs.INT, CalorieSyncPacket::lastEaten,
            ByteBufCodecs.FLOAT, CalorieSyncPacket::exercise,
            ByteBufCodecs.VAR_INT, CalorieSyncPacket::exerciseRequired,
            ByteBufCodecs.FLOAT, CalorieSyncPacket::mealMultiplier,
            CalorieSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @net.neoforged.api.distmarker.OnlyIn(net.neoforged.api.distmarker.Dist.CLIENT)
    public static void handle(CalorieSyncPacket packet) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // Without a local player the whole packet is dropped, cache and HUD updates included.
        if (mc.player == null) return;

        // If the player has no weight data, only these four setters are skipped; the cache and HUD
        // steps below still run.
        WeightCapability.getWeightData(mc.player).ifPresent(data -> {
            data.setCalories(packet.calories());
            data.setLifestyleTier(packet.lifestyleTier());
            data.setExerciseProgress(packet.exercise());
            data.setMealMultiplier(packet.mealMultiplier());
        });

        // exerciseRequired isn't kept on the capability; the client cache
        // holds it.
        com.miroto.mod.client.ClientWeightCache.exerciseRequired = packet.exerciseRequired();

        // lastEaten == 0 means nothing was eaten: no HUD notification then.
        if (packet.lastEaten() != 0) {
            com.miroto.mod.client.WeightHudOverlay.notifCalories = packet.lastEaten();
            // The timestamp is wall-clock milliseconds, not game ticks.
            com.miroto.mod.client.WeightHudOverlay.notifShownAt = System.currentTimeMillis();
        }
    }
}
