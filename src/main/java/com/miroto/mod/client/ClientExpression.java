/*
 * Mirrors per-entity blush, heat, red ears and a mood bubble from packets, with each Face created
 * on demand. Blush and heat grow with the packet value, strong blushes start the red-ear timer,
 * and mood packets pass through a priority rule. Each client tick decays every value, puffs steam
 * when heat is high, and drops a face once everything is back to zero. blushLevel and redEars
 * expose the state, and the Post render hook draws a billboarded bubble with the mood icon that
 * pops in and fades over MOOD_TICKS.
 */
package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.miroto.mod.WeightConfig;
import com.miroto.mod.event.Expression;
import com.miroto.mod.network.ExpressionPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Matrix4f;

/** Client mirror of each player's blush / heat-glow and mood bubble. */
public final class ClientExpression {

    private ClientExpression() {
    }

    /**
     * Mood stays set after the bubble ends; only moodAge decides whether a bubble shows.
     */
    private static final class Face {
        float blush;      // 0-1, decays each tick
        float heat;       // 0-1, decays each tick
        int ears;         // red-ear ticks left
        Expression.Mood mood;
        int moodAge = -1; // -1 = no bubble shown
    }

    private static final Map<Integer, Face> FACES = new HashMap<>();
    public static final int MOOD_TICKS = 60;

    public static void onPacket(ExpressionPacket p) {
        Face f = FACES.computeIfAbsent(p.entityId(), id -> new Face());
        if (p.kind() == ExpressionPacket.BLUSH) {
            // Each unit of value adds 0.35 blush and 0.3 heat, capped at 1; value 2 from zero
            // gives 0.7 blush and 0.6 heat.
            f.blush = Math.min(1, f.blush + 0.35f * p.value());
            f.heat = Math.min(1, f.heat + 0.3f * p.value());
            // Sets rather than adds, so a new strong blush restarts the ear timer at 80 ticks.
            if (p.value() >= 3) {
                f.ears = 80;
            }
        } else {
            // Out-of-range indices clamp to the first or last mood.
            show(p.entityId(), Expression.Mood.values()[Mth.clamp(p.value(), 0, Expression.Mood.values().length - 1)]);
        }
    }

    /** A higher-ranked mood is not replaced by a lower one during its first 45 ticks. */
    public static void show(int entityId, Expression.Mood mood) {
        Face f = FACES.computeIfAbsent(entityId, id -> new Face());
        // A higher ordinal ranks higher, so equal or higher moods, or any mood once the bubble is
        // 45 ticks old, restart the bubble.
        if (f.mood != null && f.moodAge >= 0 && f.moodAge < 45
                && f.mood.ordinal() > mood.ordinal()) {
            return;
        }
        f.mood = mood;
        f.moodAge = 0;
    }

    /** Current blush as a 0-4 bucket. */
    public static int blushLevel(int entityId) {
        Face f = FACES.get(entityId);
        // The 0.01 offset keeps values just over a quarter in the lower bucket: 0.251 gives
        // ceil(0.994) = 1, 0.5 gives 2, and blush up to 0.0025 gives 0.
        return f == null ? 0 : Mth.clamp((int) Math.ceil(f.blush * 4 - 0.01f), 0, 4);
    }

    public static boolean redEars(int entityId) {
        Face f = FACES.get(entityId);
        return f != null && f.ears > 0;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            FACES.clear();
            return;
        }
        if (mc.isPaused()) {
            return;
        }
        FACES.entrySet().removeIf(en -> {
            Face f = en.getValue();
            // A full blush fades in about 167 ticks; full heat takes 250.
            f.blush = Math.max(0, f.blush - 0.006f);
            f.heat = Math.max(0, f.heat - 0.004f);
            if (f.ears > 0) {
                f.ears--;
            }
            // The bubble ages up to MOOD_TICKS and then switches off with -1.
            if (f.moodAge >= 0 && ++f.moodAge >= MOOD_TICKS) {
                f.moodAge = -1;
            }
            if (f.heat > 0.85f) {
                Entity ent = mc.level.getEntity(en.getKey());
                // Above 0.85 heat, about one tick in four puffs a cloud over the head of a loaded
                // player.
                if (ent instanceof Player p && mc.level.random.nextInt(4) == 0) {
                    mc.level.addParticle(ParticleTypes.CLOUD,
                            p.getX() + (mc.level.random.nextFloat() - 0.5) * 0.4,
                            p.getEyeY() + 0.35,
                            p.getZ() + (mc.level.random.nextFloat() - 0.5) * 0.4,
                            0, 0.05, 0);
                }
            }
            // The entry is removed only when nothing visible or timed remains.
            return f.blush <= 0 && f.heat <= 0 && f.moodAge < 0 && f.ears <= 0;
        });
    }

    private static final ResourceLocation BUBBLE =
            ResourceLocation.fromNamespaceAndPath("miroto", "textures/mood/bubble.png");
    /**
     * Per-mood texture locations are built lazily from the mood's id and cached.
     */
    private static final Map<Expression.Mood, ResourceLocation> ICONS = new HashMap<>();

    /** Thought-bubble over the head: pop in, float, fade out. */
    @SubscribeEvent
    public static void onRender(RenderLivingEvent.Post<?, ?> e) {
        if (!WeightConfig.MOOD_BUBBLES.get() || e.getEntity().isInvisible()) {
            return;
        }
        LivingEntity p = e.getEntity();
        Face f = FACES.get(p.getId());
        if (f == null || f.mood == null || f.moodAge < 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Own bubble only when enabled and not in first person.
        if (p == mc.player && (!WeightConfig.OWN_MOOD_BUBBLE.get() || mc.options.getCameraType().isFirstPerson())) {
            return;
        }
        float age = f.moodAge + e.getPartialTick();
        // Scale rises to 1.15 over 4 ticks, then eases back to 1 by tick 7; age 2 gives 0.575, age
        // 5.5 gives 1.075.
        float pop = age < 4 ? age / 4 * 1.15f : age < 7 ? 1.15f - 0.15f * (age - 4) / 3 : 1f;
        // Fully opaque until the last 10 ticks; age 55 gives 0.5.
        float alpha = Mth.clamp((MOOD_TICKS - age) / 10f, 0f, 1f);
        float size = 0.32f * pop;

        PoseStack pose = e.getPoseStack();
        pose.pushPose();
        // Above the head and off to the side, higher when a name tag is shown.
        float above = p.getBbHeight() + 0.55f + (p.shouldShowName() ? 0.3f : 0f);
        if (!(p instanceof AbstractClientPlayer)) {
            // Non-player models get it a little lower.
            above -= 0.2f;
        }
        pose.translate(0.35f, above, 0);
        // Turning by the camera orientation makes the quads always face the viewer.
        pose.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        MultiBufferSource buffers = e.getMultiBufferSource();
        int light = e.getPackedLight();

        // White puff, then the emotion glyph on it.
        quad(buffers.getBuffer(RenderType.entityTranslucent(BUBBLE)), pose.last().pose(), size * 1.5f, 0f, -0.02f, alpha, light);
        ResourceLocation icon = ICONS.computeIfAbsent(f.mood,
                m -> ResourceLocation.fromNamespaceAndPath("miroto", "textures/mood/" + m.id + ".png"));
        // The glyph is smaller than the 1.5x puff, raised by 0.22 of its size and set 0.04 in
        // front of it so it draws on top.
        quad(buffers.getBuffer(RenderType.entityTranslucent(icon)), pose.last().pose(), size, size * 0.22f, 0.02f, alpha, light);
        pose.popPose();
    }

    /**
     * Square of half-width s centred on (0, dy) at depth dz, with v = 1 on the bottom edge so the
     * texture stands upright; alpha 0..1 becomes 0..255.
     */
    private static void quad(VertexConsumer vc, Matrix4f m, float s,
                             float dy, float dz, float alpha, int light) {
        int a = (int) (alpha * 255);
        vertex(vc, m, -s, -s + dy, dz, 0, 1, a, light);
        vertex(vc, m, s, -s + dy, dz, 1, 1, a, light);
        vertex(vc, m, s, s + dy, dz, 1, 0, a, light);
        vertex(vc, m, -s, s + dy, dz, 0, 0, a, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m,
                               float x, float y, float z, float u, float v, int a, int light) {
        // A white vertex colour keeps the texture's own colours, tinted only by alpha and light.
        vc.addVertex(m, x, y, z).setColor(255, 255, 255, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(0, 1, 0);
    }
}
