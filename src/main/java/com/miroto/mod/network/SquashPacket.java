/*
 * Server-to-client list of entity ids, which WeightNetwork hands to ClientCombat.onSquash on the
 * client thread. Only the type and codec live here.
 */
package com.miroto.mod.network;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SquashPacket(int[] ids) implements CustomPacketPayload {

    public static final Type<SquashPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "squash"));

    /**
     * Encodes as a var-int list capped at 64 entries. Decoding unboxes the List<Integer> into an
     * int[], and encoding boxes it back.
     */
    public static final StreamCodec<ByteBuf, SquashPacket> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(64))
                    .map(list -> new SquashPacket(list.stream().mapToInt(Integer::intValue).toArray()),
                         p -> Arrays.stream(p.ids()).boxed().toList());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
