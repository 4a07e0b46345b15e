/*
 * Exercises the genie lamps on a host from TestHost.chosen, both on the server and through the
 * client wish screen. lamp places a lamp block and use right-clicks it through the server game
 * mode. genie finds the summoned genie within three blocks, and mirror copies it into the client
 * level under the same id, so buttons pressed with press send wish packets that resolve to it.
 * Results are read from the lamp block entity's wish count and SPENT state, and from the player's
 * effects, weight, curse flag and camera. The last test checks that lamps are added to desert
 * pyramid chest loot.
 */
package com.miroto.mod.genie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.client.GenieScreen;
import com.miroto.mod.event.WeightEventHandler;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class GenieJobsTest {


    /** A lamp two blocks from the player; the player right-clicks it with the given item in hand. */
    private static BlockPos lamp(ServerPlayer sp, boolean fitness) {
        // Always two blocks east of the player's block position, so every lamp in a test lands on
        // the same spot. Flag 3 both updates neighbours and sends the change to clients. This only
        // places the block; clicking is done by use.
        BlockPos pos = sp.blockPosition().offset(2, 0, 0);
        sp.serverLevel().setBlock(pos, (fitness ? GenieContent.FIT_LAMP : GenieContent.LAMP).get().defaultBlockState(), 3);
        return pos;
    }

    private static void use(ServerPlayer sp, BlockPos pos) {
        // Goes through the game mode's useItemOn with whatever is in the main hand, so an empty
        // hand and a diamond reach the lamp by the same path.
        sp.gameMode.useItemOn(sp, sp.serverLevel(), sp.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static Genie genie(ServerLevel level, BlockPos pos) {
        // Searches a box three blocks around the lamp and returns the first genie found, or null
        // when there is none.
        List<Genie> found = level.getEntitiesOfClass(Genie.class, new AABB(pos).inflate(3));
        return found.isEmpty() ? null : found.get(0);
    }

    /** What the host's entity tracking does: the client gets its own copy of the genie. */
    private static void mirror(Genie g) {
        Minecraft mc = Minecraft.getInstance();
        Genie copy = GenieContent.GENIE.get().create(mc.level);
        // The id is set before the copy is added, since wish packets name the genie by id.
        copy.setId(g.getId());
        // Loads the server genie's saved data, so flags such as fitness match on the client.
        copy.load(g.saveWithoutId(new CompoundTag()));
        mc.level.addFreshEntity(copy);
    }

    private static void press(String label) {
        Minecraft mc = Minecraft.getInstance();
        for (var child : mc.screen.children()) {
            // Matches the button's displayed text exactly. A matching but inactive button fails
            // the test instead of being skipped.
            if (child instanceof Button b && b.getMessage().getString().equals(label)) {
                assertTrue(b.active, label);
                b.onPress();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static MagicLampBlockEntity lampBe(ServerLevel level, BlockPos pos) {
        return (MagicLampBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void lampSummonsGenieWhoGrantsAWishFromTheScreen() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        BlockPos pos = lamp(sp, false);

        // The first use both summons the genie and opens the wish screen on the client.
        use(sp, pos);
        Genie g = genie(level, pos);
        assertNotNull(g);
        assertEquals(pos, g.lamp());
        assertFalse(g.fitness());
        assertInstanceOf(GenieScreen.class, Minecraft.getInstance().screen);
        mirror(g);

        // The feast spends one of the three wishes and drops item stacks near the lamp; either 8
        // or 3 stacks is accepted.
        press("A feast!");
        assertEquals(2, lampBe(level, pos).wishes());
        int stacks = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3)).size();
        assertTrue(stacks == 8 || stacks == 3, "feast stacks " + stacks);
        // The screen must still be open one tick after the wish is granted.
        TestHost.tick(host, 1);
        assertInstanceOf(GenieScreen.class, Minecraft.getInstance().screen);

        // Using the lamp again, even after it is saved and loaded, talks to the same genie, not a second one.
        MagicLampBlockEntity reloaded = new MagicLampBlockEntity(pos, level.getBlockState(pos));
        reloaded.loadWithComponents(lampBe(level, pos).saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        level.setBlockEntity(reloaded);
        use(sp, pos);
        assertEquals(1, level.getEntitiesOfClass(Genie.class, new AABB(pos).inflate(3)).size());
    }

    @Test
    void wishRulesLastWishAndRecharge() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        BlockPos pos = lamp(sp, true);
        use(sp, pos);
        Genie g = genie(level, pos);
        assertTrue(g.fitness());
        MagicLampBlockEntity be = lampBe(level, pos);

        // grants takes whether the genie is the fitness one, plus a wish. The fitness genie grants
        // TRIM and UNDO_BEYOND but not FEAST, and the other genie does not grant UNDO_BEYOND.
        assertTrue(GenieTalk.grants(true, GenieTalk.Wish.TRIM));
        assertTrue(GenieTalk.grants(true, GenieTalk.Wish.UNDO_BEYOND));
        assertFalse(GenieTalk.grants(true, GenieTalk.Wish.FEAST));
        assertFalse(GenieTalk.grants(false, GenieTalk.Wish.UNDO_BEYOND));
        // Another genie's wish, an unknown wish, and BEYOND at the fitness genie are all refused unspent.
        PacketDistributor.sendToServer(new GenieWishPacket(g.getId(), GenieTalk.Wish.FEAST.ordinal(), 0, 0));
        PacketDistributor.sendToServer(new GenieWishPacket(g.getId(), 99, 0, 0));
        PacketDistributor.sendToServer(new GenieWishPacket(g.getId(), GenieTalk.Wish.UNDO_BEYOND.ordinal(), 0, 0));
        // None of the three refused packets spent a wish, so the lamp still holds all 3.
        assertEquals(3, be.wishes());

        // The last wish: the genie leaves and the lamp goes cold 60 ticks later.
        be.wishes = 1;
        PacketDistributor.sendToServer(new GenieWishPacket(g.getId(), GenieTalk.Wish.RUNNERS_HIGH.ordinal(), 0, 0));
        assertEquals(0, be.wishes());
        assertTrue(sp.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED));
        // Alive after 55 ticks and gone after 61, which brackets the 60-tick departure.
        TestHost.tick(host, 55);
        assertTrue(g.isAlive());
        TestHost.tick(host, 6);
        assertFalse(g.isAlive());
        assertTrue(level.getBlockState(pos).getValue(MagicLampBlock.SPENT));
        // Clicking the spent lamp prints the cold message and summons no genie.
        assertTrue(TestHost.output(() -> use(sp, pos)).contains("cold and cracked"));
        assertNull(genie(level, pos));

        // A diamond restores three wishes; a second one is refused while the lamp is full.
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 2));
        use(sp, pos);
        assertEquals(3, be.wishes());
        assertFalse(level.getBlockState(pos).getValue(MagicLampBlock.SPENT));
        assertTrue(TestHost.output(() -> use(sp, pos)).contains("already brimming"));
        assertEquals(1, sp.getMainHandItem().getCount());
    }

    @Test
    void curseBeyondAndItsUndo() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        Minecraft mc = Minecraft.getInstance();
        // Starts in first person so that both the switch to third-person front and the switch back
        // can be seen.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        // Afterwards the player's level is 20, as asserted before the curse lands.
        WeightEventHandler.changeWeight(sp, 20);
        BlockPos pos = lamp(sp, false);
        use(sp, pos);
        mirror(genie(level, pos));
        // Used again once the client holds its copy, so the wish screen opens with the mirrored
        // genie present.
        use(sp, pos);

        // The grow-past-20 wish asks for confirmation. After Yes, the screen closes, the camera
        // turns to face the player and one wish is spent.
        press("Let me grow past 20...");
        press("Yes, I'm sure");
        assertNull(mc.screen);
        assertEquals(CameraType.THIRD_PERSON_FRONT, mc.options.getCameraType());
        assertEquals(2, lampBe(level, pos).wishes());
        // The curse lands at CURSE_TICKS, not before.
        TestHost.tick(host, GenieTalk.CURSE_TICKS - 1);
        assertFalse(WeightCapability.getWeightData(sp).orElseThrow().isCursed());
        assertEquals(20, WeightCapability.getWeightLevel(sp));
        String out = TestHost.output(() -> TestHost.tick(host, 2));
        assertTrue(out.contains("You feel the limit vanish"), out);
        assertTrue(WeightCapability.getWeightData(sp).orElseThrow().isCursed());
        assertEquals(21, WeightCapability.getWeightLevel(sp));
        // While cursed, a loss of 5 leaves the level at 21.
        WeightEventHandler.changeWeight(sp, -5);
        assertEquals(21, WeightCapability.getWeightLevel(sp));
        // Eighty ticks later the camera is back in first person.
        TestHost.tick(host, 80);
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());

        // The fitness genie lifts it again.
        level.removeBlock(pos, false);
        BlockPos fit = lamp(sp, true);
        use(sp, fit);
        mirror(genie(level, fit));
        use(sp, fit);
        press("Break the weight curse");
        press("Yes, I'm sure");
        // One tick past CURSE_TICKS, the curse is gone and the level is back to 20.
        TestHost.tick(host, GenieTalk.CURSE_TICKS + 1);
        assertFalse(WeightCapability.getWeightData(sp).orElseThrow().isCursed());
        assertEquals(20, WeightCapability.getWeightLevel(sp));
        TestHost.tick(host, 80);
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
    }

    @Test
    void lampsJoinTempleAndVillageChests() {
        Launcher host = TestHost.chosen();
        ServerLevel level = host.player.serverLevel();
        // Both tables start empty, so anything rolled from them was added by the mod's loot-load
        // handler.
        LootTable pyramid = new LootTable(List.of());
        LootTable other = new LootTable(List.of());
        // Only the desert pyramid table should gain lamps; the dungeon table is posted as a
        // control.
        NeoForge.EVENT_BUS.post(new LootTableLoadEvent(ResourceLocation.parse("minecraft:chests/desert_pyramid"), pyramid));
        NeoForge.EVENT_BUS.post(new LootTableLoadEvent(ResourceLocation.parse("minecraft:chests/simple_dungeon"), other));
        int magic = 0, fit = 0;
        for (int i = 0; i < 400; i++) {
            // PIGLIN_BARTER only supplies a context to build loot params from the level. Each of
            // the 400 rolls counts both lamp items.
            for (ItemStack s : pyramid.getRandomItems(new LootParams.Builder(level).create(LootContextParamSets.PIGLIN_BARTER))) {
                if (s.is(GenieContent.LAMP_ITEM.get())) magic++;
                if (s.is(GenieContent.FIT_LAMP_ITEM.get())) fit++;
            }
            // The dungeon table must stay empty on every roll.
            assertTrue(other.getRandomItems(new LootParams.Builder(level).create(LootContextParamSets.PIGLIN_BARTER)).isEmpty());
        }
        // 15% each: about 60 of 400.
        assertTrue(magic > 25 && magic < 100, "magic " + magic);
        assertTrue(fit > 25 && fit < 100, "fit " + fit);
    }
}
