// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;
    private PlayerAdvancements advancements;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, level.getSharedSpawnPos(), 0.0F, gameProfile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** This player's advancement progress, listening on the advancements the server had loaded when first asked. */
    public PlayerAdvancements getAdvancements() {
        if (advancements == null) advancements = new PlayerAdvancements(server.getAdvancements(), this);
        return advancements;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    /**
     * No game-mode change event is posted here, unlike NeoForge, where the change can be cancelled
     * by a listener.
     */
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
        // Printed to standard output instead of being sent to the client as a system chat packet
        // as in the game.
        System.out.println("[to " + getScoreboardName() + "] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[to " + getScoreboardName() + (actionBar ? ", action bar] " : "] ") + message.getString());
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        // A menu already open is not closed first, unlike the game, which closes it before opening
        // the new one.
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        // The open-screen and contents packets, delivered in-process to the local client.
        if (NetworkRegistry.getLocalPlayer() == this) {
            AbstractContainerMenu shown = MenuScreens.create(menu.getType(), Minecraft.getInstance(), containerCounter, provider.getDisplayName());
            if (shown != null)
                for (int i = 0; i < menu.slots.size() && i < shown.slots.size(); i++) shown.slots.get(i).set(menu.slots.get(i).getItem().copy());
        }
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu here and on the local client. */
    @Override
    public void closeContainer() {
        Minecraft mc = Minecraft.getInstance();
        if (NetworkRegistry.getLocalPlayer() == this && mc.player != null && mc.player.containerMenu.containerId == containerMenu.containerId)
            mc.player.clientSideCloseContainer();
        doCloseContainer();
    }

    /** The open menu is told it was closed, then the player is back to the inventory menu. */
    public void doCloseContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        super.closeContainer();
    }

    /** After the player's own tick: an open menu's changed slots go to the local client; a menu no longer valid closes. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu == inventoryMenu) return;
        Minecraft mc = Minecraft.getInstance();
        if (NetworkRegistry.getLocalPlayer() == this && mc.player != null && mc.player.containerMenu.containerId == containerMenu.containerId) {
            AbstractContainerMenu shown = mc.player.containerMenu;
            for (int i = 0; i < containerMenu.slots.size() && i < shown.slots.size(); i++) {
                ItemStack here = containerMenu.slots.get(i).getItem();
                if (!ItemStack.matches(here, shown.slots.get(i).getItem())) shown.slots.get(i).set(here.copy());
            }
            for (int d = 0; d < containerMenu.dataSlots.size() && d < shown.dataSlots.size(); d++)
                for (int i = 0; i < containerMenu.dataSlots.get(d).getCount(); i++)
                    shown.dataSlots.get(d).set(i, containerMenu.dataSlots.get(d).get(i));
        }
        if (!containerMenu.stillValid(this)) closeContainer();
    }

    /**
     * Lying down in the bed at pos: the vanilla problem (beds do not work in this dimension, or it
     * is day) goes into NeoForge's CanPlayerSleepEvent; a problem left on the event refuses the
     * sleep and is returned, null means the player now sleeps.
     */
    public Player.BedSleepingProblem startSleepInBed(net.minecraft.core.BlockPos pos) {
        // Only the dimension and the time of day are checked here; the game also refuses a bed
        // that is too far, obstructed or near monsters, sets the respawn point, and returns an
        // Either rather than a problem or null.
        Player.BedSleepingProblem problem = null;
        if (!level().dimensionType().bedWorks()) problem = Player.BedSleepingProblem.NOT_POSSIBLE_HERE;
        else if (level().isDay() && !level().isThundering()) problem = Player.BedSleepingProblem.NOT_POSSIBLE_NOW;
        problem = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent(this, pos, problem)).getProblem();
        if (problem != null) return problem;
        startSleeping(pos);
        return null;
    }

    @Override
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        super.stopSleepInBed(wakeImmediately, updateLevelForSleepingPlayers);
    }

    /** Takes over what a respawned (or returning) player keeps from the old one. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        // The keepInventory game rule is ignored here: inventory, health and food carry over only
        // with keepEverything, and experience and the ender chest are never copied, unlike the
        // game.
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
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone(this, that, !keepEverything));
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        ServerLevel from = serverLevel();
        if (level != from) {
            from.removeEntity(this);
            setLevel(level);
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        if (level != from) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level.dimension()));
    }
}
