package com.miroto.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.miroto.mod.event.MobChubHandler;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Visual waddle for chubby non-player mobs: a whole-body side-to-side roll driven
 * by the walk animation, scaled by the mob's chub stage and walk speed. Idle mobs
 * stand still. Applied in the living render Pre event and popped in Post, so it
 * works with any mob model.
 */
@OnlyIn(Dist.CLIENT)
public final class ChubWaddle {

    private ChubWaddle() {}

    /**
     * Records which entities had a pose pushed in Pre, so that Post pops only those and the pose
     * stack stays balanced.
     */
    private static final Set<Integer> ROLLED = new HashSet<>();

    @SubscribeEvent
    public static void onPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity e = event.getEntity();
        // Players are excluded because this roll applies only to chubby non-player mobs.
        if (e instanceof Player || !MobChubHandler.canChub(e)) return;
        int stage = ClientWeightCache.getChub(e.getId());
        if (stage <= 0) return;
        float pt = event.getPartialTick();
        // Walk speed is capped at 1, so a fast mob rolls no further than a walking one.
        float speed = Math.min(1F, e.walkAnimation.speed(pt));
        if (speed < 0.05F) return; // idle mobs don't waddle
        // Up to +/-5 degrees at stage 3 and full walk speed, in step with the walk cycle.
        float degrees = Mth.sin(e.walkAnimation.position(pt) * 0.6662F) * 5F * stage / (float) MobChubHandler.MAX_STAGE * speed;
        // Yaw back, roll around z, yaw forward again, so the roll is sideways
        // relative to the mob's facing.
        float yaw = Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot);
        PoseStack p = event.getPoseStack();
        p.pushPose();
        // The order matters. Rotating by -yaw first puts the roll axis along the mob's facing, and
        // rotating by +yaw afterwards undoes the extra turn.
        p.mulPose(Axis.YP.rotationDegrees(-yaw));
        p.mulPose(Axis.ZP.rotationDegrees(degrees));
        p.mulPose(Axis.YP.rotationDegrees(yaw));
        ROLLED.add(e.getId());
    }

    @SubscribeEvent
    public static void onPost(RenderLivingEvent.Post<?, ?> event) {
        // remove() is true only when Pre pushed for this entity, so mobs that were skipped pop
        // nothing.
        if (ROLLED.remove(event.getEntity().getId())) {
            event.getPoseStack().popPose();
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide) {
            // Clears the cached stage once the entity leaves the client level.
            ClientWeightCache.setChub(event.getEntity().getId(), 0);
        }
    }
}
