/*
 * Encodes a face expression cue for one entity as three var-ints, with value read according to
 * kind.
 */
package com.miroto.mod.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Face expression cue for an entity. kind is BLUSH or MOOD; the meaning of
 *  value depends on kind. */
public record ExpressionPacket(int entityId, int kind, int value) implements CustomPacketPayload {

    /**
     * The codec does not check kind, so any other integer still decodes.
     */
    public static final int BLUSH = 0;
    public static final int MOOD = 1;

    public static final Type<ExpressionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "expression"));

    /**
     * Var-ints keep small non-negative ids and values, anything under 128, to one byte each on the
     * wire.
     */
    public static final StreamCodec<ByteBuf, ExpressionPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ExpressionPacket::entityId,
            ByteBufCodecs.VAR_INT, ExpressionPacket::kind,
            ByteBufCodecs.VAR_INT, ExpressionPacket::value,
            ExpressionPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
