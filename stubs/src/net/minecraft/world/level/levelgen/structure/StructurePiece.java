// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

public abstract class StructurePiece {
    protected BoundingBox boundingBox;

    protected StructurePiece(BoundingBox boundingBox) { this.boundingBox = boundingBox; }

    public BoundingBox getBoundingBox() { return boundingBox; }
}
