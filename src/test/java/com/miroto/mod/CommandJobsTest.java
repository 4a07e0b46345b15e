/*
 * Runs the mod's /weight and /locate building commands against a live server and checks the player
 * state, the client caches and the printed replies. asPlayer builds a command source for the
 * player at a chosen permission level, and console goes through the host's own runner. Both
 * capture output and print a syntax error as a line starting "ERR ", so refusals can be checked as
 * text. village() registers a plains village and places a structure start, made of chosen mod
 * buildings, in the chunk the placement picks for the first cell.
 */
package com.miroto.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.client.ClientBody;
import com.miroto.mod.client.ClientWeightCache;
import com.miroto.mod.dream.Dream;
import com.miroto.mod.event.Physique;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** /weight and /locate building, typed by the console or by a player. */
class CommandJobsTest {

    /** What a command typed by the player prints; the player has the given permission level. */
    private static String asPlayer(Launcher host, int permission, String command) {
        ServerPlayer p = host.player;
        // The source's name is the player's scoreboard name, and the permission level passed in
        // decides which subcommands exist for it.
        CommandSourceStack src = new CommandSourceStack(host.server, p.serverLevel(), p.position(), p, permission, p.getScoreboardName());
        return TestHost.output(() -> {
            try {
                host.dispatcher.execute(command, src);
            } catch (CommandSyntaxException e) {
                // Parse and permission failures are turned into an "ERR " line instead of
                // escaping, so callers check the captured text.
                System.out.println("ERR " + e.getMessage());
            }
        });
    }

    private static String console(Launcher host, String command) {
        return TestHost.output(() -> {
            try {
                // Runs with the host's own console source, which has no player attached.
                host.run(command);
            } catch (CommandSyntaxException e) {
                System.out.println("ERR " + e.getMessage());
            }
        });
    }

    @Test
    void weightCommandChangesThePlayerAndSyncsTheClient() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        int id = Minecraft.getInstance().player.getId();
        // Without a target the command applies to the player who typed it.
        String out = asPlayer(host, 2, "weight set 14");
        assertTrue(out.contains("Set weight to 14 for Dev."), out);
        assertEquals(14, WeightCapability.getWeightLevel(p));
        assertEquals(14, ClientWeightCache.get(id));

        assertTrue(console(host, "weight muscle 9 Dev").contains("Set muscle to 9 for Dev."));
        assertEquals(9f, Physique.stats(p).muscle);
        // Muscle is synced as a float; the cast checks the whole value of 9.
        assertEquals(9, (int) ClientBody.get(id).muscle());

        console(host, "weight body female @a");
        assertEquals(WeightData.Gender.FEMALE, WeightCapability.getWeightData(p).orElseThrow().getGender());
        assertTrue(ClientWeightCache.isFemale(id));

        String info = asPlayer(host, 0, "weight info");
        // The information view works at permission level 0 and reports weight, muscle, body type
        // and curse state.
        assertTrue(info.contains("Weight: 14 / 20  (0 / ") && info.contains("Muscle: 9 / 20")
                && info.contains("Body: female") && info.contains("Cursed: no"), info);

        console(host, "weight reset Dev");
        assertEquals(0, WeightCapability.getWeightLevel(p));
        String help = asPlayer(host, 0, "weight");
        assertTrue(help.contains("Heavyweight commands") && help.contains("/weight dream <labyrinth|castle|buffet|wake> [players]"), help);
    }

    @Test
    void weightRulesRefusalsAndBadArguments() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        WeightData data = WeightCapability.getWeightData(p).orElseThrow();

        // Without permission 2 only help and info are there to run.
        for (String cmd : List.of("weight set 5", "weight reset", "weight muscle 3", "weight body male",
                "weight curse on", "weight dream castle", "locate building gym")) {
            assertTrue(asPlayer(host, 0, cmd).startsWith("ERR "), cmd);
        }
        // Still 0, so none of the refused commands changed anything.
        assertEquals(0, data.getWeightLevel());
        assertTrue(asPlayer(host, 0, "weight info Dev").contains("Weight: 0 / 20"));

        // Bad arguments: out of range, unknown literal, unknown player, a console with no player.
        assertTrue(console(host, "weight set 41 Dev").startsWith("ERR "));
        assertTrue(console(host, "weight muscle 21 Dev").startsWith("ERR "));
        assertTrue(console(host, "weight body other Dev").startsWith("ERR "));
        assertTrue(console(host, "weight set 5 Nobody").contains("No player was found"));
        assertTrue(console(host, "weight set 5").contains("A player is required"));
        assertTrue(console(host, "weight info").contains("A player is required"));
        // This form goes straight to host.run without the wrapper, so the syntax error surfaces as
        // an exception.
        assertThrows(CommandSyntaxException.class, () -> host.run("weight set five Dev"));

        // Past 20 lifts the cap as a dream; the curse holds the floor at 21 and counts as the cap.
        console(host, "weight set 30 Dev");
        assertEquals(30, data.getWeightLevel());
        // Setting weight past 20 turns dreaming on.
        assertTrue(data.dreaming);
        console(host, "weight curse on Dev");
        assertTrue(data.isCursed());
        // Turning the curse on clears dreaming.
        assertFalse(data.dreaming);
        console(host, "weight set 3 Dev");
        // With the curse on, setting weight 3 is raised to CURSE_FLOOR.
        assertEquals(WeightData.CURSE_FLOOR, data.getWeightLevel());
        assertTrue(console(host, "weight info Dev").contains("Cursed: yes (never below 21)"));
        console(host, "weight curse off Dev");
        // Turning the curse off lands the weight on 20.
        assertEquals(20, data.getWeightLevel());

        // Dreams: start one, then wake.
        assertTrue(console(host, "weight dream castle Dev").contains("Started the castle dream for Dev."));
        assertTrue(Dream.dreaming(p));
        assertTrue(console(host, "weight info Dev").contains("Dreaming: yes"));
        assertTrue(console(host, "weight dream wake Dev").contains("Woke for Dev."));
        assertFalse(Dream.dreaming(p));

        // Many targets are counted, not named.
        host.join("Pal");
        // With two matches, the reply gives a count instead of names.
        assertTrue(console(host, "weight muscle 2 @a").contains("Set muscle to 2 for 2 players."));
    }

    /** A plains village whose start sits in the candidate chunk of the player's placement cell. */
    private static ChunkPos village(Launcher host, String... buildings) {
        @SuppressWarnings("unchecked")
        MappedRegistry<Structure> reg = (MappedRegistry<Structure>) host.server.registryAccess().registryOrThrow(Registries.STRUCTURE);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("village_plains");
        // A bare village_plains entry is registered when the registry lacks one, so the steps
        // below always have a structure to use.
        if (!reg.containsKey(id)) reg.register(ResourceKey.create(Registries.STRUCTURE, id), new Structure() { });
        Structure plains = reg.get(id);
        List<Holder<Structure>> villages = new ArrayList<>();
        reg.getTagOrEmpty(StructureTags.VILLAGE).forEach(villages::add);
        if (villages.stream().noneMatch(h -> h.value() == plains)) villages.add(reg.wrapAsHolder(plains));
        // The village tag is rebound to include plains, since the locate search looks through that
        // tag.
        reg.bindTag(StructureTags.VILLAGE, villages);

        ServerLevel level = host.server.overworld();
        // Spacing 34, separation 8 and that salt are the placement the overworld is told to use
        // for plains below.
        RandomSpreadStructurePlacement spread = new RandomSpreadStructurePlacement(34, 8, 10387312);
        level.getChunkSource().getGeneratorState().setPlacementsForStructure(plains, List.of(spread));
        // The chunk this placement picks for cell (0,0) under the level's seed; the start must sit
        // exactly there to be found.
        ChunkPos at = spread.getPotentialStructureChunk(level.getSeed(), 0, 0);
        List<StructurePiece> pieces = new ArrayList<>();
        for (String b : buildings) {
            // One rigid legacy piece per name, using the template path
            // miroto:village/plains/<name>.
            StructurePoolElement e = StructurePoolElement.legacy("miroto:village/plains/" + b).apply(StructureTemplatePool.Projection.RIGID);
            // Each box covers 11 by 11 blocks from the chunk corner, from y 64 to 70.
            pieces.add(new PoolElementStructurePiece(e, new BoundingBox(at.getMinBlockX(), 64, at.getMinBlockZ(),
                    at.getMinBlockX() + 10, 70, at.getMinBlockZ() + 10)));
        }
        // The chunk is loaded only to the structure-start stage, and the village start is attached
        // there.
        level.getChunk(at.x, at.z, net.minecraft.world.level.chunk.status.ChunkStatus.STRUCTURE_STARTS)
                .setStartForStructure(plains, new StructureStart(plains, at, pieces));
        return at;
    }

    @Test
    void locateBuildingFindsTheModsBuildingsInVillages() throws Exception {
        Launcher host = TestHost.fresh();
        // Checked before any village exists, so the not-found reply is covered.
        assertTrue(asPlayer(host, 2, "locate building gym").contains("No gym in any village nearby."));
        ChunkPos at = village(host, "gym", "fast_food");
        // Corner plus 5 is the middle of the piece's box; the reply should report these
        // coordinates.
        int x = at.getMinBlockX() + 5, z = at.getMinBlockZ() + 5;
        String out = asPlayer(host, 2, "locate building gym");
        assertTrue(out.contains("The nearest gym is at [") && out.contains(x + ", ~, " + z), out);
        ServerPlayer p = host.player;
        // The floor of the horizontal straight-line distance from the player's block to that
        // centre.
        int dist = (int) Math.floor(Math.sqrt(Math.pow(x - p.getBlockX(), 2) + Math.pow(z - p.getBlockZ(), 2)));
        CommandSourceStack src = new CommandSourceStack(host.server, p.serverLevel(), p.position(), p, 2, "Dev");
        // The command's return value is the distance. "restaurant" is found through the fast_food
        // piece placed above.
        assertEquals(dist, host.dispatcher.execute("locate building restaurant", src));
        // No bakery piece was placed, so the reply is not-found.
        assertTrue(asPlayer(host, 2, "locate building bakery").contains("No bakery in any village nearby."));
        // "castle" is not one of the accepted building names, so the command fails to parse.
        assertTrue(asPlayer(host, 2, "locate building castle").startsWith("ERR "));
    }
}
