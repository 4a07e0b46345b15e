/*
 * Carries one entity's weight level, gender and set point from server to client and applies them
 * there. The codec writes the four fields in record order, with gender as a variable-length int
 * and the others as fixed ints. On receipt, handle stores all three values in ClientWeightCache
 * under the entity id. If that entity is a loaded player, it also copies the weight into the
 * player's capability data and recomputes the player's dimensions.
 */
package com.miroto.mod.network;

import com.miroto.mod.MiroTo;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.client.ClientWeightCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public record WeightSyncPacket(int entityId, int weightLevel, int gender, int setPoint) implements CustomPacketPayload {
    public static final Type<WeightSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("miroto", "weight_sync"));
    /**
     * The pairs must follow the constructor's parameter order, since decoding passes them
     * positionally to WeightSyncPacket::new.
     */
    public static final StreamCodec<ByteBuf, WeightSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, WeightSyncPacket::entityId,
            ByteBufCodecs.INT, WeightSyncPacket::weightLevel,
            ByteBufCodecs.VAR_INT, WeightSyncPacket::gender,
            ByteBufCodecs.INT, WeightSyncPacket::setPoint,
            WeightSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @OnlyIn(Dist.CLIENT)
    public static void handle(WeightSyncPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        // With no client world loaded, the whole packet is dropped, and the cache is not updated
        // either.
        if (mc.level == null) return;
        ClientWeightCache.set(packet.entityId(), packet.weightLevel());
        ClientWeightCache.setGender(packet.entityId(), packet.gender());
        ClientWeightCache.setPoint(packet.entityId(), packet.setPoint());
        if (mc.level.getEntity(packet.entityId()) instanceof Player player) {
            WeightCapability.getWeightData(player).ifPresent(data -> {
                // A level above MiroTo.MAX_WEIGHT (for example, MAX_WEIGHT plus one) sets dreaming
                // to true before the level itself is applied.
                data.dreaming = packet.weightLevel() > MiroTo.MAX_WEIGHT;
                data.setWeightLevel(packet.weightLevel());
            });
            // Runs for any player found, even when the weight data is absent, so that the
            // dimensions reflect the current state.
            player.refreshDimensions();
        }
    }
}
