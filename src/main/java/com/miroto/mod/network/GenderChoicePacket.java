/*
 * Sends the client's gender pick to the server, where handle writes it into the player's weight
 * data only if none was chosen before. It then pushes the data back through WeightNetwork's weight
 * sync.
 */
package com.miroto.mod.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Client -> server: the player's one-time gender choice. */
public record GenderChoicePacket(boolean female) implements CustomPacketPayload {

    public static final Type<GenderChoicePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "gender_choice"));

    /**
     * One boolean field: in handle, true becomes FEMALE and false becomes MALE.
     */
    public static final StreamCodec<ByteBuf, GenderChoicePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, GenderChoicePacket::female,
            GenderChoicePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Server side: record the choice (once) and sync it to the player's client. */
    public static void handle(GenderChoicePacket packet, ServerPlayer player) {
        // A player with no weight data gets nothing: no gender is set and nothing is synced.
        com.miroto.mod.capability.WeightCapability.getWeightData(player).ifPresent(data -> {
            if (data.hasChosenGender()) return; // first choice sticks
            data.setGender(packet.female()
                    ? com.miroto.mod.capability.WeightData.Gender.FEMALE
                    : com.miroto.mod.capability.WeightData.Gender.MALE);
            // Reached only on a first-time choice, so repeat packets cause no resync; the current
            // weight level is passed through unchanged.
            WeightNetwork.syncWeightToClient(player, data.getWeightLevel());
        });
    }
}
