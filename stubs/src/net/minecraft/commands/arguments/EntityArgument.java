// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;
import java.util.List;

/** A player name or one of the selectors @s, @p, @r, @a, resolved against the server's player list. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument player() { return new EntityArgument(true); }
    public static EntityArgument players() { return new EntityArgument(false); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players.get(0);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Only @s, @a, @p and @r are accepted, with no bracketed options; the real argument
            // also parses @e, @n and options such as [limit=1].
            if ("sapr".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '@" + kind + "'", reader.getString(), start);
            }
            if (single && kind == 'a') {
                reader.setCursor(start);
                throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one",
                        reader.getString(), start);
            }
            return new EntitySelector(kind, null);
        }
        // Anything that is not a selector is treated as a name and matched only against player
        // names here; the real argument also resolves UUIDs.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        return new EntitySelector(' ', name);
    }
}
