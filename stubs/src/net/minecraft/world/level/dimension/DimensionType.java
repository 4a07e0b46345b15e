// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.dimension;

/** The properties of a dimension the stand-in keeps: build range and whether beds work. */
public record DimensionType(int minY, int height, boolean bedWorks, boolean hasSkyLight) {
}
