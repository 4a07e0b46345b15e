// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

/** Who runs a command: the console (entity null) or an entity; feedback is printed to standard output. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity,
                              int permissionLevel, String textName) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public Entity getEntity() { return entity; }
    public String getTextName() { return textName; }
    public int getPermissionLevel() { return permissionLevel; }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * The logging flag is ignored in this stub; when it is set, the real method also broadcasts
     * the message to operators and logs it.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        System.out.println(message.get().getString());
    }

    public void sendFailure(Component message) {
        System.out.println(message.getString());
    }

    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
