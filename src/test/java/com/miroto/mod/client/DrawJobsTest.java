/*
 * Client tests of how a weighted player is drawn and moved. The renderer's layer list is read by
 * reflection to check which layers were added or removed. Then a third-person frame runs the model
 * changes, and the static hooks are called one by one: pose reset and apply, the beginWrap, wrap
 * and endWrap sequence, and the dressed skin. A second test checks that one grounded sprint tick
 * at a high weight loses speed.
 */
package com.miroto.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroto.mod.TestHost;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class DrawJobsTest {
    private static final Minecraft MC = Minecraft.getInstance();

    @Test
    void weightedPlayerDrawing() throws Exception {
        Launcher host = TestHost.fresh();
        TestHost.run(host, "weight set 15 Dev");
        TestHost.tick(host, 1);
        // The renderer the dispatcher returns for the client player, which is the one the layer
        // checks apply to.
        PlayerRenderer renderer = (PlayerRenderer) MC.getEntityRenderDispatcher().getRenderer(MC.player);
        // layers is a protected field of LivingEntityRenderer, so reflection reads the list in the
        // order the renderer draws it.
        Field f = LivingEntityRenderer.class.getDeclaredField("layers");
        f.setAccessible(true);
        List<?> layers = (List<?>) f.get(renderer);
        assertInstanceOf(WeightBodyLayer.class, layers.get(0));
        assertInstanceOf(SnowLayer.class, layers.get(1));
        assertTrue(layers.stream().noneMatch(l -> l instanceof HumanoidArmorLayer));

        // Seen from behind, the weighted player is drawn: vanilla parts hidden, pivots put back after.
        MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        MC.renderFrame(new ClientJobsTest.Recorder(), 0.5f, 0, 0);
        MC.options.setCameraType(CameraType.FIRST_PERSON);
        PlayerModel<?> model = renderer.getModel();
        // After the frame the vanilla body part stays hidden, while the right arm's pivot x reads
        // -5 again.
        assertFalse(model.body.visible);
        assertEquals(-5f, model.rightArm.x);

        // What the mixins call: model pose reset and apply, the part wrap, the dressed skin.
        model.body.xRot = 1f;
        // reset returns a rotated part to 0, so a pose left by one frame does not carry into the
        // next.
        WeightAnimations.reset(model);
        assertEquals(0f, model.body.xRot);
        // Crouching at weight 15, the body bends 0.5 * (1 - 0.5 * 15 / 20), less than vanilla's 0.5.
        MC.player.setPose(Pose.CROUCHING);
        ClientWeightCache.endGrowth(MC.player.getId());
        WeightAnimations.apply(model, MC.player, 0f, 0f, 10f);
        assertEquals(0.3125f, model.body.xRot, 1e-5f);
        MC.player.setPose(Pose.STANDING);
        CurseMoves.apply(model, MC.player, 0f, 0f, 10f);
        PoseStack pose = new PoseStack();
        var vc = MC.renderBuffers().bufferSource().getBuffer(RenderType.entityCutoutNoCull(MC.player.getSkin().texture()));
        // Before beginWrap, wrap returns false for the body. Between beginWrap and endWrap it
        // returns true for the body but false for the head, and endWrap closes the pair.
        assertFalse(WeightBodyLayer.wrap(model.body, pose, vc, 0, 0, -1));
        WeightBodyLayer.beginWrap(model, MC.player, 0f);
        assertTrue(WeightBodyLayer.wrap(model.body, pose, vc, 0, 0, -1));
        assertFalse(WeightBodyLayer.wrap(model.head, pose, vc, 0, 0, -1));
        WeightBodyLayer.endWrap();
        // For this player, dress returns the very same skin instance it was given.
        assertSame(MC.player.getSkin(), ClothingTextures.dress(MC.player, MC.player.getSkin()));
    }

    @Test
    void sprintRampSlowsAHeavyStart() {
        Launcher host = TestHost.fresh();
        TestHost.run(host, "weight set 18 Dev");
        TestHost.tick(host, 1);
        // Dirt under the feet and onGround set, so the one tick runs as a grounded sprint start.
        MC.level.setBlock(MC.player.blockPosition().below(), Blocks.DIRT.defaultBlockState(), 3);
        MC.player.setOnGround(true);
        MC.player.setSprinting(true);
        MC.player.setDeltaMovement(new Vec3(0.3, 0, 0));
        TestHost.tick(host, 1);
        double x = MC.player.getDeltaMovement().x;
        // Starting from 0.3 blocks a tick, one tick at weight 18 leaves the x speed between 0.1
        // and 0.3, and runRamp reports less than full speed.
        assertTrue(x < 0.3 && x > 0.1, "x=" + x);
        assertTrue(ClientBody.runRamp() < 1f);
        MC.player.setSprinting(false);
    }
}
