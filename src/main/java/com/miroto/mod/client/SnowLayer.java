package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Quaternionf;

/**
 * Renders snow caps on the player's {@link WeightBodyLayer} body while
 * {@link WeightAnimations#snow} reports snow amounts (front, breasts, back).
 * A cap is placed on each step of the torso that sticks out further than the
 * steps above it, front and back, and one on each breast.
 */
@OnlyIn(Dist.CLIENT)
public class SnowLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation SNOW =
            ResourceLocation.withDefaultNamespace("textures/block/snow.png");
    private static final float MAX_DEPTH = 2f;

    public SnowLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        float[] snow = WeightAnimations.snow(player.getId());
        if (snow == null || player.isInvisible() || !WeightBodyLayer.usesWeightBody(player)) {
            return;
        }
        WeightBodyShape.Shape shape = WeightBodyLayer.currentShape(player);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(SNOW));
        pose.pushPose();
        // Caps are built in the body part's space, so they follow the torso's position and
        // rotation.
        getParentModel().body.translateAndRotate(pose);
        PoseStack.Pose p = pose.last();

        // Torso: cap every block that sticks out past all blocks above it,
        // covering only the part beyond them. x is inset a little so the caps
        // stay inside the torso's width.
        List<WeightBodyShape.Block> torso = shape.torso();
        // Both planes start at MAX_DEPTH, so a block must reach past 2.3 pixels to get a cap.
        // Blocks earlier in the list count as above.
        float frontAbove = MAX_DEPTH, backAbove = MAX_DEPTH; // reference planes
        for (WeightBodyShape.Block b : torso) {
            float top = Math.min(b.y0(), b.y1());
            // Front faces lie at negative z. Negating gives a positive distance that compares with
            // back.
            float front = -Math.min(b.z0(), b.z1());
            float back = Math.max(b.z0(), b.z1());
            // The 0.92 factor keeps caps within the torso width: an 8-pixel torso gets 7.36-pixel
            // caps.
            float x0 = Math.min(b.x0(), b.x1()) * 0.92f;
            float x1 = Math.max(b.x0(), b.x1()) * 0.92f;
            // Steps that stick out less than 0.3 pixels get no cap. A cap spans from 0.2 inside
            // the step's face back to the plane of the blocks above, and snow 0.5 makes it 1 pixel
            // thick.
            if (snow[0] > 0.01f && front > frontAbove + 0.3f) {
                cap(vc, p, x0, top, -front + 0.2f, x1, -frontAbove, snow[0] * MAX_DEPTH, light);
            }
            if (snow[2] > 0.01f && back > backAbove + 0.3f) {
                cap(vc, p, x0, top, backAbove, x1, back - 0.2f, snow[2] * MAX_DEPTH, light);
            }
            frontAbove = Math.max(frontAbove, front);
            backAbove = Math.max(backAbove, back);
        }

        if (snow[1] > 0.01f) {
            // Breasts: one cap each, using the same hinge/tilt transform
            // the body layer uses to render them.
            for (WeightBodyShape.Breast b : shape.breasts()) {
                pose.pushPose();
                pose.translate(b.hingeX() / 16f, b.hingeY() / 16f, b.hingeZ() / 16f);
                pose.mulPose(new Quaternionf().rotationX(b.tilt()));
                WeightBodyShape.Block block = b.block();
                // The cap spans from z0 + 0.2 to the hinge plane at z 0, sits at the hinge's y,
                // and is 80% as thick as a torso cap.
                cap(vc, pose.last(), block.x0() * 0.9f, 0f, block.z0() + 0.2f,
                        block.x1() * 0.9f, 0f, snow[1] * MAX_DEPTH * 0.8f, light);
                pose.popPose();
            }
        }
        pose.popPose();
    }

    /**
     * A snow slab spanning (x0,z0) to (x1,z1), {@code depth} thick and ending
     * at {@code top}. Coordinates are in model pixels (1/16 block), transformed
     * by {@code p}; the face at {@code top} is left open.
     */
    private static void cap(VertexConsumer vc, PoseStack.Pose p, float x0, float top, float z0,
                            float x1, float z1, float depth, int light) {
        float s = 0.0625f;
        // Model y grows downward, so the slab rises from top to top - depth. One pixel is 0.0625
        // block.
        float y0 = (top - depth) * s, y1 = top * s;
        float ax = x0 * s, bx = x1 * s, az = z0 * s, bz = z1 * s;
        // Only the upper face and four sides are drawn. The face at top rests on the body.
        face(vc, p, light, 0, -1, 0, ax, y0, az, ax, y0, bz, bx, y0, bz, bx, y0, az);
        face(vc, p, light, 0, 0, -1, bx, y0, az, bx, y1, az, ax, y1, az, ax, y0, az);
        face(vc, p, light, 0, 0, 1, ax, y0, bz, ax, y1, bz, bx, y1, bz, bx, y0, bz);
        face(vc, p, light, -1, 0, 0, ax, y0, az, ax, y1, az, ax, y1, bz, ax, y0, bz);
        face(vc, p, light, 1, 0, 0, bx, y0, bz, bx, y1, bz, bx, y1, az, bx, y0, az);
    }

    private static void face(VertexConsumer vc, PoseStack.Pose p, int light, float nx, float ny, float nz,
                             float... v) {
        // each face samples one quarter of the snow texture
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            vc.addVertex(p, v[i * 3], v[i * 3 + 1], v[i * 3 + 2])
                    .setColor(0xFFFFFFFF)
                    .setUv(uv[i][0] * 0.5f, uv[i][1] * 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(p, nx, ny, nz);
        }
    }
}
