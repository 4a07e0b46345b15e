// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, level.getSharedSpawnPos(), 0.0F, gameProfile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        Abilities abilities = getAbilities();
        abilities.instabuild = type == GameType.CREATIVE;
        abilities.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.mayBuild = !type.isBlockPlacingRestricted();
        if (!abilities.mayfly) abilities.flying = false;
        if (type == GameType.SPECTATOR) {
            abilities.flying = true;
            stopRiding();
        }
        return true;
    }

    /** Chat to this player: printed, as the stand-in has no chat window. */
    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[to " + getScoreboardName() + "] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[to " + getScoreboardName() + (actionBar ? ", action bar] " : "] ") + message.getString());
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        super.stopSleepInBed(wakeImmediately, updateLevelForSleepingPlayers);
    }

    /** Takes over what a respawned (or returning) player keeps from the old one. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        if (keepEverything) {
            for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, that.getInventory().getItem(i));
            setHealth(that.getHealth());
            foodData = that.getFoodData();
        }
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        getAbilities().instabuild = that.getAbilities().instabuild;
        getAbilities().mayfly = that.getAbilities().mayfly;
        getAbilities().invulnerable = that.getAbilities().invulnerable;
        getAbilities().mayBuild = that.getAbilities().mayBuild;
        if (that.getPersistentData().contains("PlayerPersisted"))
            getPersistentData().put("PlayerPersisted", that.getPersistentData().getCompound("PlayerPersisted").copy());
        copyAttachmentsFrom(that, !keepEverything);
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        if (level != level()) {
            serverLevel().removeEntity(this);
            setLevel(level);
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }
}
