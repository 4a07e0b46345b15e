/*
 * Draws a scale block entity: a flat textured needle quad, turned by an angle interpolated between
 * the entity's previous and current needle values. While the entity is occupied, it also draws two
 * centred text lines floating above the block and facing the camera. The needle is drawn inside a
 * pose rotated about the block centre by FACING, so its pivot constants are in the block's own
 * frame. The readout shows the weight and pounds, then either calorie progress or a max label.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.miroto.mod.MiroTo;
import com.miroto.mod.block.ScaleBlock;
import com.miroto.mod.block.ScaleBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * Draws the needle pivoting above the scale plate, and the weight/fullness readout when occupied.
 * Rotation is applied in the scale's facing frame so the needle tracks the dial at any orientation.
 */
@OnlyIn(Dist.CLIENT)
public class ScaleRenderer implements BlockEntityRenderer<ScaleBlockEntity> {

    private static final ResourceLocation NEEDLE =
            ResourceLocation.fromNamespaceAndPath("miroto", "textures/block/scale_needle.png");

    private static final float CX = 0.5f;
    private static final float CZ = 0.34375f - 0.1875f; // pivot is 0.1875 behind the dial center
    private static final float TOP = 0.31375f;               // slightly above the dial to avoid z-fight
    private static final float LENGTH = 0.1625f;            // tip near the dial edge
    /**
     * Total quad width is 0.03125 of a block, which is half a texture pixel.
     */
    private static final float HALF_W = 0.25f / 16f;        // half the needle's width

    private final Font font;

    public ScaleRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.getFont();
    }

    @Override
    public void render(ScaleBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // getValue throws for a property the state lacks, so such a state draws nothing.
        if (!be.getBlockState().hasProperty(ScaleBlock.FACING)) return;
        Direction facing = be.getBlockState().getValue(ScaleBlock.FACING);

        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);
        // Turns about the block centre: NORTH gives (180 + 180) % 360 = 0, so no turn; EAST gives
        // 90, a -90 degree turn.
        pose.mulPose(Axis.YP.rotationDegrees(-((facing.toYRot() + 180f) % 360f)));
        pose.translate(-0.5, 0.0, -0.5);

        // ---- sweeping needle (drawn in the facing frame) ----
        float angle = Mth.lerp(partialTick, be.needlePrev, be.needle);
        pose.pushPose();
        pose.translate(CX, TOP, CZ);
        pose.mulPose(Axis.YP.rotationDegrees(-angle));
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutout(NEEDLE));
        PoseStack.Pose p = pose.last();
        // Flat quad from a tail 0.01875 behind the pivot to the tip, LENGTH toward -Z; v is 1 at
        // the tail and 0 at the tip.
        vertex(vc, p, -HALF_W, 0f, 0.01875f, 0f, 1f, light);
        vertex(vc, p, HALF_W, 0f, 0.01875f, 1f, 1f, light);
        vertex(vc, p, HALF_W, 0f, -LENGTH, 1f, 0f, light);
        vertex(vc, p, -HALF_W, 0f, -LENGTH, 0f, 0f, light);
        pose.popPose();
        // Drops the facing rotation too, so the readout uses plain block space.
        pose.popPose();

        // ---- floating readout (billboarded toward the camera) ----
        if (be.occupied()) {
            renderReadout(be, pose, buffers);
        }
    }

    private void renderReadout(ScaleBlockEntity be, PoseStack pose, MultiBufferSource buffers) {
        int w = be.weight();
        String line1 = "Lv " + w + " · " + ScaleBlockEntity.pounds(w) + " lbs";
        String line2 = w >= MiroTo.MAX_WEIGHT
                ? "Max weight"
                : be.calories() + " / " + be.threshold() + " cal";

        pose.pushPose();
        pose.translate(0.5, 2.75, 0.5);
        // Text faces the camera; the negative Y scale then flips the downward-growing font axis
        // upright, at 40 font pixels per block.
        pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        pose.scale(0.025f, -0.025f, 0.025f);
        Matrix4f m = pose.last().pose();
        // Opacity becomes the alpha byte of a black background; 0.25 gives 63, i.e. 0x3F000000.
        int bg = (int) (Minecraft.getInstance().options.getBackgroundOpacity(0.25f) * 255) << 24;

        // With nine-pixel font lines, y = -10 and y = 1 stack the two lines just above and below
        // the anchor.
        draw(line1, -10f, 0xFFFFD27A, bg, m, buffers);
        draw(line2, 1f, 0xFFFFFFFF, bg, m, buffers);
        pose.popPose();
    }

    private void draw(String text, float y, int color, int bg, Matrix4f m, MultiBufferSource buffers) {
        float x = -font.width(text) / 2f;
        font.drawInBatch(text, x, y, color, false, m, buffers,
                Font.DisplayMode.NORMAL, bg, LightTexture.FULL_BRIGHT);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float v, int light) {
        vc.addVertex(p, x, y, z).setColor(0xFFFFFFFF).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0f, 1f, 0f);
    }

    /**
     * Covers the block and three blocks above it, enough for text anchored 2.75 up.
     */
    @Override
    public AABB getRenderBoundingBox(ScaleBlockEntity be) {
        // Extends upward so the floating readout isn't culled.
        return new AABB(be.getBlockPos()).expandTowards(0, 3, 0);
    }
}
