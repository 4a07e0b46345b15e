/*
 * One custom payload, registered under miroto:activity, that carries three integers: the target
 * entity's id, an activity code, and a value whose meaning depends on that code. The stream codec
 * writes and reads the fields in a fixed order.
 */
package com.miroto.mod.gym;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The fun-exercises activity channel: an entity id, one of the activity constants below
 * and an activity-specific value.
 */
public record ActivityPacket(int entityId, int activity, int value) implements CustomPacketPayload {

    /**
     * NONE through PEDAL are the only codes defined here; they are plain ints, so the codec
     * accepts any other number unchanged.
     */
    public static final int NONE = 0;
    public static final int ROPE = 1;
    public static final int TRIP = 2;
    public static final int YOGA = 3;
    public static final int TOPPLE = 4;
    public static final int DANCE = 5;
    public static final int PEDAL = 6;

    public static final CustomPacketPayload.Type<ActivityPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "activity"));

    /**
     * The fields travel as three VarInts in entityId, activity, value order. Reordering these
     * pairs would break the wire format between sides built from different code.
     */
    public static final StreamCodec<ByteBuf, ActivityPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ActivityPacket::entityId,
            ByteBufCodecs.VAR_INT, ActivityPacket::activity,
            ByteBufCodecs.VAR_INT, ActivityPacket::value,
            ActivityPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
