/*
 * Keeps a bounded list of print quads that the client creates, ages and draws itself. Each client
 * tick removes expired prints and then walks the players. A heavy enough grounded player leaves an
 * alternating-foot print each time they move 0.55 blocks. Two seconds of still crouching triggers
 * a butt impact through the same path used by outside callers. Every new print goes through add,
 * which finds the soft surface height, refreshes a matching nearby print instead of duplicating
 * it, and drops the oldest entry at the cap; the render hook draws each print within 64 blocks as
 * a fading, lit, translucent quad placed relative to the camera.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Prints left in soft blocks: real quads in the level that persist for minutes
 * and fade with age, aging faster under rain.
 *
 * Three print kinds from two sources:
 *  - footprints — logged for each planted step while plus-weight;
 *  - butt / belly impacts — fed to {@link #impact}.
 *
 * Client-only and clock-based.
 */
public final class ClientPrints {
    private ClientPrints() {}

    public enum Kind {
        FOOT("foot"), BUTT("butt"), BODY("body");
        /**
         * Texture path is miroto:textures/print/<name>.png, so each kind needs an image named
         * foot, butt or body.
         */
        final ResourceLocation tex;

        Kind(String name) {
            tex = ResourceLocation.fromNamespaceAndPath("miroto", "textures/print/" + name + ".png");
        }
    }

    private static final class Print {
        final Kind kind;
        final double x, y, z;  // surface position
        final float yaw;       // plane orientation, degrees
        /**
         * Quad width and length in blocks: width spans the local X axis and length the local Z
         * axis after the yaw rotation.
         */
        final float w, l;
        /**
         * Reset to 0 when a new print of the same kind lands on this one; the print is removed
         * once age reaches LIFE.
         */
        float age;             // +1/tick, +3/tick under rain

        Print(Kind kind, double x, double y, double z, float yaw, float w, float l) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.w = w;
            this.l = l;
        }
    }

    public static final int PRINT_WEIGHT = 8;  // minimum weight that leaves prints
    public static final int LIFE = 6000;       // 5 minutes
    public static final int MAX = 500;         // FIFO ceiling

    /**
     * Entries are appended, so index 0 is the oldest created and is evicted first at MAX; a
     * refreshed print keeps its old slot.
     */
    private static final List<Print> PRINTS = new ArrayList<>();

    /** Blocks soft enough to take a print. */
    public static boolean soft(BlockState s) {
        return s.is(Blocks.SNOW)
            || s.is(Blocks.SNOW_BLOCK)
            || s.is(Blocks.POWDER_SNOW)
            || s.is(Blocks.SAND)
            || s.is(Blocks.RED_SAND)
            || s.is(Blocks.MUD)
            || s.is(Blocks.SOUL_SAND)
            || s.is(Blocks.SOUL_SOIL)
            || s.is(Blocks.FARMLAND)
            || s.is(Blocks.PODZOL)
            || s.is(Blocks.GRAVEL)
            || s.is(Blocks.CLAY);
    }

    /** Surface Y (top face) of the soft block holding the foot, or NaN. */
    private static double surface(Level level, Vec3 at) {
        // Probing 0.01 below the feet makes a player standing exactly on a block top at y 64.0
        // read the block at y 63, not the air around the feet.
        BlockPos pos = BlockPos.containing(at.x, at.y - 0.01, at.z);
        BlockState s = level.getBlockState(pos);
        if (!soft(s)) {
            pos = BlockPos.containing(at.x, at.y + 0.01, at.z); // snow layer in the foot's own block
            s = level.getBlockState(pos);
            // The fallback accepts only snow layers, which are thinner than a block and so sit in
            // the same block as the feet.
            if (!s.is(Blocks.SNOW)) return Double.NaN;
        }
        VoxelShape shape = s.getShape(level, pos);
        // Height is the block Y plus the shape's highest point, so a two-layer snow layer at y 64
        // gives 64.25; an empty shape counts as a full block.
        return pos.getY() + (shape.isEmpty() ? 1.0 : shape.max(Direction.Axis.Y));
    }

    private static void add(Level level, Kind kind, Vec3 at, float yaw, float w, float l) {
        double top = surface(level, at);
        if (Double.isNaN(top)) return;
        for (Print p : PRINTS) { // coalesce: refresh an existing same-kind print nearby
            // A match needs the same kind and must lie within 0.2 on X and Z and within 0.1 on Y,
            // so a footprint landing on a butt print still adds a new print.
            if (p.kind == kind && Math.abs(p.x - at.x) < 0.2 && Math.abs(p.z - at.z) < 0.2 && Math.abs(p.y - top) < 0.1) {
                p.age = 0;
                return;
            }
        }
        // Evicts one oldest entry before adding, so the list never grows past MAX.
        if (PRINTS.size() >= MAX) PRINTS.remove(0);
        PRINTS.add(new Print(kind, at.x, top, at.z, yaw, w, l));
    }

    /** Butt or belly impact: a print under a plus-size player. */
    public static void impact(Player p, boolean belly) {
        int weight = ClientWeightCache.get(p.getId());
        if (weight < PRINT_WEIGHT) return;
        float s = 0.6f + weight * 0.03f; // weight 8 → 0.84, 40 → 1.8
        // Belly prints follow head yaw and are elongated (0.924 by 1.596 at weight 8); butt prints
        // follow body yaw and are shorter than they are wide.
        if (belly) add(p.level(), Kind.BODY, p.position(), p.getYRot(), s * 1.1f, s * 1.9f);
        else add(p.level(), Kind.BUTT, p.position(), p.yBodyRot, s, s * 0.8f);
    }

    private static final Map<Integer, Vec3> lastStep = new HashMap<>();
    private static final Map<Integer, Integer> stepSide = new HashMap<>();

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world drops every print.
        if (mc.level == null) {
            PRINTS.clear();
            return;
        }
        // Returning here freezes aging, so prints do not expire while the game is paused.
        if (mc.isPaused()) return;
        // age & prune (rain accelerates aging)
        var it = PRINTS.iterator();
        while (it.hasNext()) {
            Print p = it.next();
            // Rain is sampled one block above the surface; under rain a print lasts 2000 ticks
            // instead of 6000.
            boolean rain = mc.level.isRainingAt(BlockPos.containing(p.x, p.y + 1, p.z));
            p.age += rain ? 3 : 1;
            if (p.age >= LIFE) it.remove();
        }
        for (Player p : mc.level.players()) {
            int weight = ClientWeightCache.get(p.getId());
            // Dropping lastStep here means the first qualifying tick after landing or dismounting
            // only records a position and prints nothing.
            if (weight < PRINT_WEIGHT || !p.onGround() || p.isPassenger() || p.isSpectator()) {
                lastStep.remove(p.getId());
                continue;
            }
            Vec3 at = p.position();
            Vec3 last = lastStep.get(p.getId());
            float size = 0.22f + weight * 0.012f; // 8 → 0.32
            // A print is due once the player is more than 0.55 blocks from the last recorded step;
            // comparing squared distances avoids a square root.
            if (last == null || last.distanceToSqr(at) > 0.55 * 0.55) {
                lastStep.put(p.getId(), at);
                if (last != null) {
                    // merge stores 1 on the first step and negates the stored side on each later
                    // step, giving 1, -1, 1 and so on.
                    int side = stepSide.merge(p.getId(), 1, (a, b) -> -a); // alternate feet
                    double yaw = Math.toRadians(p.yBodyRot), off = 0.12 + weight * 0.006;
                    // Shifts the print sideways, perpendicular to body facing; at weight 8 the
                    // shift is 0.168 blocks to either side.
                    Vec3 foot = at.add(Math.cos(yaw) * off * side, 0, Math.sin(yaw) * off * side);
                    add(p.level(), Kind.FOOT, foot, p.yBodyRot, size, size * 1.6f);
                }
            }
            // butt print after crouching still for 2s
            boolean still = p.getDeltaMovement().horizontalDistanceSqr() < 1.0e-4;
            // sat counts consecutive still, crouching ticks; any other tick yields 0, which clears
            // the counter.
            int sat = p.isCrouching() && still ? sitTicks.merge(p.getId(), 1, Integer::sum) : 0;
            if (sat == 0) sitTicks.remove(p.getId());
            // Fires once, at exactly 40 ticks; the counter keeps climbing past 40, so there is no
            // repeat until the player stands up or moves.
            if (sat == 40) impact(p, false);
        }
    }

    private static final Map<Integer, Integer> sitTicks = new HashMap<>();

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || PRINTS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        Vec3 cam = e.getCamera().getPosition();
        PoseStack pose = e.getPoseStack();
        var buffers = mc.renderBuffers().bufferSource();
        for (Print p : PRINTS) {
            if (cam.distanceToSqr(p.x, p.y, p.z) > 64 * 64) continue;
            // Alpha stays at 0.55 until the last 1200 ticks and then falls linearly: at age 5400
            // it is 0.275, which gives a = 70.
            float alpha = 0.55f * Math.min(1f, (LIFE - p.age) / 1200f); // fade over the last minute
            // Light is read 0.1 above the surface, so the top face of a full block samples the air
            // block above it rather than the solid block.
            int light = net.minecraft.client.renderer.LevelRenderer.getLightColor(
                    mc.level, BlockPos.containing(p.x, p.y + 0.1, p.z));
            pose.pushPose();
            // The 0.003 lift keeps the quad from z-fighting with the block face.
            pose.translate(p.x - cam.x, p.y - cam.y + 0.003, p.z - cam.z);
            pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(-p.yaw));
            var vc = buffers.getBuffer(
                    net.minecraft.client.renderer.RenderType.entityTranslucent(p.kind.tex));
            var m = pose.last().pose();
            float w = p.w / 2, l = p.l / 2;
            int a = (int) (alpha * 255);
            // Corners run (-w,-l), (-w,l), (w,l), (w,-l), with UVs mapping the texture once across
            // the quad.
            vertex(vc, m, -w, -l, 0, 0, a, light);
            vertex(vc, m, -w, l, 0, 1, a, light);
            vertex(vc, m, w, l, 1, 1, a, light);
            vertex(vc, m, w, -l, 1, 0, a, light);
            pose.popPose();
        }
        // Flushes the batched buffers so the quads are drawn during this stage.
        buffers.endBatch();
    }

    private static void vertex(
            com.mojang.blaze3d.vertex.VertexConsumer vc, org.joml.Matrix4f m,
            float x, float z, float u, float v, int a, int light) {
        // White vertex colour leaves only alpha to modulate the texture; the upward normal matches
        // a flat ground quad.
        vc.addVertex(m, x, 0.0f, z).setColor(255, 255, 255, a).setUv(u, v)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(0, 1, 0);
    }
}
