package com.miroto.mod.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Body-state sync for an entity: muscle, bloat, stamina and state flags. */
public record BodySyncPacket(int entityId, float muscle, float bloat, float stamina,
                             int flags) implements CustomPacketPayload {

    /** Flag bit: exhausted. */
    public static final int EXHAUSTED = 1;
    /** Flag bit: sore. */
    public static final int SORE = 2;
    /** Flag bit: cursed. */
    public static final int CURSED = 4;

    /**
     * Client and server route this payload by the "miroto:body_sync" id, so both must use the
     * same one.
     */
    public static final Type<BodySyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "body_sync"));

    /**
     * Field order here is the wire order, so both sides must list the same fields in the same
     * sequence. VAR_INT keeps small ids and flag sets short.
     */
    public static final StreamCodec<ByteBuf, BodySyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BodySyncPacket::entityId,
            ByteBufCodecs.FLOAT, BodySyncPacket::muscle,
            ByteBufCodecs.FLOAT, BodySyncPacket::bloat,
            ByteBufCodecs.FLOAT, BodySyncPacket::stamina,
            ByteBufCodecs.VAR_INT, BodySyncPacket::flags,
            BodySyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
