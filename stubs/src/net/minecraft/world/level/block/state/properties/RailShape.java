// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

public enum RailShape {
    NORTH_SOUTH, EAST_WEST, ASCENDING_EAST, ASCENDING_WEST, ASCENDING_NORTH, ASCENDING_SOUTH,
    SOUTH_EAST, SOUTH_WEST, NORTH_WEST, NORTH_EAST;

    public boolean isAscending() {
        return this == ASCENDING_EAST || this == ASCENDING_WEST || this == ASCENDING_NORTH || this == ASCENDING_SOUTH;
    }
}
