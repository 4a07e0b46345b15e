/*
 * Registers an operator-only command that looks through every structure in the village tag for
 * jigsaw pieces from this mod's building pools, and reports the one nearest the caller. register
 * maps three typed choices onto locate, passing an element-id fragment to search for and a display
 * name. locate walks every random-spread placement of each tagged structure over a square of
 * placement cells around the caller. It keeps the piece centre with the smallest squared
 * horizontal distance. It then either sends a failure and returns 0, or sends a clickable
 * coordinate line and returns the distance in whole blocks.
 */
package com.miroto.mod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * /locate building gym|restaurant|bakery — finds the nearest of the mod's village
 * buildings.
 *
 * For every village structure, the placement cells around the player are checked:
 * each potential village chunk is loaded up to its structure starts, and the
 * jigsaw pieces of a valid start are matched by their element id. The command
 * reports a failure when no nearby village has the building.
 */
public final class LocateBuilding {

    /** Placement cells searched in each direction around the player. */
    private static final int RINGS = 6;

    private LocateBuilding() {
    }

    /**
     * The typed literal and the searched fragment can differ: "restaurant" searches for elements
     * containing "fast_food".
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("locate")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("building")
                        .then(Commands.literal("gym")
                                .executes(ctx -> locate(ctx.getSource(), "gym", "Gym")))
                        .then(Commands.literal("restaurant")
                                .executes(ctx -> locate(ctx.getSource(), "fast_food", "Restaurant")))
                        .then(Commands.literal("bakery")
                                .executes(ctx -> locate(ctx.getSource(), "bakery", "Bakery")))));
    }

    /**
     * building is only used as a substring to match element ids, and name only appears in chat
     * text. The result is 0 when nothing is found, otherwise the floored distance in blocks.
     */
    private static int locate(CommandSourceStack src, String building, String name)
            throws CommandSyntaxException {

        ServerLevel level = src.getLevel();
        // Every distance below is measured horizontally from this block; height is ignored
        // throughout.
        BlockPos from = BlockPos.containing(src.getPosition());
        ChunkPos here = new ChunkPos(from);
        // getPotentialStructureChunk needs the seed to pick which chunk inside a placement cell
        // may hold a start.
        long seed = level.getSeed();

        // If the tag is missing this is empty, the loops do nothing and the command reports
        // failure.
        Iterable<Holder<Structure>> villages = level.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .getTagOrEmpty(StructureTags.VILLAGE);

        BlockPos best = null;
        // Holds a squared distance; starting at MAX_VALUE lets the first matching piece win.
        double bestDist = Double.MAX_VALUE;

        for (Holder<Structure> village : villages) {
            for (StructurePlacement placement : level.getChunkSource().getGeneratorState()
                    .getPlacementsForStructure(village)) {
                // Only random-spread placements have the spacing grid searched below; villages
                // placed any other way are never examined.
                if (!(placement instanceof RandomSpreadStructurePlacement spread)) {
                    continue;
                }
                int spacing = spread.spacing();
                // floorDiv keeps negative coordinates in the right cell: with spacing 34, chunk -1
                // gives cell -1, where plain division would give 0.
                int cx = Math.floorDiv(here.x, spacing);
                int cz = Math.floorDiv(here.z, spacing);
                // With RINGS at 6 this checks 13 × 13 = 169 cells per placement; with spacing 34
                // that reaches 204 chunks out in each direction.
                for (int dx = -RINGS; dx <= RINGS; dx++) {
                    for (int dz = -RINGS; dz <= RINGS; dz++) {
                        // The cell index times spacing is the cell's first chunk, and the
                        // placement returns the one candidate chunk inside that cell.
                        ChunkPos at = spread.getPotentialStructureChunk(seed, (cx + dx) * spacing, (cz + dz) * spacing);
                        double far = Mth.square(at.getMiddleBlockX() - from.getX())
                                + Mth.square(at.getMiddleBlockZ() - from.getZ());
                        // Skips loading the candidate chunk when its middle is already no closer
                        // than the best piece found.
                        if (far >= bestDist) {
                            continue;
                        }
                        // Asking only for STRUCTURE_STARTS status gives the start without
                        // generating that chunk's later stages.
                        StructureStart start = level.getChunk(at.x, at.z, ChunkStatus.STRUCTURE_STARTS)
                                .getStartForStructure(village.value());
                        // Null means this village type did not start in the candidate chunk; an
                        // invalid start has no pieces to read.
                        if (start == null || !start.isValid()) {
                            continue;
                        }
                        // The start covers every piece in this village; read which ones are ours.
                        for (StructurePiece piece : start.getPieces()) {
                            if (!(piece instanceof PoolElementStructurePiece p)) {
                                continue;
                            }
                            // Matching runs on the element's string form: it must contain both the
                            // mod's "miroto:village/" prefix and "/" followed by the fragment, so
                            // "bakery" needs "/bakery" somewhere after that prefix.
                            String element = p.getElement().toString();
                            if (element.contains("miroto:village/") && element.contains("/" + building)) {
                                // The reported spot is the piece's bounding-box centre, so the
                                // final distance can differ from the chunk-middle estimate used
                                // for pruning.
                                BlockPos c = piece.getBoundingBox().getCenter();
                                double d = Mth.square(c.getX() - from.getX()) + Mth.square(c.getZ() - from.getZ());
                                if (d < bestDist) {
                                    bestDist = d;
                                    best = c;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Still null when no candidate in any cell had a matching piece.
        if (best == null) {
            src.sendFailure(Component.literal("No " + name.toLowerCase()
                    + " in any village nearby. Villages made before the mod was added won't have one."));
            return 0;
        }

        final BlockPos found = best;
        // Converts the squared distance back to blocks, e.g. 10000 gives 100.
        int dist = Mth.floor(Math.sqrt(bestDist));
        // The Y coordinate is shown as "~" because the search ignores height, and clicking
        // suggests a teleport that keeps the player's current height.
        net.minecraft.network.chat.Component coords = ComponentUtils
                .wrapInSquareBrackets(Component.translatable("chat.coordinates", found.getX(), "~", found.getZ()))
                .withStyle(s -> s.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/tp @s " + found.getX() + " ~ " + found.getZ()))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("chat.coordinates.tooltip"))));
        // Passing false keeps this message to the caller instead of also broadcasting it to other
        // operators.
        src.sendSuccess(() -> Component.literal("The nearest " + name.toLowerCase() + " is at ")
                .append(coords).append(" (" + dist + " blocks away)"), false);
        return dist;
    }
}
