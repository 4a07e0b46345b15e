/*
 * Drives the gym content end to end on a test host. Blocks are placed and used through the server
 * game mode with a simulated click, and food and towels through the item's own use followed by
 * ticks. Exercise reports go either through PacketDistributor.sendToServer or straight into
 * GymRewards.handle with a chosen player. The client-side checks (the yoga session and the song
 * screen) first copy the server's block states into Minecraft.getInstance().level with
 * syncToClient, because the client call is made against that level. Each test starts from
 * TestHost.fresh() and reads the weight data, physique stats or pad block entity back after each
 * action.
 */
package com.miroto.mod.gym;

import static org.junit.jupiter.api.Assertions.*;

import com.miroto.mod.TestHost;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.client.ClientGym;
import com.miroto.mod.client.DanceSelectScreen;
import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.clothing.ClothingSlot;
import com.miroto.mod.clothing.ClothingWear;
import com.miroto.mod.event.Physique;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class GymJobsTest {

    /**
     * Sets the yaw before the click because the placed block takes its facing from where the
     * player looks. In Minecraft, yaw 0 faces south, 180 north and 270 east, which the tests rely
     * on.
     */
    static InteractionResult click(ServerPlayer p, BlockPos pos, ItemStack stack, float yaw) {
        p.setYRot(yaw);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return p.gameMode.useItemOn(p, p.level(), stack, InteractionHand.MAIN_HAND, hit(pos));
    }

    /**
     * Aims at the centre of the block's top face, as a player's click on it would.
     */
    static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /**
     * Clicks with an empty hand and keeps the current yaw, so this uses the block rather than
     * placing anything.
     */
    static InteractionResult use(ServerPlayer p, BlockPos pos) {
        return click(p, pos, ItemStack.EMPTY, p.getYRot());
    }

    /** The client's copy of the blocks around pos, as the host's chunk sync gives it. */
    static void syncToClient(Level server, BlockPos from, int r) {
        // Covers the layers at from's height and one above, over a square of side 2r+1; r=2 gives
        // 25 columns times 2 layers, 50 positions.
        Level client = Minecraft.getInstance().level;
        for (BlockPos p : BlockPos.betweenClosed(from.offset(-r, 0, -r), from.offset(r, 1, r))) {
            // immutable() is needed because betweenClosed hands out one mutable position that
            // changes on each step. Flag 18 is UPDATE_CLIENTS (2) plus UPDATE_KNOWN_SHAPE (16), so
            // neighbouring shapes are not recomputed.
            client.setBlock(p.immutable(), server.getBlockState(p), 18);
        }
    }

    static WeightData data(ServerPlayer p) {
        // orElseThrow makes a player without weight data fail the test at once rather than later
        // with a null.
        return WeightCapability.getWeightData(p).orElseThrow();
    }

    /** Eats the stack the way a player does: use, then hold until it is finished. */
    static void eat(Launcher host, ServerPlayer p, ItemStack food) {
        p.setItemInHand(InteractionHand.MAIN_HAND, food);
        // Hunger is dropped to 2 so that vanilla lets the player start eating; 40 ticks then
        // covers the usual 32-tick eat or drink, and the two asserts check that the use began and
        // ended.
        p.getFoodData().setFoodLevel(2);
        food.use(p.level(), p, InteractionHand.MAIN_HAND);
        assertTrue(p.isUsingItem());
        TestHost.tick(host, 40);
        assertFalse(p.isUsingItem());
    }

    @Test
    void gymVillagersTradeAtTheirStationsAndGymFoodFeeds() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        // TRADES maps a profession to trade lists by villager level, so get(1).get(1) is the
        // second listing at level 1. getOffer receives no trader, which these listings accept.
        MerchantOffer fries = VillagerTrades.TRADES.get(Gym.FRY_COOK.get()).get(1).get(1).getOffer(null, RandomSource.create());
        assertTrue(fries.getResult().is(Gym.FRIES.get()));
        MerchantOffer meal = VillagerTrades.TRADES.get(Gym.FRY_COOK.get()).get(5).get(0).getOffer(null, RandomSource.create());
        // The meal's bundle must hold seven items in total, counted by stack size rather than by
        // stack.
        assertEquals(7, meal.getResult().get(DataComponents.BUNDLE_CONTENTS).items().stream().mapToInt(ItemStack::getCount).sum());
        MerchantOffer pad = VillagerTrades.TRADES.get(Gym.TRAINER.get()).get(5).get(0).getOffer(null, RandomSource.create());
        assertTrue(pad.getResult().is(Gym.DANCE_PAD_ITEM.get()));
        assertEquals(20, pad.getItemCostA().count());
        // The fryer job site must match the fryer's default state, and the trainer must accept the
        // bike's point of interest as its job site.
        assertTrue(Gym.FRYER_POI.get().matchingStates().contains(Gym.FRYER.get().defaultBlockState()));
        assertTrue(Gym.TRAINER.get().acquirableJobSite().test(
                net.minecraft.core.registries.BuiltInRegistries.POINT_OF_INTEREST_TYPE.getHolder(Gym.BIKE_POI_KEY).orElseThrow()));

        // A set weight level and the values read before eating give the baselines for the checks
        // that follow.
        data(p).setWeightLevel(5);
        int cal = data(p).getCalories(), level = data(p).getWeightLevel();
        float muscle = Physique.stats(p).muscle;
        eat(host, p, new ItemStack(Gym.PROTEIN_SHAKE.get()));
        assertTrue(Physique.stats(p).muscle > muscle);
        for (var food : List.of(Gym.BURGER, Gym.FRIES, Gym.NUGGETS, Gym.MILKSHAKE)) eat(host, p, new ItemStack(food.get()));
        // After the four menu items the stored value must have exactly four bits set; the shake
        // eaten first leaves it at that.
        assertEquals(0b1111, p.getPersistentData().getInt("miroto_menu"));
        // Either figure may rise, since extra calories can turn into a higher weight level.
        assertTrue(data(p).getCalories() > cal || data(p).getWeightLevel() > level);
        assertEquals(650, Gym.calories(Gym.BURGER.get()));
        // An item with no gym value reports -1.
        assertEquals(-1, Gym.calories(Items.BREAD));
    }

    @Test
    void towelWipesTheSweatAndCoolsDown() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ItemStack towel = new ItemStack(Gym.TOWEL.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, towel);
        // The first wipe, with no sweat on the clothes, only mops the brow, and the towel still
        // goes on cooldown.
        String out = TestHost.output(() -> towel.use(p.level(), p, InteractionHand.MAIN_HAND));
        assertTrue(out.contains("You mop your brow."), out);
        assertTrue(p.getCooldowns().isOnCooldown(Gym.TOWEL.get()));

        ItemStack shirt = new ItemStack(Clothing.SHIRT.get());
        shirt.set(Clothing.WEAR.get(), ClothingWear.NONE.withSweat(ClothingWear.SOAKED));
        // The slots list is copied into a new ArrayList so one entry can be replaced; the slot
        // index is the enum's ordinal.
        List<ItemStack> slots = new ArrayList<>(Clothing.get(p).slots());
        slots.set(ClothingSlot.SHIRT.ordinal(), shirt);
        Clothing.set(p, Clothing.get(p).withSlots(slots));
        // Calls ItemStack.use directly, so the cooldown from the first wipe, which vanilla checks
        // in the game mode's useItem, does not block this second use.
        out = TestHost.output(() -> towel.use(p.level(), p, InteractionHand.MAIN_HAND));
        assertTrue(out.contains("Towelled off."), out);
        assertEquals(0, ClothingWear.of(Clothing.get(p).get(ClothingSlot.SHIRT)).sweat());
    }

    @Test
    void exerciseBikeSeatsTheRiderCyclesResistanceAndCountsPedalling() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        BlockPos back = new BlockPos(5, 64, -3);
        // Placed looking east, the back part goes at the clicked position and the front one block
        // east of it; TwoPartBlock.back maps the front state and its position back to that spot.
        assertEquals(InteractionResult.CONSUME, click(p, back, new ItemStack(Gym.EXERCISE_BIKE_ITEM.get()), 270f)); // looking east
        BlockState front = level.getBlockState(back.east());
        assertTrue(front.is(Gym.EXERCISE_BIKE.get()));
        assertFalse(front.getValue(TwoPartBlock.BACK));
        assertEquals(back, TwoPartBlock.back(front, back.east()));

        // Using the front part seats the player on a BikeSeatEntity that faces the way the bike
        // was placed.
        assertEquals(InteractionResult.CONSUME, use(p, back.east()));
        BikeSeatEntity seat = assertInstanceOf(BikeSeatEntity.class, p.getVehicle());
        assertEquals(Direction.EAST, seat.facing());
        // Using the back part while seated reports the next resistance step, here 2 of 5.
        String out = TestHost.output(() -> use(p, back));
        assertTrue(out.contains("Resistance: 2/5"), out);

        data(p).setWeightLevel(10);
        // At weight level 10 one pedal report gives 0.7 exercise progress and 3.5 bike metres, and
        // marks the player's client activity as kind 6.
        PacketDistributor.sendToServer(new GymPacket(GymPacket.PEDAL, 0, 0, 0));
        assertEquals(0.7f, data(p).getExerciseProgress(), 1e-4);
        assertEquals(3.5f, Physique.stats(p).bikeMeters, 1e-4);
        assertEquals(6, ClientGym.activity(p.getId()).kind);
        // A second report straight after changes nothing, so pedalling is limited by the time
        // since the last accepted pedal.
        PacketDistributor.sendToServer(new GymPacket(GymPacket.PEDAL, 0, 0, 0)); // too soon after the last
        assertEquals(0.7f, data(p).getExerciseProgress(), 1e-4);

        // Breaking the front also removes the back. The seat is only gone after one more tick,
        // which is why the test ticks before checking it.
        p.gameMode.destroyBlock(back.east());
        assertTrue(level.getBlockState(back).isAir());
        TestHost.tick(host, 1);
        assertTrue(seat.isRemoved());
    }

    @Test
    void yogaMatStepsThePlayerOnAndASessionEasesTheBack() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        BlockPos back = new BlockPos(-6, 64, 4);
        click(p, back, new ItemStack(Gym.YOGA_MAT_ITEM.get()), 0f); // looking south
        BlockState mat = level.getBlockState(back);
        Vec3 centre = YogaMatBlock.centre(mat, back);
        // The mat spans the clicked block and the one south of it. Its centre lies on their shared
        // edge (z = 5.0) at x -6 + 0.5, and 64.0625 is 64 + 1/16.
        assertEquals(new Vec3(-5.5, 64.0625, 5.0), centre);
        // Using the south part moves the player exactly onto that centre.
        assertEquals(InteractionResult.CONSUME, use(p, back.south()));
        assertEquals(centre, p.position());

        // The client starts the session on the mat and runs it to the end, five poses.
        syncToClient(level, back, 2);
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        // The client player is moved to the same centre as the server player before the client
        // starts the session.
        mc.player.setPos(centre);
        // Low stamina and high strain give the session something to restore; the assert at the end
        // expects stamina back at 100.
        Physique.stats(p).stamina = 20f;
        Physique.stats(p).strain = 50f;
        data(p).setWeightLevel(4);
        data(p).setGender(WeightData.Gender.FEMALE); // no body-type picker opens mid-session
        mat.useWithoutItem(mc.level, mc.player, hit(back));
        // The test allows 130 ticks for each of the five poses plus 10 spare, 660 ticks in all.
        String out = TestHost.output(() -> TestHost.tick(host, 5 * 130 + 10));
        assertTrue(out.contains("Namaste. Poses held: "), out);
        assertEquals(100f, Physique.stats(p).stamina, 1e-4);
    }

    @Test
    void dancePadPlacesSixPartsOpensTheSongsAndKeepsHighScoresAndBattles() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        Level level = p.level();
        BlockPos anchor = new BlockPos(0, 64, 8);
        click(p, anchor, new ItemStack(Gym.DANCE_PAD_ITEM.get()), 180f); // looking north
        // Looking north, the right cabinet part sits two blocks north and one east of the anchor,
        // and DancePadBlock.anchor maps that part back to the anchor.
        BlockPos cabinetRight = anchor.north(2).east();
        assertEquals(DancePadBlock.Part.CABINET_RIGHT, level.getBlockState(cabinetRight).getValue(DancePadBlock.PART));
        assertEquals(anchor, DancePadBlock.anchor(level.getBlockState(cabinetRight), cabinetRight));
        DancePadBlockEntity pad = assertInstanceOf(DancePadBlockEntity.class, level.getBlockEntity(anchor));

        // Using a cabinet part moves the player onto the pad's centre, taken from the anchor's
        // state.
        assertEquals(InteractionResult.CONSUME, use(p, cabinetRight));
        assertEquals(DancePadBlock.centre(level.getBlockState(anchor), anchor), p.position());
        syncToClient(level, anchor, 3);
        Minecraft mc = Minecraft.getInstance();
        level.getBlockState(cabinetRight).useWithoutItem(mc.level, mc.player, hit(cabinetRight));
        assertInstanceOf(DanceSelectScreen.class, mc.screen);
        long buttons = mc.screen.children().stream().filter(w -> w instanceof Button).count();
        // One button per song plus one more.
        assertEquals(DanceSongs.COUNT + 1, buttons);
        ((Button) mc.screen.children().get(0)).onPress(); // the first song starts on the pad
        assertNull(mc.screen);
        TestHost.tick(host, 1);
        mc.setScreen(new DanceSelectScreen(anchor)); // any screen stops the song
        TestHost.tick(host, 1);
        mc.setScreen(null);

        // The end of a song: score in the low 24 bits, grade A above it.
        int packed = 42000 | (1 << 24);
        // The second argument is the song index, and the high score is stored under that index in
        // bestName and bestScore; anchor.asLong() names the pad.
        String out = TestHost.output(() -> PacketDistributor.sendToServer(new GymPacket(GymPacket.DANCE_END, 0, packed, anchor.asLong())));
        assertTrue(out.contains("Grade A  -  42000 pts"), out);
        assertTrue(out.contains("New high score on this pad!"), out);
        assertEquals("Dev", pad.bestName[0]);
        // A lower score for the same song leaves the stored best at 42000.
        out = TestHost.output(() -> PacketDistributor.sendToServer(new GymPacket(GymPacket.DANCE_END, 0, 1000, anchor.asLong())));
        assertFalse(out.contains("New high score"), out);
        assertEquals(42000, pad.bestScore[0]);

        // A rival on the next pad dancing the same song at the same time: the better score wins.
        ServerPlayer bob = host.join("Bob");
        // Bob's pad is placed looking south from the block west of the anchor, and both players
        // are then set onto their own pad's centre.
        BlockPos other = anchor.west(); // a pad turned the other way, its anchor beside this one's
        click(bob, other, new ItemStack(Gym.DANCE_PAD_ITEM.get()), 0f);
        bob.setPos(DancePadBlock.centre(level.getBlockState(other), other));
        p.setPos(DancePadBlock.centre(level.getBlockState(anchor), anchor));
        // These calls go straight to GymRewards.handle with each player. Bob's 5000 on song 1 is
        // recorded first, so Dev's 9000 on the same song is reported as a battle win with both
        // scores.
        GymRewards.handle(new GymPacket(GymPacket.DANCE_END, 1, 5000, other.asLong()), bob);
        out = TestHost.output(() -> GymRewards.handle(new GymPacket(GymPacket.DANCE_END, 1, 9000, anchor.asLong()), p));
        assertTrue(out.contains("Dance battle! Dev wins (9000 to 5000)!"), out);
    }

    @Test
    void gymReportsAreCheckedOnTheServer() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        data(p).setWeightLevel(10);
        // A pedal report from a player who is not seated on a bike is ignored.
        GymRewards.handle(new GymPacket(GymPacket.PEDAL, 0, 0, 0), p); // not on a bike
        assertEquals(0f, data(p).getExerciseProgress(), 1e-6);

        Physique.stats(p).strain = 40f;
        // A report of 9 poses counts as 5 and, at weight level 10, gives 20 progress. The session
        // also clears strain and sets zenUntil one Minecraft day (24000 ticks) ahead.
        String out = TestHost.output(() -> GymRewards.handle(new GymPacket(GymPacket.YOGA_END, 9, 1, 0), p));
        assertEquals(20f, data(p).getExerciseProgress(), 1e-4); // poses clamp to 5
        assertEquals(0f, Physique.stats(p).strain, 1e-6);
        assertTrue(out.contains("Perfect session!"), out);
        assertEquals(p.level().getGameTime() + 24000L, Physique.stats(p).zenUntil);

        // A failed song or a random one (-1) sets no high score; a far-away pad is left alone.
        BlockPos anchor = new BlockPos(0, 64, 8);
        click(p, anchor, new ItemStack(Gym.DANCE_PAD_ITEM.get()), 180f);
        p.setPos(DancePadBlock.centre(p.level().getBlockState(anchor), anchor));
        DancePadBlockEntity pad = (DancePadBlockEntity) p.level().getBlockEntity(anchor);
        // With bit 29 set, 3000 | (1 << 29) is reported as a failed song at grade S, and no high
        // score is stored.
        out = TestHost.output(() -> GymRewards.handle(new GymPacket(GymPacket.DANCE_END, 0, 3000 | (1 << 29), anchor.asLong()), p));
        assertTrue(out.contains("Song failed! Grade S  -  3000 pts"), out);
        // Song index -1 stores nothing either, so bestName[0] stays null after both reports.
        GymRewards.handle(new GymPacket(GymPacket.DANCE_END, -1, 3000, anchor.asLong()), p);
        assertNull(pad.bestName[0]);
        // From (20, 64, 20) the player is too far from the pad, so the report for song 1 leaves
        // the pad alone.
        p.setPos(20, 64, 20);
        GymRewards.handle(new GymPacket(GymPacket.DANCE_END, 1, 3000, anchor.asLong()), p);
        assertNull(pad.bestName[1]);

        // A skip late in one life does not hold back the next, whose tick count starts again at 0.
        p.tickCount += 1000;
        GymRewards.handle(new GymPacket(GymPacket.ROPE_SKIP, 1, 0, 0), p);
        // respawn returns a new ServerPlayer, so the following reads and reports use that one.
        ServerPlayer next = host.server.getPlayerList().respawn(p, false);
        float before = data(next).getExerciseProgress();
        GymRewards.handle(new GymPacket(GymPacket.ROPE_SKIP, 1, 0, 0), next);
        assertEquals(before + 1.5f, data(next).getExerciseProgress(), 1e-4);
    }
}
