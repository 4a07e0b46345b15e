package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.miroto.mod.block.BeanBagBlock;
import com.miroto.mod.block.BeanBagBlockEntity;
import com.miroto.mod.block.BeanBagSeatEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws the bean bag from stacked chamfered boxes, tinted by the block's dye.
 * A seated player squashes it in proportion to their weight, and a recent
 * bounce adds a decaying wobble.
 */
@OnlyIn(Dist.CLIENT)
public class BeanBagRenderer implements BlockEntityRenderer<BeanBagBlockEntity> {

    private static final ResourceLocation FABRIC =
            ResourceLocation.fromNamespaceAndPath(
                    "miroto", "textures/block/bean_bag.png");

    public BeanBagRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(BeanBagBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        // The level is needed both for the seat lookup and for game time.
        if (be.getLevel() == null) return;

        var state = be.getBlockState();
        // Falls back to red when the state has no COLOR property.
        DyeColor dye = state.hasProperty(BeanBagBlock.COLOR)
                ? state.getValue(BeanBagBlock.COLOR) : DyeColor.RED;
        // Alpha is forced to full so the tint never turns the fabric translucent.
        int color = FastColor.ARGB32.opaque(dye.getTextureDiffuseColor());

        // how hard the bag is sat on, from the seated player's weight
        float sit = 0f;
        // Only seats inside this block's own cell count. With several seated players, the last one
        // visited sets sit.
        for (BeanBagSeatEntity seat : be.getLevel().getEntitiesOfClass(BeanBagSeatEntity.class,
                new AABB(be.getBlockPos()))) {
            for (Entity e : seat.getPassengers()) {
                if (e instanceof Player p) {
                    // sit is 0.3 at level 0 and 1.0 at level 20, and it goes higher above 20.
                    sit = 0.3f + 0.7f * (ClientWeightCache.get(p.getId()) / 20f);
                }
            }
        }
        // damped oscillation for 30 ticks after the last bounce
        float since = be.getLevel().getGameTime() - be.lastBounce() + partialTick;
        // Example: since = 0 gives 0.25, and since = 7 gives about 0.092. Negative swings lift the
        // bag above its resting squash.
        float punch = since < 30f
                ? 0.25f * (float) Math.exp(-since / 7f) * (float) Math.cos(since * 0.9f) : 0f;

        // The clamp keeps h at 0.15 or more, so layers never collapse or invert. Example: sit 1
        // with no punch gives a squash of 0.45 and a spread of about 1.11.
        float squash = Math.max(0f, Math.min(0.85f, sit * 0.45f + punch));
        float spread = 1f + squash * 0.25f;                 // squashed parts bulge sideways
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(FABRIC));
        // the seat flattens fully with the squash, the backrest only partly
        float h = 1f - squash;
        float back = 1f - squash * 0.45f;
        pose.pushPose();
        // Centring first makes the facing rotation turn about the middle of the block.
        pose.translate(0.5, 0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-state.getValue(BeanBagBlock.FACING).toYRot()));
        // Every box below is drawn with this one transformed pose.
        PoseStack.Pose p = pose.last();

        // lower seat layers are shaded darker
        int dark = FastColor.ARGB32.multiply(color, 0xFFB8B8B8);
        int mid = FastColor.ARGB32.multiply(color, 0xFFDCDCDC);
        for (int[] l : SEAT) {            // each layer drawn at the centre and, narrower, at the rear
            // The layer starting at y 0 is dark, the one at 2 is mid, and the rest use the full
            // colour.
            int tone = l[0] == 0 ? dark : l[0] == 2 ? mid : color;
            chamfered(vc, p, l[0] * h, l[1] * h, l[2] * spread, 0f, tone, light);
            // The rear copy sits 8 pixels back and is 2 pixels narrower.
            chamfered(vc, p, l[0] * h, l[1] * h, (l[2] - 2) * spread, REAR, tone, light);
        }
        // the backrest stacks on top of the squashed seat
        float seatTop = SEAT[SEAT.length - 1][1] * h;
        for (int[] l : BACKREST) {
            // Each backrest layer is 2 pixels tall scaled by back. The z centre is not scaled by
            // spread.
            chamfered(vc, p, seatTop + l[0] * back, seatTop + (l[0] + 2) * back, l[1] * spread, l[2], color, light);
        }
        pose.popPose();
    }

    private static final int[][] SEAT = {       // {y0, y1, radius}, in pixels
            {0, 2, 9},
            {2, 4, 10},
            {4, 6, 10},
            {6, 8, 9}
    };

    private static final int REAR = 8;

    private static final int[][] BACKREST = {   // {y0 above the seat, radius, z centre}, in pixels
            {0, 7, 9},
            {2, 7, 10},
            {4, 6, 11},
            {6, 6, 12},
            {8, 5, 13},
            {10, 4, 13}
    };

    // A rounded-off layer: two crossed slabs, plus a corner-filling square for larger radii.
    private static void chamfered(VertexConsumer vc, PoseStack.Pose p, float y0, float y1, float r,
                                   float dz, int color, int light) {
        // For r = 10 this draws 10×8 and 8×10 slabs plus a 9×9 square that fills the corners.
        slab(vc, p, r, r - 2f, y0, y1, dz, color, light);
        slab(vc, p, r - 2f, r, y0, y1, dz, color, light);
        if (r >= 6f) slab(vc, p, r - 1f, r - 1f, y0, y1, dz, color, light);
    }

    private static void slab(VertexConsumer vc, PoseStack.Pose p, float halfX, float halfZ,
                              float y0, float y1, float dz, int color, int light) {
        // Converts pixel measurements to block units.
        float px = 1f / 16f;
        box(vc, p, -halfX * px, y0 * px, (dz - halfZ) * px,
            halfX * px, y1 * px, (dz + halfZ) * px, color, light);
    }

    /** Widened so the bag, which reaches past its block, isn't culled too early. */
    @Override
    public AABB getRenderBoundingBox(BeanBagBlockEntity be) {
        // Reaches 0.7 blocks past each side and 0.5 blocks above the block.
        return new AABB(be.getBlockPos()).inflate(0.7, 0.0, 0.7)
                .expandTowards(0.0, 0.5, 0.0);
    }

    /** Axis-aligned box, every face as a quad. */
    private static void box(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float z0,
                             float x1, float y1, float z1, int color, int light) {
        quad(vc, p, color, light, 0, 1, 0, new float[]{x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0}, 0, 2);    // top  u=x, v=z
        quad(vc, p, color, light, 0, -1, 0, new float[]{x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1}, 0, 2);   // bottom
        quad(vc, p, color, light, 0, 0, -1, new float[]{x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0}, 0, 1);   // north (-z): u=x, v=y
        quad(vc, p, color, light, 0, 0, 1, new float[]{x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1}, 0, 1);    // south
        quad(vc, p, color, light, -1, 0, 0, new float[]{x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1}, 2, 1);   // west  u=z, v=y
        quad(vc, p, color, light, 1, 0, 0, new float[]{x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0}, 2, 1);    // east
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose p, int color, int light,
                              float nx, float ny, float nz, float[] v, int uAxis, int vAxis) {
        for (int i = 0; i < 4; i++) {
            float x = v[i * 3], y = v[i * 3 + 1], z = v[i * 3 + 2];
            // uAxis and vAxis index this array: 0 is x, 1 is y, 2 is z.
            float[] xyz = {x, y, z};
            // UVs come from block-space coordinates, so the texture tiles once per block. v is
            // flipped so it runs upward.
            vc.addVertex(p, x, y, z).setColor(color)
                    .setUv(xyz[uAxis], 1f - xyz[vAxis])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(p, nx, ny, nz);
        }
    }
}
