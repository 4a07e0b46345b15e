// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads, and the in-process link between the one client and its player on
 * the server. A payload is sent by encoding it through its StreamCodec into a netty buffer,
 * decoding a fresh copy, and handing that to the registered handler on the receiving side.
 */
public final class NetworkRegistry {
    /**
     * The version passed at registration is stored with each entry but never compared here, so
     * payloads always connect; NeoForge checks the payload versions each side registered when a
     * connection is set up and refuses the connection on a mismatch.
     */
    private record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) { }

    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new LinkedHashMap<>();
    private static ServerPlayer localPlayer;

    private NetworkRegistry() { }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) {
        if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " is already registered");
        PAYLOADS.put(type.id(), new Entry<>(type, codec, handler, toClient, version));
    }

    public static boolean isRegistered(ResourceLocation id) { return PAYLOADS.containsKey(id); }

    /** Connects the local client (Minecraft.getInstance().player) to this server-side player; null disconnects. */
    public static void setLocalPlayer(ServerPlayer player) { localPlayer = player; }

    public static ServerPlayer getLocalPlayer() { return localPlayer; }

    /** Client to server: handled with the local client's server-side player. */
    public static void sendToServer(CustomPacketPayload payload) {
        if (localPlayer == null) throw new IllegalStateException("Cannot send " + payload.type().id() + ": the client is not connected");
        deliver(payload, false, localPlayer);
    }

    /** Server to one player's client: handled on the client when that player is the local one, else dropped (no client). */
    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        Entry<?> entry = entry(payload, true);
        if (target == null || target != localPlayer) return;
        deliver(payload, true, Minecraft.getInstance().player);
    }

    private static Entry<?> entry(CustomPacketPayload payload, boolean toClient) {
        Entry<?> entry = PAYLOADS.get(payload.type().id());
        if (entry == null) throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered");
        if (entry.toClient() != toClient)
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the " + (toClient ? "client" : "server"));
        return entry;
    }

    private static void deliver(CustomPacketPayload payload, boolean toClient, Player receiver) {
        handle(entry(payload, toClient), payload, receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Entry<T> entry, CustomPacketPayload payload, Player receiver) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        entry.codec().encode(buf, (T) payload);
        T copy = entry.codec().decode(buf);
        if (buf.isReadable())
            throw new IllegalStateException("Payload " + entry.type().id() + " left " + buf.readableBytes() + " bytes unread");
        entry.handler().handle(copy, new IPayloadContext() {
            @Override public Player player() { return receiver; }

            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
