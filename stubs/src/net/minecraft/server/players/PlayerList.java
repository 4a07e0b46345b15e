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

    /** A player leaves: the host posts PlayerLoggedOutEvent, then takes them out of their level and the list. */
    public void remove(ServerPlayer player) {
        // No player data is saved on leaving, unlike the game.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removeEntity(player);
        players.remove(player);
        if (net.neoforged.neoforge.network.registration.NetworkRegistry.getLocalPlayer() == player)
            net.neoforged.neoforge.network.registration.NetworkRegistry.setLocalPlayer(null);
    }

    /**
     * A new player entity replaces the old one (after death, or keeping everything on return from
     * the End): same id and level, restoreFrom (which posts Clone), placed at the level spawn, then
     * the host posts PlayerRespawnEvent. The connection, and the local client, move to the new one.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        players.remove(player);
        level.removeEntity(player);
        // Always the same level and its shared spawn; the game uses a set bed or anchor and may
        // move the player to another dimension.
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile());
        fresh.setId(player.getId());
        fresh.restoreFrom(player, keepAllPlayerData);
        fresh.setPos(net.minecraft.world.phys.Vec3.atBottomCenterOf(level.getSharedSpawnPos()));
        if (net.neoforged.neoforge.network.registration.NetworkRegistry.getLocalPlayer() == player)
            net.neoforged.neoforge.network.registration.NetworkRegistry.setLocalPlayer(fresh);
        level.addFreshEntity(fresh);
        players.add(fresh);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(fresh, keepAllPlayerData));
        return fresh;
    }
}
