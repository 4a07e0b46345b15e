// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGeneratorStructureState generatorState = new ChunkGeneratorStructureState();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    public ChunkGeneratorStructureState getGeneratorState() { return generatorState; }
}
