/*
 * Network payload under the miroto:genie_talk type id, holding an entity id, a line of text, a
 * wish count and an open flag. The codec serialises the fields in declaration order.
 */
package com.miroto.mod.genie;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GenieTalkPacket(int entityId, String text, int wishes, boolean open)
        implements CustomPacketPayload {

    public static final Type<GenieTalkPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("miroto", "genie_talk"));
    /**
     * The string codec caps the text at 1024 characters, so a longer line fails to encode instead
     * of being cut short.
     */
    public static final StreamCodec<ByteBuf, GenieTalkPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GenieTalkPacket::entityId,
            ByteBufCodecs.stringUtf8(1024), GenieTalkPacket::text,
            ByteBufCodecs.VAR_INT, GenieTalkPacket::wishes,
            ByteBufCodecs.BOOL, GenieTalkPacket::open,
            GenieTalkPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
