/*
 * A client renderer that draws the bench's bar as four textured, outward-facing quads centred over
 * the block. Each frame it finds the BenchSeatEntity in the bench's block box. The seat's facing,
 * turned clockwise, sets the bar's direction, and a Player riding the seat sets its height through
 * WeightAnimations.benchBarHeight. With no seat the bar runs east at the REST height. quad builds
 * each long face along Z, and vertex writes one fully lit, untinted vertex.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.miroto.mod.block.BenchSeatEntity;
import com.miroto.mod.block.WeightBenchBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws the weight bench's bar: across the lifter, at the height WeightAnimations gives for the
 * player on the bench's seat, or resting on the rack when nobody lifts.
 */
@OnlyIn(Dist.CLIENT)
public class WeightBenchRenderer implements BlockEntityRenderer<WeightBenchBlockEntity> {

    /**
     * Texture used for every face of the bar.
     */
    private static final ResourceLocation BAR = ResourceLocation.fromNamespaceAndPath("miroto", "textures/block/bench_bar.png");

    /** Chest height of a lifter: the seat is 0.55 above the floor and the body lies 0.13 above it. */
    private static final float CHEST_Y = 0.68F;
    /** With nobody lifting the bar rests an arm's length above the chest. */
    private static final float REST = 0.75F;
    /**
     * The bar spans 1.5 blocks, so it overhangs the block by 0.25 on each side.
     */
    private static final float HALF_LENGTH = 0.75F;
    /**
     * Half of 1/16, so the bar's cross-section is a square one sixteenth of a block wide.
     */
    private static final float HALF_THICK = 1 / 32F;

    public WeightBenchRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(WeightBenchBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        // Without a level there are no seats to search, so nothing is drawn.
        if (be.getLevel() == null) return;
        double height = REST;
        Direction across = Direction.EAST;
        // The seat stands in the bench's own block; its rider holds the bar.
        for (BenchSeatEntity seat : be.getLevel().getEntitiesOfClass(BenchSeatEntity.class, new AABB(be.getBlockPos()))) {
            // When more than one seat matches, the last one in the list decides the direction and
            // height.
            across = seat.facing().getClockWise();
            // A seat with no Player rider still turns the bar but leaves it at REST.
            if (seat.getFirstPassenger() instanceof Player p) height = WeightAnimations.benchBarHeight(p, partialTick);
        }

        pose.pushPose();
        // At rest this puts the bar 0.68 + 0.75 = 1.43 above the block's base, centred in x and z.
        pose.translate(0.5, CHEST_Y + height, 0.5);
        // The bar is built along +Z (SOUTH, yaw 0) and turned to run across the lifter.
        pose.mulPose(Axis.YP.rotationDegrees(-across.toYRot()));
        // The entitySolid render type draws the texture opaque, with the given light.
        VertexConsumer vc = buffers.getBuffer(RenderType.entitySolid(BAR));
        PoseStack.Pose p = pose.last();
        float t = HALF_THICK;
        // Four long faces; the ends are too small to see.
        quad(vc, p, light, -t, t, t, t, 0, 1, 0);
        // Bottom face, with the corners in reverse order so that its normal points -Y.
        quad(vc, p, light, t, -t, -t, -t, 0, -1, 0);
        // East face, +X.
        quad(vc, p, light, t, t, t, -t, 1, 0, 0);
        // West face, -X.
        quad(vc, p, light, -t, -t, -t, t, -1, 0, 0);
        pose.popPose();
    }

    /** One long face from (xa, ya) to (xb, yb) across, running the bar's length along Z. */
    private static void quad(VertexConsumer vc, PoseStack.Pose p, int light, float xa, float ya, float xb, float yb,
                             float nx, float ny, float nz) {
        // Each face runs from z = -0.75 to z = 0.75. The texture's v runs along the bar and u runs
        // across it.
        float l = HALF_LENGTH;
        vertex(vc, p, xa, ya, -l, 0f, 0f, light, nx, ny, nz);
        vertex(vc, p, xa, ya, l, 0f, 1f, light, nx, ny, nz);
        vertex(vc, p, xb, yb, l, 1f, 1f, light, nx, ny, nz);
        vertex(vc, p, xb, yb, -l, 1f, 0f, light, nx, ny, nz);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float v,
                               int light, float nx, float ny, float nz) {
        // Colour -1 sets every ARGB channel to full, so the texture is drawn untinted. NO_OVERLAY
        // skips the hurt and flash tint.
        vc.addVertex(p, x, y, z)
                .setColor(-1)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(p, nx, ny, nz);
    }
}
