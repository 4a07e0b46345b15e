package com.miroto.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side weight effects on movement: heavier players keep more speed on
 * slippery blocks and climb more slowly.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientMotion {

    /** Weight from which climbing is slowed. */
    public static final int LADDER_WEIGHT = 12;

    private ClientMotion() {
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Nothing is changed while riding, flying, sliding or paused.
        if (p == null || mc.isPaused() || p.isPassenger() || p.getAbilities().flying || SlideController.sliding()) {
            return;
        }
        int weight = ClientWeightCache.get(p.getId());
        if (weight <= 0) {
            return;
        }

        // 1. Slippery ground: boost the horizontal velocity with weight.
        Vec3 v = p.getDeltaMovement();
        if (p.onGround()) {
            // Slippery when the block underfoot has a friction above 0.9.
            BlockPos below = p.getBlockPosBelowThatAffectsMyMovement();
            float friction = p.level().getBlockState(below).getFriction(p.level(), below, p);
            if (friction > 0.9F) {
                // This runs every tick on slippery ground, so the gain compounds. Weight 20 keeps
                // 1.0405 times the speed per tick, and weight 10 keeps 1.02025.
                double keep = 1.0 + 0.0405 * weight / 20.0;
                p.setDeltaMovement(v.x * keep, v.y, v.z * keep);
            }
        }

        // 2. Climbing: upward movement on climbables is slowed from LADDER_WEIGHT on.
        if (weight >= LADDER_WEIGHT && p.onClimbable() && v.y > 0) {
            // Weight 12 gives 1.0, unchanged. Weight 20 gives 0.6 of the climb speed.
            double slow = Math.max(0.0, 1.0 - 0.4 * (weight - LADDER_WEIGHT) / 8.0);
            p.setDeltaMovement(v.x, v.y * slow, v.z);
        }
    }
}
