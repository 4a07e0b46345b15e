// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;
import net.minecraft.world.level.ChunkPos;

/** One candidate chunk per spacing-by-spacing cell, at a seeded random offset of up to spacing - separation. */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    public int spacing() { return spacing; }

    public int separation() { return separation; }

    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing);
        int cellZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(cellX * 341873128712L + cellZ * 132897987541L + seed + salt);
        // Always one uniform draw per axis; the game also supports a triangular spread type
        // averaging two draws.
        int range = Math.max(1, spacing - separation);
        return new ChunkPos(cellX * spacing + random.nextInt(range), cellZ * spacing + random.nextInt(range));
    }
}
