// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Where each structure may be placed: what the level's structure sets give (world generation sets none). */
public class ChunkGeneratorStructureState {
    private final Map<Structure, List<StructurePlacement>> placements = new HashMap<>();

    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        return placements.getOrDefault(structure.value(), List.of());
    }

    public void setPlacementsForStructure(Structure structure, List<StructurePlacement> list) {
        placements.put(structure, List.copyOf(list));
    }
}
