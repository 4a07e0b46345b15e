/*
 * Tests how a player's weight changes movement, each test starting from a fresh Launcher, setting
 * the weight through the operator command, building a small arena of blocks and mobs near the
 * origin, ticking the server and checking world state, effects, motion and the text captured by
 * TestHost.output. The static helpers weigh, fill, pig, spawn, fall and gap build that setup and
 * are shared by the tests. Several tests also drive the client through Minecraft.getInstance,
 * pressing keys, changing the client level or reading client caches. Those tests release held keys
 * before they end so later tests start with them up.
 */
package com.miroto.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.client.ClientWedge;
import com.miroto.mod.client.ClientWeightCache;
import com.miroto.mod.entity.FoodProjectile;
import com.miroto.mod.item.WeightItems;
import com.miroto.mod.network.PlayerActionPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.horse.AbstractChestedHorse;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Heavy player, falls, squeeze and wedge, heavy motion, motion extras, belly slide. */
class MovementJobsTest {

    /** Sets the weight as an operator does; the player has already chosen a body type. */
    static void weigh(Launcher host, String who, int weight) {
        // Every player on the server gets the FEMALE body type, not only the one named, so each
        // counts as having chosen before the command runs.
        for (ServerPlayer sp : host.server.getPlayerList().getPlayers()) {
            WeightCapability.getWeightData(sp).ifPresent(d -> d.setGender(WeightData.Gender.FEMALE));
        }
        // For example, weigh(host, "Dev", 16) runs the command "weight set 16 Dev".
        TestHost.run(host, "weight set " + weight + " " + who);
    }

    static void fill(Level level, Block block, int x0, int y, int z0, int x1, int z1) {
        // Both corners are inclusive and only one layer y is set; fill(level, DIRT, -3, 63, -3, 3,
        // 3) places 7 × 7 = 49 blocks.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) level.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
    }

    static Pig pig(ServerLevel level, double x, double y, double z) {
        // A real pig, used as a target whose health and motion the tests read afterwards.
        Pig pig = new Pig(EntityType.PIG, level);
        pig.setPos(x, y, z);
        level.addFreshEntity(pig);
        return pig;
    }

    static <T extends Entity> T spawn(ServerLevel level, EntityType.EntityFactory<T> factory, double x, double y, double z) {
        // A throwaway 1×1 MISC entity type is built from any factory, which lets the tests spawn
        // anonymous subclasses of abstract vanilla classes such as horses and minecarts.
        T e = EntityType.Builder.of(factory, MobCategory.MISC).sized(1.0F, 1.0F).build("test").create(level);
        e.setPos(x, y, z);
        level.addFreshEntity(e);
        return e;
    }

    /** The player drops from y=top onto a floor of the given block at y=64 and lands. */
    static void fall(Launcher host, ServerPlayer p, double top, Block floor) {
        // An 11×11 floor at y=63 centred on the origin, with the centre block taken out so the
        // player starts over a hole.
        fill(p.level(), floor, -5, 63, -5, 5, 5);
        p.level().setBlockAndUpdate(new BlockPos(0, 63, 0), Blocks.AIR.defaultBlockState());
        p.setPos(0.5, top, 0.5);
        // Two ticks with the player high up before the floor is closed and the player is put on
        // it; the drop is top minus 64, so 94 gives 30 blocks.
        TestHost.tick(host, 2);
        p.level().setBlockAndUpdate(new BlockPos(0, 63, 0), floor.defaultBlockState());
        p.setPos(0.5, 64, 0.5);
        // A single tick lets the server handle the landing on the restored floor.
        TestHost.tick(host, 1);
    }

    // ---- heavy player ----

    @Test
    void heavyPlayerIsRefusedByMountsAndSlowsCarts() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        weigh(host, "Dev", 16);
        Pig pig = pig(level, 2, 64, 0);
        // The output wrapper checks both the refused ride and the message printed while refusing.
        assertTrue(TestHost.output(() -> assertFalse(p.startRiding(pig))).contains("It buckles under your weight!"));
        Boat boat = spawn(level, Boat::new, -2, 64, 0);
        assertTrue(TestHost.output(() -> assertFalse(p.startRiding(boat))).contains("The boat breaks under your weight!"));
        // The boat is not only refused but removed from the level.
        assertTrue(boat.isRemoved());
        AbstractChestedHorse mule = spawn(level, (t, l) -> new AbstractChestedHorse(t, l) { }, 0, 64, 2);
        assertTrue(TestHost.output(() -> assertFalse(p.startRiding(mule))).contains("It refuses to carry you!"));

        // At 14 the horse still refuses while the mule now accepts, and at 9 the pig does too.
        weigh(host, "Dev", 14);
        AbstractHorse horse = spawn(level, (t, l) -> new AbstractHorse(t, l) { }, 0, 64, -2);
        assertFalse(p.startRiding(horse));
        assertTrue(p.startRiding(mule));
        p.stopRiding();
        weigh(host, "Dev", 9);
        assertTrue(p.startRiding(pig));
        p.stopRiding();

        weigh(host, "Dev", 14);
        AbstractMinecart cart = spawn(level, (t, l) -> new AbstractMinecart(t, l) { }, 5, 64, 5);
        assertTrue(p.startRiding(cart));
        cart.setDeltaMovement(1, 0, 0);
        TestHost.tick(host, 1);
        // A cart given x speed 1 keeps 1 − 0.012 × 3 = 0.964 after one tick with a weight-14
        // rider.
        assertEquals(1 - 0.012 * 3, cart.getDeltaMovement().x, 1e-9);
    }

    @Test
    void heavyPlayerBurstsDoorsTramplesAndCracksFragileGround() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        fill(level, Blocks.DIRT, -3, 63, -3, 3, 3);
        weigh(host, "Dev", 16);
        BlockState door = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH);
        // A north-facing oak door, lower half at (0,64,1) and upper half above it, next to the
        // player; one tick at 16 removes it.
        level.setBlockAndUpdate(new BlockPos(0, 64, 1), door);
        level.setBlockAndUpdate(new BlockPos(0, 65, 1), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        String said = TestHost.output(() -> TestHost.tick(host, 1));
        assertTrue(said.contains("You burst the door off its hinges!"), said);
        assertTrue(level.getBlockState(new BlockPos(0, 64, 1)).isAir());
        // A double door swings open instead.
        level.setBlockAndUpdate(new BlockPos(0, 64, 1), door);
        // A right-hinged door beside the first forms a double door, which is opened rather than
        // broken.
        level.setBlockAndUpdate(new BlockPos(1, 64, 1), door.setValue(DoorBlock.HINGE, DoorHingeSide.RIGHT));
        TestHost.tick(host, 1);
        assertTrue(level.getBlockState(new BlockPos(0, 64, 1)).getValue(DoorBlock.OPEN));
        assertTrue(level.getBlockState(new BlockPos(1, 64, 1)).getValue(DoorBlock.OPEN));

        // Walking at 12 turns farmland to dirt.
        weigh(host, "Dev", 12);
        p.teleportTo(0.5, 64, -2.5);
        // Only the row z = -3 becomes farmland; the setPos after the teleport moves the player 0.2
        // blocks so the tick sees walking.
        fill(level, Blocks.FARMLAND, -3, 63, -3, 3, -3);
        p.setPos(0.7, 64, -2.5);
        TestHost.tick(host, 1);
        assertTrue(level.getBlockState(new BlockPos(0, 63, -3)).is(Blocks.DIRT));

        // Glass cracks under 10 for two seconds, then breaks; at 9 it holds.
        p.teleportTo(10.5, 64, 10.5);
        level.setBlockAndUpdate(new BlockPos(10, 63, 10), Blocks.LIME_STAINED_GLASS.defaultBlockState());
        weigh(host, "Dev", 9);
        // At 9 the glass holds for 50 ticks; at 10 it still stands after 30 ticks and is gone
        // after 45.
        TestHost.tick(host, 50);
        assertFalse(level.getBlockState(new BlockPos(10, 63, 10)).isAir());
        weigh(host, "Dev", 10);
        TestHost.tick(host, 30);
        assertFalse(level.getBlockState(new BlockPos(10, 63, 10)).isAir());
        TestHost.tick(host, 15);
        assertTrue(level.getBlockState(new BlockPos(10, 63, 10)).isAir());

        // A plank bridge over air falls as a block at 12.
        weigh(host, "Dev", 12);
        p.teleportTo(20.5, 64, 20.5);
        // The planks are placed with air under them; after 45 ticks at weight 12 the block is air
        // and a FallingBlockEntity exists.
        level.setBlockAndUpdate(new BlockPos(20, 63, 20), Blocks.OAK_PLANKS.defaultBlockState());
        TestHost.tick(host, 45);
        assertTrue(level.getBlockState(new BlockPos(20, 63, 20)).isAir());
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof FallingBlockEntity));
    }

    @Test
    void bulldozeShovesAndSprintHurts() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        fill(level, Blocks.DIRT, -3, 63, -3, 3, 3);
        weigh(host, "Dev", 20);
        // The pig stands 1.6 blocks along x, close enough that one sprinting tick at 20 pushes it
        // past 0.3 speed and hurts it.
        Pig pig = pig(level, 1.6, 64, 0.5);
        p.setSprinting(true);
        TestHost.tick(host, 1);
        assertTrue(pig.getDeltaMovement().x > 0.3);
        assertTrue(pig.getHealth() < pig.getMaxHealth());
    }

    // ---- falls ----

    @Test
    void heavyLandingBouncesLightLandingHurts() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        weigh(host, "Dev", 14);
        float health = p.getHealth();
        fall(host, p, 94, Blocks.STONE_BRICKS);
        assertEquals(health, p.getHealth());
        // A 30-block drop at 14 costs no health and sends the player up at exactly 0.65.
        assertEquals(0.65, p.getDeltaMovement().y, 1e-6);

        // A short drop still hurts a heavy player; a lean one takes normal fall damage.
        Launcher again = TestHost.fresh();
        ServerPlayer q = again.player;
        weigh(again, "Dev", 14);
        fall(again, q, 74, Blocks.STONE_BRICKS);
        // The expected value reuses the first player's starting health, so both fresh players must
        // begin with the same health; a 10-block drop costs 7.
        assertEquals(health - 7, q.getHealth());
        Launcher lean = TestHost.fresh();
        // With no weigh call the player keeps the default weight, and the same 30-block drop
        // kills.
        fall(lean, lean.player, 94, Blocks.STONE_BRICKS);
        assertTrue(lean.player.isDeadOrDying());
    }

    @Test
    void buttSlamDigsCraterAndBlocksJumps() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        weigh(host, "Dev", 20);
        // A second dirt layer at y=62 lies under the floor that fall lays at 63, so the crater has
        // ground beneath it.
        fill(level, Blocks.DIRT, -5, 62, -5, 5, 5);
        Pig pig = pig(level, 3.5, 64, 0.5);
        p.setShiftKeyDown(true);
        fall(host, p, 94, Blocks.DIRT);
        assertTrue(level.getBlockState(new BlockPos(0, 63, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(4, 63, 0)).isAir());
        // The crater reaches 4 blocks along the x axis but not the diagonal corner (4,63,4), about
        // 5.7 blocks away.
        assertTrue(level.getBlockState(new BlockPos(4, 63, 4)).is(Blocks.DIRT));
        assertTrue(pig.getHealth() < pig.getMaxHealth());
        assertTrue(p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // The extra ticks let the crater settle before the jump check.
        TestHost.tick(host, 3); // CraterFields ticks the new crater

        // Still recovering: a jump gets no lift.
        p.setShiftKeyDown(false);
        // Teleporting to y=63 puts the player inside the crater, since that block is now air.
        p.teleportTo(0.5, 63, 0.5);
        TestHost.tick(host, 1);
        p.setJumping(true);
        TestHost.tick(host, 1);
        p.setJumping(false);
        // One tick holding jump while still slowed leaves upward speed under 0.05.
        assertTrue(p.getDeltaMovement().y < 0.05, "" + p.getDeltaMovement());
    }

    // ---- squeeze and wedge ----

    static void gap(ServerLevel level) {
        fill(level, Blocks.DIRT, -3, 63, -3, 3, 3);
        // Two stone-brick pillars, two blocks high, at x = -1 and x = 1 on z = 1 leave a one-block
        // opening at x = 0.
        for (int y = 64; y <= 65; y++) {
            level.setBlockAndUpdate(new BlockPos(-1, y, 1), Blocks.STONE_BRICKS.defaultBlockState());
            level.setBlockAndUpdate(new BlockPos(1, y, 1), Blocks.STONE_BRICKS.defaultBlockState());
        }
    }

    @Test
    void squeezeThroughAGapAndLeaveIt() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        gap(p.serverLevel());
        weigh(host, "Dev", 10);
        float wide = p.getBbWidth();
        TestHost.tick(host, 1);
        assertTrue(Squeeze.isSqueezing(p));
        // Squeezing narrows the bounding box below its width before the tick.
        assertTrue(p.getBbWidth() < wide);
        // Moving two blocks back from the opening ends the squeeze on the next tick.
        p.teleportTo(0.5, 64, -2);
        TestHost.tick(host, 1);
        assertFalse(Squeeze.isSqueezing(p));
        // Too light to need it, or far too big to enter: a bounce off the frame.
        weigh(host, "Dev", 6);
        p.teleportTo(0.5, 64, 0.5);
        TestHost.tick(host, 1);
        assertFalse(Squeeze.isSqueezing(p));
    }

    @Test
    void wedgedInADoorwayAndWiggledFree() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        gap(p.serverLevel());
        weigh(host, "Dev", 20);
        Minecraft mc = Minecraft.getInstance();
        String said = "";
        // Wedging is retried up to 30 times, each time stepping back, into the opening and then
        // through it to z = 1.5; said keeps only the last try's output.
        for (int tries = 0; tries < 30 && !said.contains("stuck in the doorway"); tries++) {
            p.teleportTo(0.5, 64, -2);
            TestHost.tick(host, 2);
            p.teleportTo(0.5, 64, 0.5);
            TestHost.tick(host, 1);
            p.setPos(0.5, 64, 1.5);
            said = TestHost.output(() -> TestHost.tick(host, 1));
        }
        assertTrue(Wedge.isWedged(p), said);
        // The wedged state must show both on the server and in the client cache.
        assertTrue(ClientWedge.isWedged(p.getId()));

        // Grease and knocks help, then wiggling (alternate left/right) pops them free.
        p.getInventory().setItem(p.getInventory().selected, new ItemStack(Items.COOKIE));
        // Forty ticks of eating a cookie, then three one-point hits from a pig, still leave the
        // player wedged.
        p.startUsingItem(InteractionHand.MAIN_HAND);
        TestHost.tick(host, 40);
        Pig pig = pig(p.serverLevel(), 0.5, 64, -2);
        for (int i = 0; i < 3; i++) p.hurt(p.damageSources().mobAttack(pig), 1f);
        assertTrue(Wedge.isWedged(p));
        StringBuilder log = new StringBuilder();
        // Left and right are held alternately for three ticks each, up to 12 rounds, stopping once
        // free.
        for (int i = 0; i < 12 && Wedge.isWedged(p); i++) {
            boolean left = i % 2 == 0;
            mc.options.keyLeft.setDown(left);
            mc.options.keyRight.setDown(!left);
            log.append(TestHost.output(() -> TestHost.tick(host, 3)));
        }
        // Both keys are released so the client state does not leak into later tests.
        mc.options.keyLeft.setDown(false);
        mc.options.keyRight.setDown(false);
        assertFalse(Wedge.isWedged(p));
        assertTrue(log.toString().contains("*POP!* You wriggled free!"), log.toString());
        assertFalse(ClientWedge.isWedged(p.getId()));
    }

    // ---- heavy motion ----

    @Test
    void frontalShotsBounceOffABigBelly() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        weigh(host, "Dev", 20);
        // A bare damage type is enough: only its direct source, the projectile, and where it sits
        // matter here.
        DamageType thrown = new DamageType("thrown", 0.1F);
        int front = 0;
        int back = 0;
        for (int i = 0; i < 40; i++) {
            FoodProjectile shot = new FoodProjectile(WeightBlocks.FOOD_PROJECTILE.get(), level);
            // The shot starts at z = 2.5 heading toward -z, the side the test counts as the front.
            shot.setPos(0.5, 65, 2.5);
            shot.setDeltaMovement(0, 0, -1);
            // A hurt call that returns false is counted as a deflection; the damage amount is
            // zero.
            if (!p.hurt(p.damageSources().source(thrown, shot, null), 0f)) front++;
            shot.setPos(0.5, 65, -1.5);
            if (!p.hurt(p.damageSources().source(thrown, shot, null), 0f)) back++;
        }
        // Some but not all 40 frontal shots bounce, so deflection is chance-based; shots from z =
        // -1.5 never do.
        assertTrue(front > 0 && front < 40, "deflected " + front);
        assertEquals(0, back);
    }

    @Test
    void rollFlattensMobsAndLeavesYouDizzy() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        fill(level, Blocks.DIRT, -3, 63, -3, 3, 3);
        weigh(host, "Dev", 19);
        // The assertions right after each sendToServer rely on the packet being handled before the
        // call returns.
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.ROLL_START));
        // At 19 the roll does not start; at 20 it does.
        assertFalse(HeavyMotionHandler.isRolling(p));
        weigh(host, "Dev", 20);
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.ROLL_START));
        assertTrue(HeavyMotionHandler.isRolling(p));
        Pig pig = pig(level, 1.9, 64, 0.5);
        TestHost.tick(host, 1);
        // One tick of rolling into a pig 1.9 blocks away takes exactly 2 health.
        assertEquals(pig.getMaxHealth() - 2f, pig.getHealth());
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.ROLL_STOP));
        assertFalse(HeavyMotionHandler.isRolling(p));
        assertTrue(p.hasEffect(MobEffects.CONFUSION));
    }

    @Test
    void bellyFlopSplashesEveryoneAway() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        // A 13×13 pool of water at y=64 around the origin for the flop.
        fill(level, Blocks.WATER, -6, 64, -6, 6, 6);
        weigh(host, "Dev", 20);
        Pig pig = pig(level, 3.5, 64, 0.5);
        p.setPos(0.5, 75, 0.5);
        TestHost.tick(host, 2);
        p.setPos(0.5, 64, 0.5);
        TestHost.tick(host, 1);
        // An 11-block drop into water at 20 throws a pig 3 blocks away outward above 0.4 and
        // upward above 0.2.
        assertTrue(pig.getDeltaMovement().x > 0.4 && pig.getDeltaMovement().y > 0.2, "" + pig.getDeltaMovement());
        // Sneaking in does not flop.
        Pig calm = pig(level, -3.5, 64, 0.5);
        p.setShiftKeyDown(true);
        p.setPos(0.5, 75, 0.5);
        TestHost.tick(host, 2);
        p.setPos(0.5, 64, 0.5);
        TestHost.tick(host, 1);
        // The second pig, on the opposite side, must not move at all when the player enters the
        // water sneaking.
        assertEquals(Vec3.ZERO, calm.getDeltaMovement());
    }

    // ---- motion extras ----

    @Test
    void elytraSkidScrapesGrassAndEatingSlowsDown() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        weigh(host, "Dev", 12);
        p.setPos(0.5, 70, 0.5);
        // Gliding starts at y=70 with two ticks in the air before the grass is laid.
        p.startFallFlying();
        TestHost.tick(host, 2);
        fill(level, Blocks.GRASS_BLOCK, -3, 63, -3, 8, 3);
        p.stopFallFlying();
        // After gliding stops, a 0.6-block move along z onto grass gives the landing skid:
        // slowness, z speed above 0.3 and the grass turned to dirt.
        p.setPos(0.5, 64, 1.1);
        TestHost.tick(host, 1);
        assertTrue(p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(p.getDeltaMovement().z > 0.3);
        assertTrue(level.getBlockState(new BlockPos(0, 63, 1)).is(Blocks.DIRT));

        // Heavier players eat slower; the golden fork in the off hand speeds it up.
        weigh(host, "Dev", 20);
        p.getInventory().setItem(p.getInventory().selected, new ItemStack(Items.BREAD));
        p.startUsingItem(InteractionHand.MAIN_HAND);
        // At weight 20 bread takes 42 ticks to eat; with the golden fork in the off hand it takes
        // 25.
        assertEquals(42, p.getUseItemRemainingTicks());
        p.stopUsingItem();
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND, new ItemStack(WeightItems.GOLDEN_FORK.get()));
        p.startUsingItem(InteractionHand.MAIN_HAND);
        assertEquals(25, p.getUseItemRemainingTicks());
    }

    @Test
    void heavyClimberSnapsLaddersAndWalkersPushCarts() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        weigh(host, "Dev", 18);
        level.setBlockAndUpdate(new BlockPos(0, 63, 0), Blocks.STONE_BRICKS.defaultBlockState());
        boolean snapped = false;
        // Each tick a ladder goes at the feet and at the block 0.1 higher, so the player keeps
        // climbing until the ladder at their position turns to air, up to 3000 ticks.
        for (int i = 0; i < 3000 && !snapped; i++) {
            BlockPos feet = p.blockPosition();
            level.setBlockAndUpdate(feet, Blocks.LADDER.defaultBlockState());
            p.setPos(0.5, p.getY() + 0.1, 0.5);
            level.setBlockAndUpdate(p.blockPosition(), Blocks.LADDER.defaultBlockState());
            TestHost.tick(host, 1);
            snapped = level.getBlockState(p.blockPosition()).isAir();
        }
        assertTrue(snapped);
        // On the client, climbing at weight 40 is slowed to a stop, not turned downward.
        Minecraft mc = Minecraft.getInstance();
        mc.level.setBlockAndUpdate(mc.player.blockPosition(), Blocks.LADDER.defaultBlockState());
        // Weight 40 is written into the client cache for the client player; the server weight is
        // left as set above.
        ClientWeightCache.set(mc.player.getId(), 40);
        mc.player.setDeltaMovement(0, 0.2, 0);
        TestHost.tick(host, 1);
        // An upward speed of 0.2 on the ladder becomes exactly zero, not negative, after one tick.
        assertEquals(0, mc.player.getDeltaMovement().y, 1e-9);

        weigh(host, "Dev", 10);
        p.teleportTo(20.5, 64, 20.5);
        fill(level, Blocks.DIRT, 18, 63, 18, 24, 24);
        AbstractMinecart cart = spawn(level, (t, l) -> new AbstractMinecart(t, l) { }, 21.5, 64, 21.5);
        TestHost.tick(host, 1);
        // One tick lets the cart settle before its speed is cleared, so any speed read later comes
        // from the push.
        cart.setDeltaMovement(Vec3.ZERO);
        p.setPos(20.5, 64, 20.8);
        TestHost.tick(host, 1);
        // A 0.3-block walk at weight 10 gives the cart z speed 0.1; a sprint at 16 gives 1.3.
        assertEquals(0.1, cart.getDeltaMovement().z, 1e-9);
        weigh(host, "Dev", 16);
        p.setSprinting(true);
        p.setPos(20.5, 64, 21.1);
        TestHost.tick(host, 1);
        assertEquals(1.3, cart.getDeltaMovement().z, 1e-9);
    }

    // ---- belly slide ----

    @Test
    void crouchTapOnIceStartsABellySlide() {
        Launcher host = TestHost.fresh();
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        Minecraft mc = Minecraft.getInstance();
        fill(level, Blocks.ICE, -3, 63, -3, 3, 12);
        // The client level is filled too, as the slide is started by the client while it sprints
        // on ice.
        fill(mc.level, Blocks.ICE, -3, 63, -3, 3, 12);
        weigh(host, "Dev", 10);
        mc.player.setSprinting(true);
        TestHost.tick(host, 2);
        // Shift held for a single tick makes the tap that starts the slide.
        mc.options.keyShift.setDown(true);
        TestHost.tick(host, 1);
        mc.options.keyShift.setDown(false);
        assertTrue(BellySlide.isSliding(p));

        Pig pig = pig(level, 0.5, 64, 2.5);
        // The player is moved 0.3 blocks a tick for six ticks, reaching the pig at z = 2.5 and
        // pushing it above 0.5 speed along z.
        for (int i = 1; i <= 6; i++) {
            p.setPos(0.5, 64, 0.5 + 0.3 * i);
            TestHost.tick(host, 1);
        }
        assertTrue(pig.getDeltaMovement().z > 0.5, "" + pig.getDeltaMovement());

        // Into water: the client ends the slide and the server gets her up, slowed.
        mc.level.setBlockAndUpdate(mc.player.blockPosition(), Blocks.WATER.defaultBlockState());
        TestHost.tick(host, 1);
        assertFalse(BellySlide.isSliding(p));
        assertTrue(p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // Too light to slide at all.
        weigh(host, "Dev", 7);
        // At weight 7 a direct SLIDE_START packet does not start a slide.
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.SLIDE_START));
        assertFalse(BellySlide.isSliding(p));
    }
}
