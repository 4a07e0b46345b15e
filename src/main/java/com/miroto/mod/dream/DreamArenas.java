/*
 * Builds three dream-world arenas in a ServerLevel from an origin the caller gives: a randomly
 * carved stone maze, a slime-pad spiral that climbs to a summit topped with cakes, and a buffet
 * hall with counters. Each public builder first calls clear over its footprint. It then writes
 * blocks with the shared FLAGS and returns what the caller needs: the maze start and exit, the
 * plaza centre, or the counter spots. The maze keeps its visited cells and backtracking stack
 * local to one call. Its helpers map cell coordinates to blocks through cellPos, so CELLS, CELL
 * and MAZE must stay consistent.
 */
package com.miroto.mod.dream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builders for the dream-world arenas. Every structure is painted with
 * direct block placement (flag 2 — send to clients, no neighbour updates).
 */
public final class DreamArenas {

    private DreamArenas() {
    }

    private static final int FLAGS = 2;

    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        level.setBlock(new BlockPos(x, y, z), state, FLAGS);
    }

    /** Clears the arena's footprint, plus a two-block margin and the layer below, to air. */
    private static void clear(ServerLevel level, BlockPos origin, int w, int h, int d) {
        // The loops reach two blocks past each side and one layer below origin, but only up to h -
        // 1 above it, so callers pass a height that covers their tallest part; the maze passes
        // WALL_H + 2 = 5, so y runs from -1 to 4.
        for (int x = -2; x < w + 2; x++) {
            for (int z = -2; z < d + 2; z++) {
                for (int y = -1; y < h; y++) {
                    // Positions that are already air are skipped, so only solid blocks cost a
                    // setBlock call.
                    if (!level.getBlockState(origin.offset(x, y, z)).isAir()) {
                        level.setBlock(origin.offset(x, y, z), Blocks.AIR.defaultBlockState(), FLAGS);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // Maze — recursive-backtracker maze carved into a grid of cells
    // ---------------------------------------------------------------------------

    public static final int CELLS = 9;      // cells per side
    public static final int CELL = 2;       // corridor width of a cell
    /**
     * MAZE must equal 1 + CELLS * (CELL + 1): one outer wall comes first, then each cell takes
     * CELL blocks plus one wall after it, so 1 + 9 * 3 = 28.
     */
    public static final int MAZE = 28;
    public static final int WALL_H = 3;

    /**
     * start is the low corner of cell (0,0) and exit the low corner of cell (CELLS-1, CELLS-1),
     * both at origin's Y, the first air layer above the floor.
     */
    public record Maze(BlockPos start, BlockPos exit) {}

    /**
     * Builds a fresh maze at origin (its floor sits one below origin.getY()) and returns
     * the start and exit marks.
     */
    public static Maze maze(ServerLevel level, BlockPos origin, RandomSource rng) {
        clear(level, origin, MAZE, WALL_H + 2, MAZE);
        BlockState wall = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState mossy = Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        BlockState lamp = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState floor = Blocks.POLISHED_DEEPSLATE.defaultBlockState();

        // Solid fill: floor + walls.
        for (int x = 0; x < MAZE; x++) {
            for (int z = 0; z < MAZE; z++) {
                set(level, origin.getX() + x, origin.getY() - 1, origin.getZ() + z, floor);
                for (int y = 0; y < WALL_H; y++) {
                    // Lamps go in the middle wall layer wherever x + z is a multiple of 5; carving
                    // later removes those inside cells and passages. Other wall blocks are mossy
                    // with a 1 in 6 chance, otherwise plain bricks.
                    boolean light = y == 1 && (x + z) % 5 == 0;
                    set(level, origin.getX() + x, origin.getY() + y, origin.getZ() + z,
                            light ? lamp : rng.nextInt(6) == 0 ? mossy : wall);
                }
            }
        }

        // Carve: recursive backtracker over the cell grid.
        boolean[][] seen = new boolean[CELLS][CELLS];
        List<int[]> stack = new ArrayList<>();
        stack.add(new int[]{0, 0});
        // The first cell is marked and carved here because the loop only carves cells it steps
        // into.
        seen[0][0] = true;
        carveCell(level, origin, 0, 0);
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!stack.isEmpty()) {
            int[] cur = stack.get(stack.size() - 1);
            List<int[]> opts = new ArrayList<>();
            for (int[] dir : dirs) {
                int nx = cur[0] + dir[0];
                int nz = cur[1] + dir[1];
                if (nx >= 0 && nz >= 0 && nx < CELLS && nz < CELLS && !seen[nx][nz]) {
                    opts.add(new int[]{nx, nz});
                }
            }
            if (opts.isEmpty()) {
                stack.remove(stack.size() - 1);
            } else {
                int[] next = opts.get(rng.nextInt(opts.size()));
                seen[next[0]][next[1]] = true;
                carveCell(level, origin, next[0], next[1]);
                carveLink(level, origin, cur[0], cur[1], next[0], next[1], Blocks.AIR.defaultBlockState(), false);
                stack.add(next);
            }
        }
        // Some still-standing walls become cracked bricks, and some get
        // opened as narrow one-block passes.
        List<int[]> walls = new ArrayList<>();
        for (int x = 0; x < CELLS; x++) {
            for (int z = 0; z < CELLS; z++) {
                if (x + 1 < CELLS) {
                    walls.add(new int[]{x, z, x + 1, z});
                }
                if (z + 1 < CELLS) {
                    walls.add(new int[]{x, z, x, z + 1});
                }
            }
        }
        // Seeding java.util.Random from rng ties the shuffle to the level's random source.
        Collections.shuffle(walls, new Random(rng.nextLong()));
        int cracked = 0;
        int narrow = 0;
        for (int[] pair : walls) {
            if (!standing(level, origin, pair)) {
                continue;
            }
            if (cracked < 14) {
                // Cracked bricks keep the wall solid and only change its look; standing treats
                // them as no longer standing, so the same wall is never picked twice.
                carveLink(level, origin, pair[0], pair[1], pair[2], pair[3],
                        Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), false);
                cracked++;
            } else if (narrow < 12) {
                // A narrow pass opens a wall the carving left closed, which adds a loop and a
                // second route between some cells.
                carveLink(level, origin, pair[0], pair[1], pair[2], pair[3], Blocks.AIR.defaultBlockState(), true);
                narrow++;
            } else {
                break;
            }
        }

        BlockPos exit = cellPos(origin, CELLS - 1, CELLS - 1);
        // Exit marker: gold pad with a glowstone block beside it.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                set(level, exit.getX() + x, origin.getY() - 1, exit.getZ() + z, Blocks.GOLD_BLOCK.defaultBlockState());
            }
        }
        set(level, exit.getX(), origin.getY() + WALL_H - 1, exit.getZ() - 1, Blocks.GLOWSTONE.defaultBlockState());
        return new Maze(cellPos(origin, 0, 0), exit);
    }

    /**
     * Cell (cx, cz) starts one block in from the outer wall and then every CELL + 1 blocks; for
     * example, cell 8 starts at offset 1 + 8 * 3 = 25 and spans 25 to 26, with the outer wall at
     * 27.
     */
    private static BlockPos cellPos(BlockPos origin, int cx, int cz) {
        return origin.offset(1 + cx * (CELL + 1), 0, 1 + cz * (CELL + 1));
    }

    private static void carveCell(ServerLevel level, BlockPos origin, int cx, int cz) {
        BlockPos p = cellPos(origin, cx, cz);
        for (int x = 0; x < CELL; x++) {
            for (int z = 0; z < CELL; z++) {
                for (int y = 0; y < WALL_H; y++) {
                    level.setBlock(p.offset(x, y, z), Blocks.AIR.defaultBlockState(), FLAGS);
                }
            }
        }
    }

    /**
     * Opens or fills the wall strip between neighbouring cells a and b across all WALL_H layers.
     * The strip sits just past a's far side when b has the larger coordinate, or just before a's
     * near side when b has the smaller one; a and b must differ on one axis only.
     */
    private static void carveLink(ServerLevel level, BlockPos origin, int ax, int az, int bx, int bz,
                                  BlockState fill, boolean narrow) {
        BlockPos from = cellPos(origin, ax, az);
        for (int i = 0; i < CELL; i++) {
            // i runs across the strip's width; skipping i = 1 leaves only the first block open.
            if (narrow && i == 1) {
                continue; // narrow pass: only one block wide
            }
            BlockPos target = bx != ax ? from.offset(CELL, 0, i) : from.offset(i, 0, CELL);
            if (bx < ax || bz < az) {
                target = bx != ax ? from.offset(-1, 0, i) : from.offset(i, 0, -1);
            }
            for (int y = 0; y < WALL_H; y++) {
                level.setBlock(target.above(y), fill, FLAGS);
            }
        }
    }

    /**
     * Tests one block of the wall after cell (w[0], w[1]) at floor level; only the positive offset
     * is tested, so w must list the lower cell first, as the walls list does.
     */
    private static boolean standing(ServerLevel level, BlockPos origin, int[] w) {
        BlockPos cell = cellPos(origin, w[0], w[1]);
        BlockPos spot = w[2] != w[0] ? cell.offset(CELL, 0, 0) : cell.offset(0, 0, CELL);
        return !level.getBlockState(spot).isAir() && !level.getBlockState(spot).is(Blocks.CRACKED_STONE_BRICKS);
    }

    // ---------------------------------------------------------------------------
    // Jelly jump — a 30-pad spiral of slime and glass pads
    // ---------------------------------------------------------------------------

    public static final int CASTLE = 21;
    public static final int SUMMIT = 60;

    /** Builds the jelly jump at origin; returns the centre of the launch plaza. */
    public static BlockPos castle(ServerLevel level, BlockPos origin) {
        // A height of SUMMIT + 6 reaches above the cakes at SUMMIT + 3.
        clear(level, origin, CASTLE, SUMMIT + 6, CASTLE);
        int c = CASTLE / 2;
        // Cartoon plaza around the launch pad.
        for (int x = 0; x < CASTLE; x++) {
            for (int z = 0; z < CASTLE; z++) {
                set(level, origin.getX() + x, origin.getY() - 1, origin.getZ() + z,
                        Blocks.SLIME_BLOCK.defaultBlockState());
                // Only the outer ring gets the three-high wool wall; colour alternates with x + z
                // + y, so neighbouring blocks in every direction differ.
                if (x == 0 || z == 0 || x == CASTLE - 1 || z == CASTLE - 1) {
                    for (int y = 0; y < 3; y++) {
                        set(level, origin.getX() + x, origin.getY() + y, origin.getZ() + z,
                                ((x + z + y) % 2 == 0 ? Blocks.RED_WOOL : Blocks.YELLOW_WOOL).defaultBlockState());
                    }
                }
            }
        }
        // The spiral: 30 pads climbing around the centre at radius 6.
        int steps = 30;
        for (int i = 0; i < steps; i++) {
            // Thirty steps of 30 degrees make two and a half turns. For step 1, cos gives 0.866 *
            // 6 = 5.196, rounded to 5, and sin gives 0.5 * 6 = 3, so the pad centres at (c+5,
            // c+3), 4 blocks up; step 3 lands at (c, c+6), 8 blocks up.
            double ang = i * Math.PI / 6.0;          // 30 degrees per step
            int px = origin.getX() + c + (int) Math.round(Math.cos(ang) * 6.0);
            int pz = origin.getZ() + c + (int) Math.round(Math.sin(ang) * 6.0);
            // The last pad, i = 29, sits at origin Y + 60, level with the summit's bottom layer.
            int py = origin.getY() + 2 + i * 2;      // two blocks up each step — steep
            BlockState jelly = (i % 2 == 0 ? Blocks.PINK_STAINED_GLASS : Blocks.LIME_STAINED_GLASS)
                    .defaultBlockState();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    set(level, px + dx, py, pz + dz,
                            dx == 0 && dz == 0 || i % 3 != 2 ? Blocks.SLIME_BLOCK.defaultBlockState() : jelly);
                }
            }
        }
        // Summit: a stepped three-layer pad.
        int top = origin.getY() + SUMMIT;
        for (int layer = 0; layer < 3; layer++) {
            // The radius shrinks 4, 3, 2, giving 9x9, 7x7 and 5x5 layers centred over the plaza
            // centre.
            int r = 4 - layer;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    set(level, origin.getX() + c + dx, top + layer, origin.getZ() + c + dz,
                            (layer == 2 ? Blocks.WHITE_CONCRETE : Blocks.BROWN_TERRACOTTA).defaultBlockState());
                }
            }
        }
        // The prize on the summit: a 3x3 of cakes marks the finish.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                set(level, origin.getX() + c + dx, top + 3, origin.getZ() + c + dz,
                        Blocks.CAKE.defaultBlockState());
            }
        }
        // Returned at origin's Y, the air layer above the slime floor.
        return origin.offset(c, 0, c);
    }

    // ---------------------------------------------------------------------------
    // Sprint buffet — a hall with three long counters
    // ---------------------------------------------------------------------------

    public static final int HALL_W = 31;
    public static final int HALL_D = 21;

    /** Builds the buffet hall; returns the positions on the counters at every third block. */
    public static List<BlockPos> buffet(ServerLevel level, BlockPos origin) {
        // A height of 7 covers the floor at -1 through the ceiling at +6.
        clear(level, origin, HALL_W, 7, HALL_D);
        List<BlockPos> tables = new ArrayList<>();
        for (int x = 0; x < HALL_W; x++) {
            for (int z = 0; z < HALL_D; z++) {
                boolean edge = x == 0 || z == 0 || x == HALL_W - 1 || z == HALL_D - 1;
                // Checkerboard terracotta floor; quartz ceiling with lanterns.
                set(level, origin.getX() + x, origin.getY() - 1, origin.getZ() + z,
                        ((x + z) % 2 == 0 ? Blocks.RED_TERRACOTTA : Blocks.WHITE_TERRACOTTA).defaultBlockState());
                set(level, origin.getX() + x, origin.getY() + 6, origin.getZ() + z,
                        (x % 6 == 3 && z % 6 == 3 ? Blocks.SEA_LANTERN : Blocks.QUARTZ_BLOCK).defaultBlockState());
                if (edge) {
                    // Only border columns get the six-high pillar wall between floor and ceiling.
                    for (int y = 0; y < 6; y++) {
                        set(level, origin.getX() + x, origin.getY() + y, origin.getZ() + z,
                                y == 2 && x % 4 == 0 ? Blocks.SEA_LANTERN.defaultBlockState()
                                        : Blocks.QUARTZ_PILLAR.defaultBlockState());
                    }
                }
            }
        }
        // Three counters running along the hall, four blocks in from the end walls.
        for (int row = 0; row < 3; row++) {
            // Counters run along x at z = 4, 10 and 16, from x = 4 to 26.
            int z = 4 + row * 6;
            for (int x = 4; x < HALL_W - 4; x++) {
                set(level, origin.getX() + x, origin.getY(), origin.getZ() + z, Blocks.DARK_OAK_PLANKS.defaultBlockState());
                set(level, origin.getX() + x, origin.getY() + 1, origin.getZ() + z, Blocks.WHITE_CARPET.defaultBlockState());
                // Spots sit at carpet height where x is a multiple of 3 (6, 9, ..., 24): seven per
                // counter, 21 in all, listed counter by counter starting from z = 4.
                if (x % 3 == 0) {
                    tables.add(new BlockPos(origin.getX() + x, origin.getY() + 1, origin.getZ() + z));
                }
            }
        }
        return tables;
    }
}
