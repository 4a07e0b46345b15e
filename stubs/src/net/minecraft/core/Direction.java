// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, -1, 0, -1, Axis.Y, AxisDirection.NEGATIVE),
    UP(0, 1, 0, -1, Axis.Y, AxisDirection.POSITIVE),
    NORTH(0, 0, -1, 2, Axis.Z, AxisDirection.NEGATIVE),
    SOUTH(0, 0, 1, 0, Axis.Z, AxisDirection.POSITIVE),
    WEST(-1, 0, 0, 1, Axis.X, AxisDirection.NEGATIVE),
    EAST(1, 0, 0, 3, Axis.X, AxisDirection.POSITIVE);

    private final Vec3i normal;
    private final int data2d;
    private final Axis axis;
    private final AxisDirection axisDirection;

    Direction(int x, int y, int z, int data2d, Axis axis, AxisDirection axisDirection) {
        this.normal = new Vec3i(x, y, z);
        this.data2d = data2d;
        this.axis = axis;
        this.axisDirection = axisDirection;
    }

    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public Vec3i getNormal() { return normal; }
    public Axis getAxis() { return axis; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public int get2DDataValue() { return data2d; }
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH;
            case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** Yaw in degrees for the horizontal directions (south = 0, west = 90). */
    public float toYRot() { return (data2d & 3) * 90f; }

    public static Direction from2DDataValue(int v) {
        // Negative values wrap with floorMod in this stub, so -1 gives EAST; the real method takes
        // the absolute remainder, so there -1 gives WEST.
        return switch (Math.floorMod(v, 4)) {
            case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST;
        };
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() { return this != Y; }
        public boolean isVertical() { return this == Y; }
        public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) { this.step = step; }

        public int getStep() { return step; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)),
        VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(List<Direction> faces) { this.faces = faces; }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
