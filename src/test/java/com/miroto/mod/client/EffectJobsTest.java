/*
 * Client tests of impact effects and of camera control: footprints in soft ground, splash crowns,
 * screen shake, the snore particle, the held bed camera and the curse cutscene. Most tests boot a
 * host at some weight, then call WeightNetwork.sendImpact or send a packet, which the client
 * handles at once. They then check static client lists read by reflection, or the main camera
 * after a rendered frame. Shake left over from one step is let fade by ticking before the next
 * check, since shaken() treats any camera offset at all as a shake.
 */
package com.miroto.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.miroto.mod.WeightParticles;
import com.miroto.mod.genie.CursePacket;
import com.miroto.mod.genie.GenieContent;
import com.miroto.mod.genie.GenieTalkPacket;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class EffectJobsTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Also zeroes the client player's pitch, so camera checks start from a level view.
     */
    static Launcher boot(int weight) {
        Launcher host = GymClientJobsTest.boot(weight);
        MC.player.setXRot(0f);
        return host;
    }

    /**
     * Reads a field, static when target is null, through reflection; any reflection failure turns
     * into an AssertionError so the test fails with the cause.
     */
    static Object read(Class<?> owner, Object target, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Size of ClientPrints' static PRINTS list; tests compare it with a count taken before,
     * because prints from other tests stay in it.
     */
    static int prints() {
        return ((List<?>) read(ClientPrints.class, null, "PRINTS")).size();
    }

    /**
     * The live SPLASHES list itself, not a copy, so an entry fetched earlier can be checked for
     * removal.
     */
    static List<?> splashes() {
        return (List<?>) read(SplashRenderer.class, null, "SPLASHES");
    }

    /** Draws a frame and tells whether the camera was turned away from where the player looks. */
    static boolean shaken(float partialTick) {
        MC.renderFrame(new ClientJobsTest.Recorder(), partialTick, 0, 0);
        Camera cam = MC.gameRenderer.getMainCamera();
        // Exact float compares: any difference in yaw or pitch, or any roll at all, counts as
        // shaken.
        return cam.getYRot() != MC.player.getYRot() || cam.getXRot() != MC.player.getXRot() || cam.getRoll() != 0f;
    }

    /** Walks the client player along x on the ground, one step of the given length a tick. */
    static void walk(Launcher host, int steps, double step) {
        for (int i = 0; i < steps; i++) {
            // onGround is set before each move, so every step is a grounded footfall when the tick
            // runs.
            MC.player.setOnGround(true);
            MC.player.setPos(MC.player.position().add(step, 0, 0));
            TestHost.tick(host, 1);
        }
    }

    @Test
    void printsInSoftGroundFromStepsSittingAndSlams() {
        Launcher host = boot(10);
        MC.player.setPos(new Vec3(1000.5, 64, 0.5)); // away from prints left by other tests
        BlockPos feet = MC.player.blockPosition();
        // A strip of sand from 2 blocks behind to 12 ahead, and a single dirt block at +20 for the
        // no-print check.
        for (int x = -2; x <= 12; x++) MC.level.setBlock(feet.offset(x, -1, 0), Blocks.SAND.defaultBlockState(), 3);
        MC.level.setBlock(feet.offset(20, -1, 0), Blocks.DIRT.defaultBlockState(), 3);
        int before = prints();
        walk(host, 4, 0.6); // the first step only marks where the walk began
        // Four steps of 0.6 blocks cover 2.4 blocks of sand; the first only marks the start, so
        // three prints are added.
        assertEquals(before + 3, prints());

        // Crouching still for two seconds leaves a butt print; a slam on the same spot only refreshes it.
        MC.player.setShiftKeyDown(true);
        // Zero velocity, so the player counts as still while crouched for 40 ticks, two seconds.
        MC.player.setDeltaMovement(Vec3.ZERO);
        TestHost.tick(host, 40);
        MC.player.setShiftKeyDown(false);
        assertEquals(before + 4, prints());
        WeightNetwork.sendImpact(host.player, ImpactPacket.BUTT_SLAM);
        assertEquals(before + 4, prints());
        WeightNetwork.sendImpact(host.player, ImpactPacket.BELLY_LAND);
        // A belly landing on the same spot is not merged with the butt print: the count rises by
        // one.
        assertEquals(before + 5, prints());
        // A third-person frame draws the player over the fresh prints; the test only needs it to
        // render.
        MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        MC.renderFrame(new ClientJobsTest.Recorder(), 0f, 0, 0);
        MC.options.setCameraType(CameraType.FIRST_PERSON);

        // Dirt takes no print, and nor does a light player.
        MC.player.setPos(Vec3.atBottomCenterOf(feet.offset(20, 0, 0)));
        walk(host, 3, 0.6);
        WeightNetwork.sendImpact(host.player, ImpactPacket.BELLY_FLOP);
        assertEquals(before + 5, prints());
        // At weight 7, a walk and a slam back on the sand add nothing, though the same sand took
        // prints at weight 10.
        TestHost.run(host, "weight set 7 Dev");
        MC.player.setPos(Vec3.atBottomCenterOf(feet.offset(8, 0, 0)));
        walk(host, 3, 0.6);
        WeightNetwork.sendImpact(host.player, ImpactPacket.BUTT_SLAM);
        assertEquals(before + 5, prints());
    }

    @Test
    void bellyFlopSplashesAndShakes() {
        Launcher host = boot(20);
        TestHost.tick(host, 25); // past any earlier jolt
        assertFalse(shaken(0f));
        // Count taken first, so the new crown is the entry at index before.
        int before = splashes().size();
        WeightNetwork.sendImpact(host.player, ImpactPacket.BELLY_FLOP);
        assertEquals(before + 1, splashes().size());
        Object splash = splashes().get(before);
        assertTrue(shaken(0f));
        // The crown is still listed after 33 ticks, in a frame drawn at half a tick; after the
        // 34th tick's frame it is gone, and so is the shake.
        TestHost.tick(host, 33);
        MC.renderFrame(new ClientJobsTest.Recorder(), 0.5f, 0, 0);
        assertTrue(splashes().contains(splash));
        TestHost.tick(host, 1);
        MC.renderFrame(new ClientJobsTest.Recorder(), 0f, 0, 0);
        assertFalse(splashes().contains(splash)); // the crown has sunk back
        assertFalse(shaken(0f));
    }

    @Test
    void snoreParticleRisesGrowsAndFades() {
        Launcher host = boot(12);
        WeightNetwork.sendImpact(host.player, ImpactPacket.SNORE); // the client spawns one through the host's engine
        // Hands out a new blank sprite on every call, so the provider can build particles without
        // a loaded atlas.
        SpriteSet sprites = new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                return new TextureAtlasSprite();
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return new TextureAtlasSprite();
            }
        };
        @SuppressWarnings("unchecked")
        ParticleProvider<SimpleParticleType> provider = (ParticleProvider<SimpleParticleType>)
                host.particles.getSpriteSets().get(WeightParticles.SNORE.get()).apply(sprites);
        // The first velocity argument sets the size: 1.6 gives quadSize 0.192, which is 1.6 times
        // the 0.12 that -3 gives.
        Particle z = provider.createParticle(WeightParticles.SNORE.get(), MC.level, 0, 65, 0, 1.6, 0, 0);
        Particle small = provider.createParticle(WeightParticles.SNORE.get(), MC.level, 0, 65, 0, -3, 0, 0);
        assertEquals(0.192f, (float) read(net.minecraft.client.particle.TextureSheetParticle.class, z, "quadSize"), 1e-5);
        assertEquals(0.12f, (float) read(net.minecraft.client.particle.TextureSheetParticle.class, small, "quadSize"), 1e-5);
        // After 38 ticks the particle has risen over half a block, grown past 1.5 times its start
        // size and faded to about half alpha.
        for (int i = 0; i < 38; i++) z.tick();
        assertTrue((double) read(Particle.class, z, "y") > 65.5);
        assertTrue((float) read(net.minecraft.client.particle.TextureSheetParticle.class, z, "quadSize") > 0.192f * 1.5f);
        float alpha = (float) read(Particle.class, z, "alpha");
        assertTrue(alpha > 0.4f && alpha < 0.6f, "alpha " + alpha);
        // Alive through tick 45 and gone on tick 46.
        for (int i = 0; i < 7; i++) z.tick();
        assertTrue(z.isAlive());
        z.tick();
        assertFalse(z.isAlive());
    }

    @Test
    void screenShakeFadesAndHeavyStepsBob() {
        Launcher host = boot(16);
        TestHost.tick(host, 25);
        // A full-strength shake shows on the next frame and has died out 20 ticks later.
        ScreenShake.shake(1f);
        assertTrue(shaken(0f));
        TestHost.tick(host, 20);
        assertFalse(shaken(0f));

        // A slam felt only inside its radius: 8 blocks at weight 12, 32 from weight 20.
        assertEquals(8f, ScreenShake.radius(12));
        assertEquals(20f, ScreenShake.radius(16));
        assertEquals(32f, ScreenShake.radius(28));
        // Moving 25 blocks makes no difference for the player's own slam, which is centred on the
        // player.
        MC.player.setPos(MC.player.position().add(25, 0, 0));
        WeightNetwork.sendImpact(host.player, ImpactPacket.BUTT_SLAM);
        assertTrue(shaken(0f)); // the player's own slam, at the centre

        // Footfalls of a heavy walker dip the view: one bounce every 1.6 blocks.
        BlockPos feet = MC.player.blockPosition();
        for (int x = 0; x <= 3; x++) MC.level.setBlock(feet.offset(x, -1, 0), Blocks.DIRT.defaultBlockState(), 3);
        // 25 ticks first, so the slam's shake has faded before the walk.
        TestHost.tick(host, 25);
        walk(host, 4, 0.5);
        MC.renderFrame(new ClientJobsTest.Recorder(), 1f, 0, 0);
        // After four 0.5-block steps (2 blocks), a frame at partial tick 1 finds the camera
        // pitched more than 0.3 degrees downward by the footfall dip.
        assertTrue(MC.gameRenderer.getMainCamera().getXRot() > 0.3f);
    }

    @Test
    void bedCameraHoldsTheViewOverTheBed() {
        Launcher host = boot(14);
        // Yaw is 10 before the struggle and 0 after; the frame still sets yaw 135 and pitch 38, so
        // the held view ignores the player's own turn.
        MC.player.setYRot(10f);
        WeightNetwork.sendImpact(host.player, ImpactPacket.BED_STRUGGLE);
        assertTrue(BedCamera.active());
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
        MC.player.setYRot(0f);
        MC.renderFrame(new ClientJobsTest.Recorder(), 0.5f, 0, 0);
        assertEquals(135f, MC.player.getYRot());
        assertEquals(38f, MC.player.getXRot());
        MC.setScreen(new InBedChatScreen());
        assertNull(MC.screen); // the bed chat stays shut while the camera is held
        // Still held after 81 ticks and released on the 82nd, when the camera type goes back to
        // first person.
        TestHost.tick(host, 81);
        assertTrue(BedCamera.active());
        TestHost.tick(host, 1);
        assertFalse(BedCamera.active());
        assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
    }

    @Test
    void curseCutsceneLocksTheViewAndLands() {
        Launcher host = boot(10);
        TestHost.tick(host, 20); // past any jolt left on the clock
        int id = MC.player.getId();
        var genie = GenieContent.GENIE.get().create(MC.level);
        genie.setPos(MC.player.position().add(2, 0, 0));
        MC.level.addFreshEntity(genie);
        // The talk packet opens the genie screen, so the curse packet can be seen to close it.
        PacketDistributor.sendToPlayer(host.player, new GenieTalkPacket(genie.getId(), "Hello.", 3, true));
        assertInstanceOf(GenieScreen.class, MC.screen);

        PacketDistributor.sendToPlayer(host.player, new CursePacket(id, genie.getId(), false));
        assertNull(MC.screen);
        assertEquals(CameraType.THIRD_PERSON_FRONT, MC.options.getCameraType());
        assertTrue(ClientCurse.casting(genie.getId()));
        MC.player.setXRot(60f);
        // With the player pitched to 60, the camera still sits at yaw plus 35 and pitch 7.
        MC.renderFrame(new ClientJobsTest.Recorder(), 0f, 0, 0);
        // Give or take the jitter of a screen shake the cast sets off.
        assertEquals(MC.player.getYRot() + 35f, MC.gameRenderer.getMainCamera().getYRot(), 0.5f);
        assertEquals(7f, MC.gameRenderer.getMainCamera().getXRot());
        MC.player.setXRot(0f);
        // Forward is held for 20 ticks, yet the forward impulse stays 0 during the cast, and the
        // lift at the current age is about 1.1.
        MC.options.keyUp.setDown(true);
        TestHost.tick(host, 20);
        MC.options.keyUp.setDown(false);
        assertEquals(0f, MC.player.input.forwardImpulse);
        assertEquals(1.1f, ClientCurse.lift(ClientCurse.age(id, 0f)), 0.1f);

        // LAND - 20 more ticks bring the total to LAND: the cast has ended, lift is 0 and the
        // landing shakes the view.
        TestHost.tick(host, ClientCurse.LAND - 20);
        assertFalse(ClientCurse.casting(genie.getId()));
        assertEquals(0f, ClientCurse.lift(ClientCurse.age(id, 0f)));
        assertTrue(shaken(0f)); // the landing thump
        // STAND - LAND further ticks reach STAND, where age reads -1 and first person is restored.
        TestHost.tick(host, ClientCurse.STAND - ClientCurse.LAND);
        assertEquals(-1f, ClientCurse.age(id, 0f));
        assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
    }
}
