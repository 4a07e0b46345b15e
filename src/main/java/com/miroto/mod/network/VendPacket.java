/*
 * A client-to-server purchase request that names a vending machine's block position and an entry
 * index. WeightNetwork runs handle on the server thread with the sending player.
 */
package com.miroto.mod.network;

import com.miroto.mod.block.VendingMachineBlock;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record VendPacket(BlockPos pos, int index) implements CustomPacketPayload {

    public static final Type<VendPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "vend"));

    public static final StreamCodec<ByteBuf, VendPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, VendPacket::pos,
                    ByteBufCodecs.VAR_INT, VendPacket::index,
                    VendPacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Passes the position and index through unchanged, so VendingMachineBlock.buy receives them
     * exactly as the client sent them.
     */
    public static void handle(VendPacket packet, ServerPlayer player) {
        VendingMachineBlock.buy(player, packet.pos(), packet.index());
    }
}
