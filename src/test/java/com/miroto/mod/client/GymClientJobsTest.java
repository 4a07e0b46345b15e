/*
 * Client tests of the gym activities: jump rope, yoga mat, dance pad, exercise bike and weight
 * bench, plus activities relayed for another player. Blocks are placed or used on the server
 * through use(). syncBlocks and mirror then copy the needed blocks and entities into the client
 * level under the same ids, and client code reads keys and reports to the server. Tests then check
 * the activity ClientGym holds for an entity id, the exercise progress in the server capability,
 * the camera type and the chat output. Every test boots its own host, so no state is shared
 * between them.
 */
package com.miroto.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.event.Physique;
import com.miroto.mod.gym.DancePadBlock;
import com.miroto.mod.gym.Gym;
import com.miroto.mod.gym.GymPacket;
import com.miroto.mod.gym.GymRewards;
import com.miroto.mod.gym.YogaMatBlock;
import com.miroto.mod.network.GenderChoicePacket;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class GymClientJobsTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /** A fresh server, the player at the weight, body type already picked (no picker opens), no screen. */
    static Launcher boot(int weight) {
        Launcher host = TestHost.fresh();
        // The weight command goes after the choice, and the one tick delivers both before the
        // screen is cleared.
        PacketDistributor.sendToServer(new GenderChoicePacket(false));
        TestHost.run(host, "weight set " + weight + " Dev");
        TestHost.tick(host, 1);
        MC.setScreen(null);
        return host;
    }

    /** The player uses the block (or places the held item) at pos on the server. */
    static void use(ServerPlayer p, BlockPos pos, ItemStack held, float yaw) {
        p.setYRot(yaw);
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit is on the top face at the block's centre; the server game mode uses the block,
        // or places the held item there.
        p.gameMode.useItemOn(p, p.level(), held, InteractionHand.MAIN_HAND, hit(pos));
    }

    static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /** What the host's chunk and entity sync give the client: the blocks around pos, and copies of the entities. */
    static void syncBlocks(Launcher host, BlockPos pos, int r) {
        ServerLevel level = host.server.overworld();
        // betweenClosed reuses one mutable position, so each one is made immutable before it is
        // stored; the range covers a square of radius r and two layers, y and y + 1.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-r, 0, -r), pos.offset(r, 1, r))) {
            MC.level.setBlock(p.immutable(), level.getBlockState(p), 18);
        }
    }

    static Entity mirror(Entity e) {
        // A new entity of the same type on the client, given the server entity's id so that
        // packets naming that id reach it.
        Entity copy = e.getType().create(MC.level);
        copy.setId(e.getId());
        // The server entity's saved data, without its id, is loaded into the copy so position and
        // state match.
        copy.load(e.saveWithoutId(new CompoundTag()));
        MC.level.addFreshEntity(copy);
        return copy;
    }

    /** Holds the key down for one tick, then lets it go. */
    static void tap(Launcher host, KeyMapping key) {
        key.setDown(true);
        TestHost.tick(host, 1);
        key.setDown(false);
    }

    static float exercise(ServerPlayer p) {
        // orElseThrow fails the test if the player has no weight data.
        return WeightCapability.getWeightData(p).orElseThrow().getExerciseProgress();
    }

    @Test
    void jumpRopeSkipsShakesAndTangles() {
        Launcher host = boot(14);
        ItemStack rope = new ItemStack(Gym.JUMP_ROPE.get());
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, rope);
        // Used on the client, where the rope activity begins; kind 1 is the skipping state.
        rope.use(MC.level, MC.player, InteractionHand.MAIN_HAND);
        assertEquals(1, ClientGym.activity(MC.player.getId()).kind);
        // Heavier ropes turn slower: 360 / (24 + 14 * 0.7) degrees a tick.
        TestHost.tick(host, 16);
        // At weight 14 a turn is 24 + 14 × 0.7 = 33.8 ticks, so 360 / 33.8 ≈ 10.65 degrees a tick;
        // 16 ticks give 170.4.
        assertEquals(170.4f, ClientGym.localRopeAngle(), 0.1f);
        MC.options.keyJump.setDown(true);
        TestHost.tick(host, 1);
        assertFalse(MC.player.input.jumping); // the game swallows the jump
        MC.options.keyJump.setDown(false);
        // One skip so far: exercise progress 1.5.
        assertEquals(1.5f, exercise(host.player), 1e-4);
        // Heavier than 12: each skip shakes the view.
        Camera cam = MC.gameRenderer.getMainCamera();
        MC.renderFrame(new ClientJobsTest.Recorder(), 0f, 0, 0);
        assertTrue(cam.getYRot() != MC.player.getYRot() || cam.getXRot() != MC.player.getXRot() || cam.getRoll() != 0f);

        // The next turn passes the bottom without a jump: tangled, and the server relays the trip.
        String out = TestHost.output(() -> TestHost.tick(host, 40));
        assertTrue(out.contains("Tangled! Best combo: 1"), out);
        // NaN angle: no rope of the player's own turns once tangled, and the activity kind is 2.
        assertTrue(Float.isNaN(ClientGym.localRopeAngle()));
        assertEquals(2, ClientGym.activity(MC.player.getId()).kind);

        // Skipping again, a jump just after the rope passes the bottom of the next turn still scores.
        rope.use(MC.level, MC.player, InteractionHand.MAIN_HAND);
        TestHost.tick(host, 16);
        // A tap at tick 16, angle 170.4, just before the bottom, scores a second skip (3.0).
        tap(host, MC.options.keyJump);
        while (ClientGym.localRopeAngle() > 90f) TestHost.tick(host, 1);
        while (ClientGym.localRopeAngle() < 180f) TestHost.tick(host, 1);
        tap(host, MC.options.keyJump);
        // Three skips at 1.5 each make 4.5.
        assertEquals(4.5f, exercise(host.player), 1e-4);
        TestHost.tick(host, 40); // the turn after tangles, which ends the game
    }

    @Test
    void yogaToppleAndStepOff() {
        Launcher host = boot(14);
        ServerPlayer p = host.player;
        BlockPos back = p.blockPosition().offset(-6, 0, 4);
        // The mat is placed at yaw 0 behind and to the side, and its centre comes from the placed
        // state.
        use(p, back, new ItemStack(Gym.YOGA_MAT_ITEM.get()), 0f);
        BlockState mat = p.level().getBlockState(back);
        Vec3 centre = YogaMatBlock.centre(mat, back);
        // Radius 2 is enough to copy the whole mat into the client level.
        syncBlocks(host, back, 2);
        MC.player.setPos(centre);
        // Used on the client; the captured output holds the first pose message.
        String out = TestHost.output(() -> mat.useWithoutItem(MC.level, MC.player, hit(back)));
        assertTrue(out.contains("Pose 1/5: Tree"), out);
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
        assertEquals(3, ClientGym.activity(MC.player.getId()).kind);

        // Leaning right with no counter-weight topples; the server relays the fall.
        MC.options.keyRight.setDown(true);
        // During 25 ticks of leaning right, input.right reads false because the pose takes the
        // key, and the topple message arrives.
        out = TestHost.output(() -> TestHost.tick(host, 25));
        assertFalse(MC.player.input.right);
        MC.options.keyRight.setDown(false);
        assertTrue(out.contains("You topple out of the pose!"), out);
        assertEquals(4, ClientGym.activity(MC.player.getId()).kind);

        // Walking off the mat ends the session: the camera comes back, the activity clears.
        MC.player.setPos(centre.add(2, 0, 0));
        // Eleven ticks at 2 blocks from the centre end the session.
        TestHost.tick(host, 11);
        assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
        assertNull(ClientGym.activity(MC.player.getId()));
    }

    @Test
    void danceStepsAndAFailedSong() throws Exception {
        Launcher host = boot(10);
        ServerPlayer p = host.player;
        BlockPos anchor = p.blockPosition().offset(0, 0, 8);
        // Pad and cabinet are both placed and used at yaw 180; the cabinet sits two north and one
        // east of the anchor.
        use(p, anchor, new ItemStack(Gym.DANCE_PAD_ITEM.get()), 180f);
        BlockPos cabinet = anchor.north(2).east();
        use(p, cabinet, ItemStack.EMPTY, 180f);
        syncBlocks(host, anchor, 3);
        MC.player.setPos(DancePadBlock.centre(MC.level.getBlockState(anchor), anchor));
        MC.level.getBlockState(cabinet).useWithoutItem(MC.level, MC.player, hit(cabinet));
        assertInstanceOf(DanceSelectScreen.class, MC.screen);
        ((net.minecraft.client.gui.components.Button) MC.screen.children().get(0)).onPress();
        assertNull(MC.screen);
        assertTrue(ClientJobsTest.frame().text.contains("Snack Attack (Easy)"));

        // Every arrow press is a step: relayed as the dance activity, and a little exercise.
        tap(host, MC.options.keyLeft);
        assertEquals(5, ClientGym.activity(MC.player.getId()).kind);
        assertEquals(0.4f, exercise(p), 1e-4);

        // A minute later with no hits, every note was missed: the song fails.
        Field start = ClientGym.class.getDeclaredField("startNanos");
        start.setAccessible(true);
        start.setLong(null, System.nanoTime() - 60_000_000_000L);
        String out = TestHost.output(() -> TestHost.tick(host, 1));
        // The fail line comes as a message to the player, and the camera goes back to first
        // person.
        assertTrue(out.contains("[to Dev] Song failed! Grade F  -  0 pts"), out);
        assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
    }

    @Test
    void bikePedalsAlternateAndShowTheHud() {
        Launcher host = boot(10);
        ServerPlayer p = host.player;
        BlockPos back = p.blockPosition().offset(5, 0, -3);
        // Placed at yaw 270, then the block east of it is used, which seats the server player; the
        // client rides a mirror of that seat.
        use(p, back, new ItemStack(Gym.EXERCISE_BIKE_ITEM.get()), 270f);
        use(p, back.east(), ItemStack.EMPTY, 270f);
        MC.player.startRiding(mirror(p.getVehicle()));

        // Left held for one tick, two idle, a right tap, three idle, then right again; the
        // repeated right counts for nothing, leaving 6 meters.
        MC.options.keyLeft.setDown(true);
        TestHost.tick(host, 1);
        assertEquals(0f, MC.player.input.leftImpulse); // the bike reads the keys itself
        MC.options.keyLeft.setDown(false);
        TestHost.tick(host, 2);
        tap(host, MC.options.keyRight);
        TestHost.tick(host, 3);
        tap(host, MC.options.keyRight); // the same pedal twice adds nothing
        assertEquals(6f, Physique.stats(p).bikeMeters, 1e-4);
        assertEquals(6, ClientGym.activity(MC.player.getId()).kind);
        // The bike HUD shows the resistance and a speed ending in km/h.
        ClientJobsTest.Recorder g = ClientJobsTest.frame();
        assertTrue(g.text.contains("Resist 1/5"), g.text.toString());
        assertTrue(g.text.stream().anyMatch(s -> s.endsWith(" km/h")), g.text.toString());
    }

    @Test
    void benchCameraWhileSeated() {
        Launcher host = boot(10);
        ServerPlayer p = host.player;
        BlockPos bench = p.blockPosition().offset(3, 0, 0);
        p.serverLevel().setBlock(bench, WeightBlocks.WEIGHT_BENCH.get().defaultBlockState(), 3);
        use(p, bench, ItemStack.EMPTY, 0f);
        // The client rides a copy of the server player's seat, and one tick switches the camera.
        MC.player.startRiding(mirror(p.getVehicle()));
        TestHost.tick(host, 1);
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
        MC.player.stopRiding();
        TestHost.tick(host, 1);
        assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
    }

    @Test
    void anotherPlayersActivityIsRelayedAndExpires() {
        Launcher host = boot(10);
        ServerLevel level = host.server.overworld();
        // A second player on the server, three blocks away, with a random id.
        GameProfile bobProfile = new GameProfile(UUID.randomUUID(), "Bob");
        ServerPlayer bob = new ServerPlayer(host.server, level, bobProfile);
        bob.setPos(host.player.position().add(3, 0, 0));
        level.addFreshEntity(bob);
        // Its client counterpart, an anonymous AbstractClientPlayer with the same id and position,
        // for the rope angle to be read from.
        AbstractClientPlayer bobHere = new AbstractClientPlayer(MC.level, bobProfile) { };
        bobHere.setId(bob.getId());
        bobHere.setPos(bob.position());
        MC.level.addFreshEntity(bobHere);

        // Bob starts skipping: his rope swings from the bottom at the speed he reported.
        GymRewards.handle(new GymPacket(GymPacket.ROPE_START, 0, 1500, 0), bob);
        assertEquals(187.5f, ClientGym.ropeAngle(bobHere, 0.5f), 1e-3);
        TestHost.tick(host, 10);
        assertEquals(337.5f, ClientGym.ropeAngle(bobHere, 0.5f), 1e-3);
        MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        MC.renderFrame(new ClientJobsTest.Recorder(), 0.5f, 0, 0); // his rope is drawn between his hands
        MC.options.setCameraType(CameraType.FIRST_PERSON);
        // With the earlier 10, 91 ticks pass with no fresh packet, past 4.5 s (90 ticks), so the
        // activity is dropped and the angle is NaN.
        TestHost.tick(host, 81);
        assertNull(ClientGym.activity(bob.getId())); // no fresh packet for 4.5 s
        assertTrue(Float.isNaN(ClientGym.ropeAngle(bobHere, 0f)));

        // Pedalling is believed for 15 ticks; a stop clears at once.
        bob.startRiding(new com.miroto.mod.gym.BikeSeatEntity(level, bob.position(), Direction.NORTH));
        GymRewards.handle(new GymPacket(GymPacket.PEDAL, 0, 0, 0), bob);
        assertEquals(6, ClientGym.activity(bob.getId()).kind);
        // Sixteen ticks, one past the 15 a pedal is believed for, clear it.
        TestHost.tick(host, 16);
        assertNull(ClientGym.activity(bob.getId()));
        // A yoga pose keeps its pose index in value; STOP removes the activity at once.
        GymRewards.handle(new GymPacket(GymPacket.YOGA_POSE, 2, 0, 0), bob);
        assertEquals(2, ClientGym.activity(bob.getId()).value);
        GymRewards.handle(new GymPacket(GymPacket.STOP, 0, 0, 0), bob);
        assertNull(ClientGym.activity(bob.getId()));
    }
}
