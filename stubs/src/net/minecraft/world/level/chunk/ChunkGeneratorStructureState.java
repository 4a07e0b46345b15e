// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Where each structure may be placed. World generation is not stood in, so no structure has a placement. */
public class ChunkGeneratorStructureState {
    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) { return List.of(); }
}
