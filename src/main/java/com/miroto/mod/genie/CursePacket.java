/*
 * Network payload carrying a player id, a genie id and an undo flag under the miroto:curse type
 * id. The codec writes the fields in declaration order, so the sending and receiving sides must
 * share it.
 */
package com.miroto.mod.genie;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CursePacket(int playerId, int genieId, boolean undo) implements CustomPacketPayload {

    public static final Type<CursePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("miroto", "curse"));
    /**
     * The composite order is the wire order: two variable-length ints, then one boolean byte.
     * Small non-negative ids take one or two bytes each.
     */
    public static final StreamCodec<ByteBuf, CursePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CursePacket::playerId,
            ByteBufCodecs.VAR_INT, CursePacket::genieId,
            ByteBufCodecs.BOOL, CursePacket::undo,
            CursePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
