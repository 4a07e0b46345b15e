/*
 * Keeps a shared static list of splashes in world coordinates. spawn and spawnJuice append entries
 * stamped with the level's game time. onRender, at the after-translucent stage, draws each entry's
 * crown and foam ring relative to the camera and drops it once its life is over. spawn also snaps
 * the point to the top fluid surface and emits splash and bubble particles, and onRender emits
 * drips from the crown rim. An age fraction t from 0 to 1 drives every radius, height and alpha.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Fluid splash at an impact point: in-world crown/ring geometry rendered after
 * translucent blocks, plus vanilla splash particles above and bubbles below.
 */
@OnlyIn(Dist.CLIENT)
public final class SplashRenderer {

    /**
     * onRender divides elapsed time by this to get t, so each splash is removed 34 ticks after it
     * starts.
     */
    private static final int LIFE = 34; // ticks

    /**
     * Crown and ring are each cut into 28 equal angular slices of 2π/28; more slices give a
     * rounder outline but more quads.
     */
    private static final int SEGMENTS = 28;
    /**
     * Sampled from the block atlas and tinted by each splash's rgb, so one texture serves both
     * water and juice.
     */
    private static final ResourceLocation WATER =
            ResourceLocation.withDefaultNamespace("block/water_still");

    /**
     * start is the level's game time at creation; the render age is measured from it.
     */
    private record Splash(Vec3 at, float size, long start, int rgb) {}

    private static final List<Splash> SPLASHES = new ArrayList<>();

    /** A crown and ring of the given {@code size} at {@code at}, tinted {@code rgb}, without particles. */
    public static void spawnJuice(Level level, Vec3 at, float size, int rgb) {
        // Unlike spawn, the point is used as given, with no surface snapping.
        SPLASHES.add(new Splash(at, size, level.getGameTime(), rgb));
    }

    /**
     * Splash of the given {@code size} at {@code player}: climb to the topmost
     * fluid block, snap to its surface, add the crown, splash particles
     * (more and higher for bigger sizes) and bubbles below the surface.
     */
    public static void spawn(Level level, Vec3 player, float size) {
        BlockPos p = BlockPos.containing(player);
        // Climbs while the block above holds a source or any fluid amount, so a player deep in
        // water ends at the topmost fluid block of the column.
        while (level.getFluidState(p.above()).isSource()
                || level.getFluidState(p.above()).getAmount() > 0) {
            p = p.above();
        }
        // Only y is snapped: the block's y plus the fluid height there; x and z stay the player's.
        double top = p.getY() + level.getFluidState(p).getHeight(level, p);
        Vec3 at = new Vec3(player.x, top, player.z);
        SPLASHES.add(new Splash(at, size, level.getGameTime(),
                0xC8E4FF));

        RandomSource rng = level.random;
        // Count scales with size: size 1 gives 90 particles and size 0.5 gives 45. Each starts
        // within radius size of the centre, moves outward at 0.25 along its angle and upward at
        // 0.4 to 0.4 + 0.6·size.
        for (int i = 0; i < 90f * size; i++) {
            double a = rng.nextDouble() * (float) (Math.PI * 2);
            double r = rng.nextDouble() * size;
            double up = 0.4 + rng.nextDouble() * 0.6 * size;
            level.addParticle(ParticleTypes.SPLASH,
                    at.x + Math.cos(a) * r, at.y + 0.1, at.z + Math.sin(a) * r,
                    Math.cos(a) * 0.25, up, Math.sin(a) * 0.25);
        }
        // Bubbles start 0.3 below the surface, 30 per unit of size, with a Gaussian spread of
        // 0.5·size.
        for (int i = 0; i < 30f * size; i++) {
            level.addParticle(ParticleTypes.BUBBLE,
                    at.x + rng.nextGaussian() * size * 0.5, at.y - 0.3,
                    at.z + rng.nextGaussian() * size * 0.5, 0, 0.1, 0);
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Drawing after translucent blocks lets the splash blend over water already drawn; an
        // empty list skips all setup.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || SPLASHES.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Without a level, entries stamped with an old game time are dropped rather than kept.
            SPLASHES.clear();
            return;
        }
        // The partial tick lets t advance smoothly between game ticks.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long now = mc.level.getGameTime();
        TextureAtlasSprite water = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(WATER);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        RenderType type = RenderType.entityTranslucent(InventoryMenu.BLOCK_ATLAS);
        VertexConsumer vc = buffers.getBuffer(type);

        Iterator<Splash> it = SPLASHES.iterator();
        while (it.hasNext()) {
            Splash s = it.next();
            // Example: 17 ticks after start with partial 0.5, t = 17.5/34 ≈ 0.51.
            float t = (now - s.start() + partial) / LIFE;
            if (t >= 1f) {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                it.remove();
                continue;
            }
            pose.pushPose();
            pose.translate(s.at().x - cam.x, s.at().y - cam.y, s.at().z - cam.z);
            // Light is sampled one block above the block that contains the surface point.
            int light = LevelRenderer.getLightColor(
                    mc.level, BlockPos.containing(s.at()).above());
            drawCrown(pose.last(), vc, water, s.size(), t, light, s.rgb());
            drawRing(pose.last(), vc, water, s.size(), t, light, s.rgb());
            pose.popPose();

            // drips falling from the crown's rim
            if (t > 0.3f && mc.level.random.nextFloat() < 0.8f) {
                double a = mc.level.random.nextDouble() * (float) (Math.PI * 2);
                double r = crownRadius(s.size(), t);
                mc.level.addParticle(ParticleTypes.FALLING_WATER,
                        s.at().x + Math.cos(a) * r,
                        s.at().y + crownHeight(s.size(), t),
                        s.at().z + Math.sin(a) * r, 0, 0, 0);
            }
        }
        // Flushing this render type draws the queued quads during this stage.
        buffers.endBatch(type);
    }

    private static float crownRadius(float size, float t) {
        // For size 1 the radius is 0.45 at t = 0 and 1.75 at t = 1.
        return size * (0.45f + 1.3f * t);
    }

    private static float crownHeight(float size, float t) {
        // Rises on a quarter sine until t = 0.35, then drops by 1 − fall². For size 1 it peaks at
        // 2.4, is 1.8 at t = 0.675 and reaches 0 at t = 1.
        float rise = Math.min(1f, t / 0.35f);
        float fall = t < 0.35f ? 0f : (t - 0.35f) / 0.65f;
        return size * 2.4f * Mth.sin(rise * (float) Math.PI / 2f) * (1f - fall * fall);
    }

    /** The rising water crown: a ring of slanted quads that grows outward,
     *  rises and falls again, with a jagged top edge, fading out over
     *  {@link #LIFE}. */
    private static void drawCrown(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite w,
                                  float size, float t, int light, int rgb) {
        float r = crownRadius(size, t);
        float h = crownHeight(size, t);
        // Near t = 0 the height is almost 0, so no crown is drawn.
        if (h < 0.05f) return;
        float flare = 0.35f * size;
        // fades out over the lifetime
        int alpha = (int) (170 * (1f - t));
        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = i * (float) (Math.PI * 2) / SEGMENTS;
            float a1 = (i + 1) * (float) (Math.PI * 2) / SEGMENTS;
            // jag ranges from 0.5 to 1.0 and shifts with t, so rim height differs per slice and
            // over time.
            float jag = 0.75f + 0.25f * Mth.sin(i * 2.7f + t * 9f); // jagged top edge
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            // Top vertices sit flare further out than the base, so each quad slants outward.
            float rt = r + flare;
            quad(vc, p, w, alpha, light, rgb,
                    c0 * r, 0, s0 * r, c1 * r, 0, s1 * r,
                    c1 * rt, h * jag, s1 * rt, c0 * rt, h * jag, s0 * rt);
        }
    }

    /** The spreading foam ring on the surface: grows outward, thins out. */
    private static void drawRing(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite w,
                                 float size, float t, int light, int rgb) {
        // For size 1 the band spans 0.3–0.9 at t = 0 and 2.5–2.8 at t = 1.
        float inner = size * (0.3f + 2.2f * t);
        float outer = inner + size * 0.6f * (1f - t * 0.5f);
        int alpha = (int) (140 * (1f - t));
        // Lifted slightly above the snapped surface height.
        float y = 0.03f;
        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = i * (float) (Math.PI * 2) / SEGMENTS;
            float a1 = (i + 1) * (float) (Math.PI * 2) / SEGMENTS;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            quad(vc, p, w, alpha, light, rgb,
                    c0 * inner, y, s0 * inner, c1 * inner, y, s1 * inner,
                    c1 * outer, y, s1 * outer, c0 * outer, y, s0 * outer);
        }
    }

    /** Double-sided quad textured with the water sprite, normal pointing up. */
    private static void quad(VertexConsumer vc, PoseStack.Pose p, TextureAtlasSprite w,
                             int alpha, int light, int rgb, float... v) {
        // ARGB colour: alpha is at most 170, so it fits the top byte, and rgb is masked to 24
        // bits.
        int color = (alpha << 24) | (rgb & 0xFFFFFF);
        float[][] uv = {{w.getU0(), w.getV1()}, {w.getU1(), w.getV1()},
                {w.getU1(), w.getV0()}, {w.getU0(), w.getV0()}};
        // The second pass emits the vertices in reverse order, so the quad also faces the other
        // way and shows from both sides.
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < 4; k++) {
                int i = pass == 0 ? k : 3 - k;
                vc.addVertex(p, v[i * 3], v[i * 3 + 1], v[i * 3 + 2])
                        .setColor(color)
                        .setUv(uv[i][0], uv[i][1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(p, 0, 1, 0);
            }
        }
    }

    private SplashRenderer() {}
}
