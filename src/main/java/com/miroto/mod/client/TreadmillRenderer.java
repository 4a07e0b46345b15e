/*
 * Draws the moving belt of a treadmill as one textured quad lying flat above the block entity. The
 * pose is turned about the block centre to match the block's FACING, and the belt's V coordinates
 * are shifted by the interpolated belt offset so the texture appears to scroll. The render box is
 * widened because the quad runs past the block it belongs to.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.miroto.mod.block.TreadmillBlock;
import com.miroto.mod.block.TreadmillBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class TreadmillRenderer implements BlockEntityRenderer<TreadmillBlockEntity> {

    private static final ResourceLocation BELT = ResourceLocation.fromNamespaceAndPath("miroto", "textures/block/treadmill_belt.png");

    private static final float X0 = 3 / 16F;
    private static final float X1 = 13 / 16F;
    private static final float Y  = 3.6F / 16F;
    private static final float Z0 = 3 / 16F;
    private static final float Z1 = 31 / 16F;

    public TreadmillRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(TreadmillBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = be.getBlockState();
        if (!state.hasProperty(TreadmillBlock.FACING)) return;
        Direction facing = state.getValue(TreadmillBlock.FACING);

        pose.pushPose();
        // Rotate around the block centre so the +Z belt aligns with FACING.
        pose.translate(0.5, 0, 0.5);
        // The turn is -((yRot + 180) % 360). For a yRot of 180 this is 0, so the belt keeps
        // running toward +Z; for a yRot of 0 it is -180.
        pose.mulPose(Axis.YP.rotationDegrees(-((facing.toYRot() + 180F) % 360F)));
        pose.translate(-0.5, 0, -0.5);

        // Interpolate the belt scroll; once the offset has wrapped, use it directly
        // instead of lerping backwards.
        float offset = Mth.lerp(partialTick, be.prevBeltOffset, be.beltOffset);
        // A current offset below the previous one means the offset has wrapped. Lerping across
        // that drop would scroll the belt backwards for one frame.
        if (be.beltOffset < be.prevBeltOffset) offset = be.beltOffset;
        // The V span equals the belt's length (28/16). With offset 0.25, v0 = 0.1875 - 0.25 =
        // -0.0625 and v1 = 1.9375 - 0.25 = 1.6875.
        float v0 = Z0 - offset;
        float v1 = Z1 - offset;

        VertexConsumer vc = buffers.getBuffer(RenderType.entitySolid(BELT));
        PoseStack.Pose p = pose.last();
        // The corners go round counter-clockwise seen from above, which matches the +Y normal, so
        // the face shows from above.
        vertex(vc, p, X0, Y, Z1, 0f, v1, light);
        vertex(vc, p, X1, Y, Z1, 1f, v1, light);
        vertex(vc, p, X1, Y, Z0, 1f, v0, light);
        vertex(vc, p, X0, Y, Z0, 0f, v0, light);
        pose.popPose();
    }

    /**
     * A box from one block back to one block forward on X and Z, and one block up, holds the belt
     * in every direction it can be turned to.
     */
    @Override
    public AABB getRenderBoundingBox(TreadmillBlockEntity be) {
        // The belt reaches past its own block; the default one-block box would clip it.
        return AABB.encapsulatingFullBlocks(be.getBlockPos().offset(-1, 0, -1), be.getBlockPos().offset(1, 1, 1));
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float v, int light) {
        // A colour of -1 is opaque white, so the texture is drawn untinted.
        vc.addVertex(p, x, y, z)
                .setColor(-1)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(p, 0f, 1f, 0f);
    }
}
