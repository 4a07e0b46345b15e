package com.miroto.mod.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WigglePacket(boolean breathingIn) implements CustomPacketPayload {
    public static final Type<WigglePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "wiggle"));
    /**
     * The whole payload is one boolean; both sides must use this codec and the miroto:wiggle id
     * for it to decode.
     */
    public static final StreamCodec<ByteBuf, WigglePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, WigglePacket::breathingIn,
            WigglePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
