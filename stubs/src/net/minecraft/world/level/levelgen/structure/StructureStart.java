// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    /**
     * The game's constructor also takes a reference count; this one does not.
     */
    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    public Structure getStructure() { return structure; }

    public ChunkPos getChunkPos() { return chunkPos; }

    public List<StructurePiece> getPieces() { return pieces; }

    public boolean isValid() { return !pieces.isEmpty(); }
}
