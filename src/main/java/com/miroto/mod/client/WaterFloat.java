package com.miroto.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@OnlyIn(Dist.CLIENT)
public final class WaterFloat {
    /** At this Weight and above the player floats rather than sinks. */
    public static final int FLOAT_WEIGHT = 14;

    private WaterFloat() {
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Nothing is nudged while the game is paused or there is no player.
        if (p == null || mc.isPaused()) {
            return;
        }
        // Riding, climbing, flying and being out of water are left to vanilla movement.
        if (!p.isInWater() || p.isPassenger() || p.onClimbable() || p.getAbilities().flying) {
            return;
        }
        int weight = ClientWeightCache.get(p.getId());
        if (weight < FLOAT_WEIGHT) {
            return;
        }
        double depth = p.getFluidHeight(FluidTags.WATER);
        // Heavier means more lift, and sneaking lets you sink.
        float lift = 0.012F + 0.006F * (weight - FLOAT_WEIGHT);
        // Weight 14 gives 0.012 lift per tick and each point above adds 0.006, so Weight 20 gives
        // 0.048. Sneaking keeps 30%.
        if (mc.options.keyShift.isDown()) {
            lift *= 0.3F;
        }
        Vec3 v = p.getDeltaMovement();
        if (depth > 0.7) {
            // Submerged: rise, with the upward speed capped.
            p.setDeltaMovement(v.x, Math.min(v.y + lift, 0.18), v.z);
        } else if (depth > 0.05 && !mc.options.keyShift.isDown() && !mc.options.keyJump.isDown()) {
            // At the surface: damp vertical motion and settle around a fixed depth, with a gentle
            // idle bob.
            double bob = Math.sin(p.tickCount * 0.12) * 0.004;
            // This settles toward depth 0.35: at 0.7 it adds 0.0105 upward, and at 0.05 it takes
            // 0.009 away. Holding sneak or jump skips this branch.
            double settle = (depth - 0.35) * 0.03;
            p.setDeltaMovement(v.x, v.y * 0.6 + bob + settle + 0.004, v.z);
        }
        // depth <= 0.05 (just wading): leave movement alone.
    }
}
