/*
 * Network payload under the miroto:genie_wish type id, holding an entity id and three further
 * ints: wish, weight and muscleLimit. All four are sent as variable-length ints in declaration
 * order.
 */
package com.miroto.mod.genie;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GenieWishPacket(int entityId, int wish, int weight, int muscleLimit) implements CustomPacketPayload {

    public static final Type<GenieWishPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("miroto", "genie_wish"));
    /**
     * Both sides must list the fields in this order. A negative value costs the full five bytes as
     * a variable-length int.
     */
    public static final StreamCodec<ByteBuf, GenieWishPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GenieWishPacket::entityId,
            ByteBufCodecs.VAR_INT, GenieWishPacket::wish,
            ByteBufCodecs.VAR_INT, GenieWishPacket::weight,
            ByteBufCodecs.VAR_INT, GenieWishPacket::muscleLimit,
            GenieWishPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
