/*
 * Draws a dyed hammock for each hammock block entity. It first checks any seat entities inside the
 * block's box for a riding player and turns that player's cached weight into a sag depth and a
 * sway amplitude. It then builds the mesh along the X axis in one pushed pose: 16 cloth strips,
 * each made of a middle band and two raised side edges, plus one thin rope quad at each end. The
 * pose is rotated for Z-axis hammocks and rocked by the sway before any vertex is added.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.miroto.mod.block.HammockBlock;
import com.miroto.mod.block.HammockBlockEntity;
import com.miroto.mod.block.HammockSeatEntity;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The hammock: a curved cloth span with raised rope edges and end ropes, sagging deeper and
 * swaying more when a player sits in it. Its cloth color is the block's dye color.
 */
@OnlyIn(Dist.CLIENT)
public class HammockRenderer implements BlockEntityRenderer<HammockBlockEntity> {

    private static final ResourceLocation CLOTH =
            ResourceLocation.fromNamespaceAndPath("miroto", "textures/block/hammock.png");

    /**
     * The span's 3-block length is split into this many strips, so each strip is 0.1875 long.
     */
    private static final int SEGMENTS = 16;
    private static final float HALF_LEN = 1.5f;   // along-span half length
    private static final float HALF_W = 0.42f;    // across-span half width

    /**
     * The context is not used; nothing is baked.
     */
    public HammockRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(HammockBlockEntity be, float tick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        Level level = be.getLevel();
        // Stops early when the block entity has no level or its state no longer has the axis
        // property, because both are read below.
        if (level == null || !be.getBlockState().hasProperty(HammockBlock.AXIS)) return;
        BlockState state = be.getBlockState();
        // Forcing full alpha keeps the dye color from going transparent.
        int color = FastColor.ARGB32.opaque(state.getValue(HammockBlock.COLOR).getTextureDiffuseColor());

        List<HammockSeatEntity> seats = level.getEntitiesOfClass(HammockSeatEntity.class,
                new AABB(be.getBlockPos()));
        // Sag for an empty hammock, used when no player is riding any seat.
        float droop = HammockSeatEntity.sag(0, false);
        float swayBase = 3f;
        // If several players are found, the one visited last sets both sag and sway.
        for (HammockSeatEntity seat : seats) {
            for (Entity e : seat.getPassengers()) {
                if (e instanceof Player p) {
                    // Sag and sway follow the seated player's cached weight.
                    int weight = ClientWeightCache.get(p.getId());
                    droop = HammockSeatEntity.sag(weight, true);
                    // A player with weight 0 sags the seated amount but keeps the lighter 3-degree
                    // sway.
                    swayBase = weight > 0 ? 6f : 3f;
                }
            }
        }
        // Swing is in degrees. With the 0.05 factor one full rock takes about 126 ticks.
        float swing = swayBase * Mth.sin((level.getGameTime() + tick) * 0.05f);

        pose.pushPose();
        pose.translate(0.5, 0.85f, 0.5);
        // The mesh is built along X, so a Z-axis hammock is turned 90 degrees about Y first.
        if (state.getValue(HammockBlock.AXIS) == Direction.Axis.Z) pose.mulPose(Axis.YP.rotationDegrees(90));
        // Applied after the yaw, so the hammock rolls about its own length.
        pose.mulPose(Axis.XP.rotationDegrees(swing));

        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(CLOTH));
        PoseStack.Pose p = pose.last();

        // Cloth strips along the span, with the side edges raised a little.
        for (int i = 0; i < SEGMENTS; i++) {
            // t0 and t1 run from -1.5 to 1.5. For i = 0, t0 = -1.5 and t1 = -1.3125; for i = 8, t0
            // = 0.
            float t0 = -HALF_LEN + 2f * HALF_LEN * i / SEGMENTS;
            float t1 = -HALF_LEN + 2f * HALF_LEN * (i + 1) / SEGMENTS;
            // The cloth height takes the position scaled to -1..1, so the drop curve does not
            // depend on HALF_LEN.
            float y0 = HammockSeatEntity.clothDrop(t0 / HALF_LEN, droop);
            float y1 = HammockSeatEntity.clothDrop(t1 / HALF_LEN, droop);
            // The edge rise is 0.06 plus a part scaled by how deep this point lies relative to the
            // sag. The 0.01 floor keeps the division finite when the droop is zero or tiny.
            float rise0 = 0.06f + 0.05f * (y0 / -Math.max(0.01f, droop));
            float rise1 = 0.06f + 0.05f * (y1 / -Math.max(0.01f, droop));
            // U runs once along the span, so the texture stretches over all strips. The middle
            // band takes V 0.2 to 0.8, and each edge takes one outer fifth.
            float u0 = i / (float) SEGMENTS, u1 = (i + 1) / (float) SEGMENTS;
            // Middle surface
            quad(vc, p, color, light, t0, y0, -0.252f, t1, y1, -0.252f, t1, y1, 0.252f, t0, y0, 0.252f, u0, u1, 0.2f, 0.8f);
            // Forward edge (-Z): rises toward the outer rim
            quad(vc, p, color, light, t0, y0 + rise0, -HALF_W, t1, y1 + rise1, -HALF_W,
                    t1, y1, -0.252f, t0, y0, -0.252f, u0, u1, 0.0f, 0.2f);
            // Back edge (+Z)
            quad(vc, p, color, light, t0, y0, 0.252f, t1, y1, 0.252f,
                    t1, y1 + rise1, HALF_W, t0, y0 + rise0, HALF_W, u0, u1, 0.8f, 1.0f);
        }

        // The ropes at both ends (rope color).
        int rope = 0xFFD8C8A0;
        // The ropes run from the cloth end at x = ±1.5 out to ±2.0, 0.06 wide and rising slightly,
        // sampling only a small central patch of the texture.
        for (int end : new int[]{-1, 1}) {
            float x = end * HALF_LEN;
            float r = 0.03f;
            quad(vc, p, rope, light, x, 0.02f, -r, end * 2.0f, 0.05f, -r,
                    end * 2.0f, 0.05f, r, x, 0.02f, r, 0.45f, 0.55f, 0.45f, 0.55f);
        }
        // Popping restores the pose the caller passed in.
        pose.popPose();
    }

    /**
     * Emits corners a, b, c and d in order with UV corners (u0,v0), (u1,v0), (u1,v1) and (u0,v1).
     * Each corner gets the same upward normal, so the cloth is lit evenly whatever its slope. The
     * no-cull render type draws both faces.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose p, int color, int light,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float u0, float u1, float v0, float v1) {
        vc.addVertex(p, ax, ay, az).setColor(color).setUv(u0, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p, bx, by, bz).setColor(color).setUv(u1, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p, cx, cy, cz).setColor(color).setUv(u1, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p, dx, dy, dz).setColor(color).setUv(u0, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
    }

    @Override
    public AABB getRenderBoundingBox(HammockBlockEntity be) {
        // The span reaches 2.0 blocks from the center, so the box is widened by 2.2 to keep the
        // hammock drawn while its own block is off screen.
        return new AABB(be.getBlockPos()).inflate(2.2, 1.0, 2.2); // room for the span and its sway
    }
}
