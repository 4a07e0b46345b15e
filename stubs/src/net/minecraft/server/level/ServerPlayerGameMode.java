// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public GameType getPreviousGameModeForPlayer() { return previousGameModeForPlayer; }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = type;
        return true;
    }

    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    public boolean isSurvival() { return gameModeForPlayer.isSurvival(); }
}
