package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.miroto.mod.WeightConfig;
import com.miroto.mod.event.Physique;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * First-person body and hands.
 *
 * - Body: the player's own model is drawn again in first person with only
 *   the weight body layer, and with the head and arms hidden.
 * - Hands: the held hand and the bare arm are pushed out and widened by
 *   weight and muscle.
 */
public final class FirstPersonBody {

    private FirstPersonBody() {}

    /** Weight above which the arm spread stops growing. */
    public static final int MAX_VIEW_WEIGHT = 28;

    /**
     * True only during the extra first-person body render; hideForFirstPerson and skip do nothing
     * outside it.
     */
    public static boolean drawing;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || !WeightConfig.FIRST_PERSON_BODY.get()) return;
        // Only in plain first person, for a visible weighted body that is
        // not sleeping, flying with elytra or swimming.
        if (!mc.options.getCameraType().isFirstPerson()) return;
        if (e.getCamera().isDetached()) return;
        if (p.isSleeping() || p.isSpectator() || p.isInvisible()) return;
        if (!WeightBodyLayer.usesWeightBody(p)) return;
        if (p.isFallFlying() || p.isVisuallySwimming()) return;

        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 cam = e.getCamera().getPosition();
        // Place the body at the player's feet, pushed back along the body's facing.
        float bodyYaw = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
        // Yaw 0 faces +Z, so adding sin and subtracting cos moves 0.22 blocks behind the facing
        // direction. At yaw 0 that is z - 0.22.
        double back = 0.22;
        double rad = Math.toRadians(bodyYaw);
        // Positions are relative to the camera, matching the pose stack in this stage.
        double x = Mth.lerp(pt, p.xo, p.getX()) - cam.x + Math.sin(rad) * back;
        double y = Mth.lerp(pt, p.yo, p.getY()) - cam.y;
        double z = Mth.lerp(pt, p.zo, p.getZ()) - cam.z - Math.cos(rad) * back;

        var dispatcher = mc.getEntityRenderDispatcher();
        var renderer = dispatcher.getRenderer(p);
        // Only the weight body layer draws here; the full layer list is put back afterwards.
        List<?> layers = renderer instanceof PlayerRenderer pr ? layers(pr) : null;
        // A copy is taken before filtering, so the full layer list can be restored.
        List<?> saved = layers == null ? null : new ArrayList<>(layers);
        PoseStack pose = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        drawing = true;
        try {
            // Filtering happens inside try, so finally restores the layers even if rendering
            // throws.
            if (layers != null) layers.removeIf(l -> !(l instanceof WeightBodyLayer));
            pose.pushPose();
            pose.translate(x, y, z);
            renderer.render(p, bodyYaw, pt, pose, buffers,
                    dispatcher.getPackedLightCoords(p, pt));
            pose.popPose();
            buffers.endBatch();
        } finally {
            drawing = false;
            if (layers != null) {
                // Refilled in place, because the renderer keeps this same list object; the
                // original order is kept.
                layers.clear();
                @SuppressWarnings("unchecked")
                List<Object> view = (List<Object>) layers;
                view.addAll(saved);
            }
        }
    }

    /**
     * Cached after the first successful lookup. If the field is never found, it stays null and the
     * search repeats on each call.
     */
    private static Field layersField;

    private static List<?> layers(PlayerRenderer r) {
        try {
            if (layersField == null) {
                // Walk up the class chain to the class that declares "layers".
                for (Class<?> c = r.getClass(); c != null && layersField == null; c = c.getSuperclass()) {
                    try {
                        layersField = c.getDeclaredField("layers");
                    } catch (NoSuchFieldException ignored) {}
                }
                // With no such field, null is returned and the body is drawn with all its layers.
                if (layersField == null) return null;
                layersField.setAccessible(true);
            }
            return (List<?>) layersField.get(r);
        } catch (IllegalAccessException ex) {
            return null;
        }
    }

    /** How far the arms fan out: weight (capped at MAX_VIEW_WEIGHT) plus
     *  a share of muscle. */
    private static float spread(AbstractClientPlayer p) {
        // Example: weight 40 is capped at 28, giving 1.4; muscle 10 gives 0.5, of which 0.6
        // counts, so spread = 1.7.
        float w = Math.min(ClientWeightCache.get(p.getId()), MAX_VIEW_WEIGHT) / 20F;
        float m = ClientBody.get(p.getId()).muscle() / Physique.MAX_MUSCLE;
        return w + 0.6F * m;
    }

    @SubscribeEvent
    public static void onHand(RenderHandEvent e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !WeightConfig.FIRST_PERSON_BODY.get()) return;
        float s = spread(mc.player);
        // With no weight or muscle, the hands are left as they are.
        if (s <= 0) return;
        // Push each hand outward on its own side, depending on the main arm setting.
        HumanoidArm arm = e.getHand() == InteractionHand.MAIN_HAND
                ? mc.player.getMainArm() : mc.player.getMainArm().getOpposite();
        // Right arm moves +x, left arm -x, and both drop slightly. At spread 1.7 that is 0.204
        // sideways and 0.068 down.
        e.getPoseStack().translate((arm == HumanoidArm.RIGHT ? 1 : -1) * 0.12F * s, -0.04F * s, 0);
    }

    @SubscribeEvent
    public static void onArm(RenderArmEvent e) {
        if (!WeightConfig.FIRST_PERSON_BODY.get()) return;
        float s = spread(e.getPlayer());
        if (s <= 0) return;
        // At spread 1.7 the arm is 1.935 times as wide and deep, but only 1.17 times as long.
        float k = 1F + 0.55F * s;
        e.getPoseStack().scale(k, 1F + 0.1F * s, k);
    }

    // ---- body: parts hidden while drawing in first person ---------------

    private static ModelPart rightArm;
    private static ModelPart leftArm;
    private static ModelPart head;

    /** While the first-person body is drawn, remembers the arms and head
     *  and hides them along with the hat and sleeves. */
    public static void hideForFirstPerson(PlayerModel<?> model) {
        if (!drawing) return;
        // Kept so skip can match these exact parts by identity.
        rightArm = model.rightArm;
        leftArm = model.leftArm;
        head = model.head;
        model.head.visible = false;
        model.hat.visible = false;
        model.rightArm.visible = model.leftArm.visible = false;
        model.rightSleeve.visible = model.leftSleeve.visible = false;
    }

    public static boolean skip(ModelPart part) {
        // Matches by reference, and only while the first-person body is being drawn.
        return drawing && (part == rightArm || part == leftArm || part == head);
    }
}
