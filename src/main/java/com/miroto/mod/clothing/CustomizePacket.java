/*
 * Carries a player's appearance choice as one network payload: a custom flag, two ints for skin
 * and underwear, and two byte arrays for shirt and pants. STREAM_CODEC writes and reads the five
 * fields in declaration order, so both sides must use this same codec.
 */
package com.miroto.mod.clothing;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CustomizePacket(boolean custom, int skin, int underwear,
                              byte[] shirt, byte[] pants) implements CustomPacketPayload {

    /**
     * The id miroto:customize must match on client and server.
     */
    public static final Type<CustomizePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "customize"));

    /** Largest shirt or pants byte array accepted on the wire. */
    private static final int MAX_PNG_BYTES = 20000;

    /**
     * Each byte array is written with its length, and one longer than MAX_PNG_BYTES fails to
     * encode or decode.
     */
    public static final StreamCodec<ByteBuf, CustomizePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, CustomizePacket::custom,
            ByteBufCodecs.INT, CustomizePacket::skin,
            ByteBufCodecs.INT, CustomizePacket::underwear,
            ByteBufCodecs.byteArray(MAX_PNG_BYTES), CustomizePacket::shirt,
            ByteBufCodecs.byteArray(MAX_PNG_BYTES), CustomizePacket::pants,
            CustomizePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
