// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PoolElementStructurePiece extends StructurePiece {
    protected final StructurePoolElement element;

    public PoolElementStructurePiece(StructurePoolElement element, BoundingBox boundingBox) {
        super(boundingBox);
        this.element = element;
    }

    public StructurePoolElement getElement() { return element; }
}
