/*
 * Carries a mob's entity id and a chub stage from server to client, both as var-ints.
 * WeightNetwork registers it client-bound and queues handle on the client thread, which stores the
 * pair in ClientWeightCache.
 */
package com.miroto.mod.network;

import com.miroto.mod.client.ClientWeightCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MobChubPacket(int entityId, int stage)
        implements CustomPacketPayload {

    public static final Type<MobChubPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "mob_chub"));

    public static final StreamCodec<ByteBuf, MobChubPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, MobChubPacket::entityId,
                    ByteBufCodecs.VAR_INT, MobChubPacket::stage,
                    MobChubPacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Writes straight into the cache with no check on the id; code that reads ClientWeightCache
     * decides what a stage means.
     */
    public static void handle(MobChubPacket packet) {
        ClientWeightCache.setChub(packet.entityId(), packet.stage());
    }
}
