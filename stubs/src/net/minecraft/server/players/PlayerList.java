// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/** The players connected to the server (getPlayers() is the live list). */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public int getPlayerCount() { return players.size(); }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public void remove(ServerPlayer player) { players.remove(player); }
}
