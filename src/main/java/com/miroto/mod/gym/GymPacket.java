/*
 * Carries every gym mini-game message in one payload type registered under miroto:gym; kind
 * selects the message and fixes how a, b and pos are read. The codec writes kind and pos as
 * variable-length numbers and a and b as fixed four-byte ints, then rebuilds the record through
 * its canonical constructor in the same field order.
 */
package com.miroto.mod.gym;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * One packet for all gym mini-game messages. The meaning of a, b and pos
 * depends on {@code kind}.
 */
public record GymPacket(int kind, int a, int b, long pos) implements CustomPacketPayload {

    /**
     * Kind values run 0 to 8 and must stay distinct, since kind alone tells the messages apart.
     */
    public static final int ROPE_SKIP = 0;
    public static final int ROPE_END = 1;
    public static final int PEDAL = 2;
    public static final int YOGA_POSE = 3;
    public static final int YOGA_END = 4;
    public static final int DANCE_STEP = 5;
    public static final int DANCE_END = 6;
    public static final int STOP = 7;
    public static final int ROPE_START = 8;

    public static final Type<GymPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("miroto", "gym"));

    public static final StreamCodec<ByteBuf, GymPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GymPacket::kind,
            ByteBufCodecs.INT, GymPacket::a,
            ByteBufCodecs.INT, GymPacket::b,
            ByteBufCodecs.VAR_LONG, GymPacket::pos,
            GymPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
