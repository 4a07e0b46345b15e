// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/** The client's copy of a level: a client-side level whose players are the client players in it. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, true);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return getAllEntities().stream()
                .filter(e -> e instanceof AbstractClientPlayer)
                .map(e -> (AbstractClientPlayer) e)
                .toList();
    }
}
