// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Vanilla packets have no client to reach in the stand-in; they are kept in the order sent. */
    public void send(Packet<?> packet) { sent.add(packet); }

    public List<Packet<?>> sentPackets() { return sent; }

    /**
     * The position is set at once; the game sends a position packet and waits for the client to
     * confirm it.
     */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    public ServerPlayer getPlayer() { return player; }
}
