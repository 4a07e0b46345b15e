// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.commands.arguments.selector;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** A parsed player name (kind ' ') or selector kind (s, p, r, a). */
public class EntitySelector {
    private final char kind;
    private final String playerName;

    public EntitySelector(char kind, String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        switch (kind) {
            case 's':
                return source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
            case 'a':
                return all;
            case 'p':
                // Without a source position, this stub takes the first listed player; the real
                // selector always measures distance from the source position.
                if (source.getPosition() == null) return all.isEmpty() ? List.of() : List.of(all.get(0));
                return all.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())))
                        .map(List::of).orElse(List.of());
            case 'r':
                return all.isEmpty() ? List.of() : List.of(all.get(ThreadLocalRandom.current().nextInt(all.size())));
            default:
                return all.stream().filter(p -> p.getName().getString().equalsIgnoreCase(playerName)).limit(1).toList();
        }
    }
}
