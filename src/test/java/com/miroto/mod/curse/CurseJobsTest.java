/*
 * Checks the cursed-body rules on a running host. Each test takes the host's player and uses curse
 * to set the cursed flag and a weight. It then advances the server with TestHost.tick and reads
 * the chat text captured by TestHost.output. Covered here are armour slipping off a heavy body,
 * reach and movement limits, ladders breaking, random growth spurts, the winch lift and riders
 * climbing onto a carrier. WeightEventHandler.changeWeight takes a delta rather than a target, so
 * every weight step is written as a difference from the current level.
 */
package com.miroto.mod.curse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.event.WeightEventHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class CurseJobsTest {


    /** Cursed, as the genie's BEYOND leaves a player, at the given weight. */
    static void curse(ServerPlayer sp, int weight) {
        WeightCapability.getWeightData(sp).orElseThrow().setCursed(true);
        // Turns the target into a delta against the current level, so the player lands exactly on
        // weight. For example, at 20 a call for 35 passes +15. The flag is set first, so the
        // change happens to a body that is already cursed.
        WeightEventHandler.changeWeight(sp, weight - WeightCapability.getWeightLevel(sp));
    }

    /**
     * A one-slot chest armour item made only for these tests. The same instance creates the stacks
     * and matches them later through is(CHESTPLATE).
     */
    private static final ArmorItem CHESTPLATE = new ArmorItem(null, EquipmentSlot.CHEST, new Item.Properties().stacksTo(1));

    @Test
    void curseBodyLimitsAtTheirWeights() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        curse(sp, 35);
        ItemStack chest = new ItemStack(CHESTPLATE);
        sp.setItemSlot(EquipmentSlot.CHEST, chest);
        // After a second of ticks at weight 35 the chest slot must be empty, while the plate must
        // still be somewhere in the inventory. The armour is moved, not destroyed.
        TestHost.tick(host, 20);
        assertTrue(sp.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        boolean kept = false;
        // Scans every container slot and ORs the results, so a single match anywhere is enough.
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) kept |= sp.getInventory().getItem(i).is(CHESTPLATE);
        assertTrue(kept);
        // The reach modifier is found by its resource location, so only its presence is checked,
        // not its amount.
        assertTrue(sp.getAttribute(Attributes.BLOCK_INTERACTION_RANGE)
                .hasModifier(ResourceLocation.fromNamespaceAndPath("miroto", "belly_reach")));

        sp.setShiftKeyDown(true);
        // One tick with sneak held is enough to print the crouch refusal.
        assertTrue(TestHost.output(() -> TestHost.tick(host, 1)).contains("your belly says no"));
        sp.setShiftKeyDown(false);
        // The sprint and crouch mixins ask these; the sprint one reports the blocked attempt.
        assertTrue(CurseBody.cantSprint(sp) && CurseBody.cantCrouch(sp));
        assertTrue(TestHost.output(() -> CurseBody.sprintAttempt(sp)).contains("You try to run"));
        // A second attempt right after the first prints nothing, so repeated sprint attempts do
        // not repeat the message.
        assertTrue(TestHost.output(() -> CurseBody.sprintAttempt(sp)).isEmpty());
        // Creative mode lifts the sprint block but leaves the crouch block in place.
        sp.setGameMode(GameType.CREATIVE);
        assertFalse(CurseBody.cantSprint(sp));
        assertTrue(CurseBody.cantCrouch(sp));
        sp.setGameMode(GameType.SURVIVAL);

        // Let-out tooltip lines.
        chest = new ItemStack(CHESTPLATE);
        assertEquals("Won't close past weight 23. Craft with 2 of its material to let it out",
                chest.getTooltipLines(Item.TooltipContext.EMPTY, sp, TooltipFlag.NORMAL).get(1).getString());
        chest.set(Clothing.LET_OUT.get(), true);
        assertEquals("Let out: fits any belly",
                chest.getTooltipLines(Item.TooltipContext.EMPTY, sp, TooltipFlag.NORMAL).get(1).getString());

        // Lifted and slimmed below the belly-first weight: the reach comes back.
        WeightCapability.getWeightData(sp).orElseThrow().setCursed(false);
        // Taking 10 levels off 35 leaves 25. The flag is cleared before the weight changes, so one
        // tick on an uncursed body removes the reach modifier.
        WeightEventHandler.changeWeight(sp, -10);
        TestHost.tick(host, 1);
        assertFalse(sp.getAttribute(Attributes.BLOCK_INTERACTION_RANGE)
                .hasModifier(ResourceLocation.fromNamespaceAndPath("miroto", "belly_reach")));
    }

    @Test
    void laddersSnapUnderAHeavyBody() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        BlockPos base = sp.blockPosition();
        // Stacks four ladders upward from the player's feet. Flag 3 both updates neighbours and
        // sends the change to clients.
        for (int dy = 0; dy < 4; dy++) level.setBlock(base.above(dy), Blocks.LADDER.defaultBlockState(), 3);
        curse(sp, 21);
        TestHost.tick(host, 1);
        assertTrue(level.getBlockState(base).is(Blocks.LADDER));
        // At 21 the ladder survives a tick; at 22 it breaks, so the limit falls between the two.
        curse(sp, 22);
        assertTrue(TestHost.output(() -> TestHost.tick(host, 1)).contains("The ladder can't take you"));
        // Only the lowest three positions are checked for air; the fourth ladder is not asserted.
        for (int dy = 0; dy < 3; dy++) assertTrue(level.getBlockState(base.above(dy)).isAir());
    }

    @Test
    void cursedBodyHasGrowthSpurts() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        curse(sp, 30);
        // Every SPURT_EVERY ticks a cursed body may grow one level (SPURT_CHANCE each time).
        String out = "";
        // Stops at the first growth or after 60 tries. tickCount is set to SPURT_EVERY - 1 so the
        // next tick reaches SPURT_EVERY and gives the spurt roll a chance.
        for (int i = 0; i < 60 && WeightCapability.getWeightLevel(sp) == 30; i++) {
            sp.tickCount = CurseBody.SPURT_EVERY - 1;
            // Only the last tick's output is kept, which is the tick on which the player grew.
            out = TestHost.output(() -> TestHost.tick(host, 1));
        }
        assertEquals(31, WeightCapability.getWeightLevel(sp));
        assertTrue(out.contains("The curse surges"), out);
        // Not while uncursed.
        WeightCapability.getWeightData(sp).orElseThrow().setCursed(false);
        // Thirty more ticks, each placed on a spurt tick, but with the cursed flag cleared.
        for (int i = 0; i < 30; i++) {
            sp.tickCount = CurseBody.SPURT_EVERY - 1;
            TestHost.tick(host, 1);
        }
        assertEquals(20, WeightCapability.getWeightLevel(sp));
    }

    @Test
    void winchLiftsTheSneakingPlayerOntoTheLedge() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        BlockPos base = sp.blockPosition();
        // Builds a floor under the player, a winch four blocks up and one east, and a stone ledge
        // three up and one north, next to the winch.
        level.setBlock(base.below(), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        level.setBlock(base.offset(1, 4, 0), CurseContent.WINCH.get().defaultBlockState(), 3);
        level.setBlock(base.offset(0, 3, -1), Blocks.STONE_BRICKS.defaultBlockState(), 3);

        sp.setShiftKeyDown(true);
        TestHost.tick(host, 20);
        // Sneaking for 20 ticks under the winch seats the player on a WinchSeatEntity, which
        // records its winch's position.
        assertInstanceOf(WinchSeatEntity.class, sp.getVehicle());
        assertEquals(base.offset(1, 4, 0), ((WinchSeatEntity) sp.getVehicle()).winch());
        sp.setShiftKeyDown(false);
        // After sneak is released, 150 ticks carry the seat up and set the player down on top of
        // the ledge, at offset (0, 4, -1).
        TestHost.tick(host, 150);
        assertFalse(sp.isPassenger());
        assertEquals(base.offset(0, 4, -1), sp.blockPosition());
    }

    @Test
    void winchExplainsWhatIsMissing() {
        Launcher host = TestHost.chosen();
        ServerPlayer sp = host.player;
        ServerLevel level = sp.serverLevel();
        BlockPos base = sp.blockPosition();
        level.setBlock(base.below(), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        level.setBlock(base.offset(1, 4, 0), CurseContent.WINCH.get().defaultBlockState(), 3);
        sp.setShiftKeyDown(true);
        // No ledge beside it.
        assertTrue(TestHost.output(() -> TestHost.tick(host, 20)).contains("no room beside the winch"));
        // A ceiling in the way.
        level.setBlock(base.above(2), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        // Sneak is released for one tick before being pressed again, so the second message comes
        // from a new hold.
        sp.setShiftKeyDown(false);
        TestHost.tick(host, 1);
        sp.setShiftKeyDown(true);
        assertTrue(TestHost.output(() -> TestHost.tick(host, 20)).contains("Something's in the way above you"));
        assertFalse(sp.isPassenger());
    }

    @Test
    void riderClimbsOntoABigBelly() {
        Launcher host = TestHost.chosen();
        ServerPlayer carrier = host.player;
        // A cursed carrier at weight 21 accepts a rider through interactOn, and the message names
        // the carrier.
        curse(carrier, 21);
        ServerPlayer rider = host.join("Rider");
        String out = TestHost.output(() -> rider.interactOn(carrier, InteractionHand.MAIN_HAND));
        assertTrue(out.contains("You clamber up onto Dev's belly"), out);
        assertSame(carrier, rider.getVehicle());
        rider.stopRiding();
        assertFalse(carrier.isVehicle());

        // Too heavy a rider is refused; so is any rider of a carrier under 21.
        WeightEventHandler.changeWeight(rider, 12);
        out = TestHost.output(() -> rider.interactOn(carrier, InteractionHand.MAIN_HAND));
        assertTrue(out.contains("too heavy to ride"), out);
        assertFalse(rider.isPassenger());
        WeightEventHandler.changeWeight(rider, -12);
        // The carrier's weight stays at 21; only the cursed flag is cleared, and that alone is
        // enough for the ride to be refused.
        WeightCapability.getWeightData(carrier).orElseThrow().setCursed(false);
        rider.interactOn(carrier, InteractionHand.MAIN_HAND);
        assertFalse(rider.isPassenger());
    }
}
