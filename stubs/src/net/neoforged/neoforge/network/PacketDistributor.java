// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Sends payloads in process (see NetworkRegistry). Entity tracking is taken as every player in
 * the entity's level.
 */
public final class PacketDistributor {
    private PacketDistributor() { }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToClient(player, p);
    }

    /** To every player in the level within radius of (x, y, z), except excluded. */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z,
            double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer p : level.players()) {
            if (p == excluded) continue;
            double dx = p.getX() - x, dy = p.getY() - y, dz = p.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < radius * radius) sendToPlayer(p, payload, payloads);
        }
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        for (ServerPlayer p : level.players()) if (p != entity) sendToPlayer(p, payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendToPlayersTrackingEntity(entity, payload, payloads);
        if (entity instanceof ServerPlayer self) sendToPlayer(self, payload, payloads);
    }
}
