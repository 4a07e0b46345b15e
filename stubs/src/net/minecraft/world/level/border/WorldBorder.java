// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border: its centre and side length. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    /**
     * The game's default is 5.9999968E7.
     */
    private double size = 6.0E7;

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public void setSize(double size) { this.size = size; }

    public double getSize() { return size; }
    public double getCenterX() { return centerX; }
    public double getCenterZ() { return centerZ; }
    /**
     * Edges are unclamped here; the game clamps them to its maximum coordinate.
     */
    public double getMinX() { return centerX - size / 2; }
    public double getMaxX() { return centerX + size / 2; }
    public double getMinZ() { return centerZ - size / 2; }
    public double getMaxZ() { return centerZ + size / 2; }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 1, pos.getZ() + 1);
    }
}
