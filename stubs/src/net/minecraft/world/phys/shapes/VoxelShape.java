// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A shape kept as the list of boxes it was built from (block-local coordinates, 0..1). */
public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    /**
     * Returns the boxes as built, where the game rebuilds boxes from its voxel grid, so
     * overlapping parts can come back merged or split differently.
     */
    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB a : boxes) b = b.minmax(a);
        return b;
    }

    public double max(net.minecraft.core.Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.NEGATIVE_INFINITY;
        AABB b = bounds();
        return axis == net.minecraft.core.Direction.Axis.X ? b.maxX : axis == net.minecraft.core.Direction.Axis.Y ? b.maxY : b.maxZ;
    }

    public double min(net.minecraft.core.Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.POSITIVE_INFINITY;
        AABB b = bounds();
        return axis == net.minecraft.core.Direction.Axis.X ? b.minX : axis == net.minecraft.core.Direction.Axis.Y ? b.minY : b.minZ;
    }
}
