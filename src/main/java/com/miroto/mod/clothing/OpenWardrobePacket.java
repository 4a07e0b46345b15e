/*
 * Defines an empty network payload asking to open the wardrobe; its type id under the miroto
 * namespace is what identifies it on the wire.
 */
package com.miroto.mod.clothing;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Request to open the wardrobe. Carries no data.
 */
public record OpenWardrobePacket() implements CustomPacketPayload {
    public static final Type<OpenWardrobePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "open_wardrobe"));
    /**
     * The unit codec writes no bytes and decodes to this one instance, so every received request
     * is equal.
     */
    public static final StreamCodec<ByteBuf, OpenWardrobePacket> STREAM_CODEC = StreamCodec.unit(new OpenWardrobePacket());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
