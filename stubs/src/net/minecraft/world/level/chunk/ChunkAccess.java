// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.jetbrains.annotations.Nullable;

/** A chunk's position and the structure starts recorded in it (world generation adds none). */
public class ChunkAccess {
    private final ChunkPos pos;
    private final Map<Structure, StructureStart> starts = new HashMap<>();

    public ChunkAccess(ChunkPos pos) { this.pos = pos; }

    public ChunkPos getPos() { return pos; }

    @Nullable
    public StructureStart getStartForStructure(Structure structure) { return starts.get(structure); }

    public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); }
}
