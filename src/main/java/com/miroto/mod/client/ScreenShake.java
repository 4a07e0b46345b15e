package com.miroto.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-local screen shake: a global jolt from {@link #shake} plus a radius-scaled jolt from
 * {@link #onSlam} when a nearby player slams. Decays over ~1 second and adds sinusoidal
 * pitch/yaw/roll offsets to the view camera. Also adds a small camera bob on heavy footsteps.
 */
@OnlyIn(Dist.CLIENT)
public final class ScreenShake {

    // ---- slam shockwave radius, from server-replicated weight ----
    /** Radius in blocks within which a slam at the given weight is felt. */
    public static float radius(int weight) {
        // t is 0 at weight 12 or less and 1 from weight 20. Weight 16 gives t = 0.5, so the radius
        // is 20 blocks.
        float t = Math.max(0, weight - 12) / 8f;
        return 8f + 24f * Math.min(1f, t); // 8 blocks up to weight 12, 32 from weight 20
    }

    private static final int DURATION_TICKS = 20; // ~1 second
    private static float strength;
    /**
     * -1 means no shake has started yet.
     */
    private static long startTick = -1;

    private ScreenShake() {}

    /** Global jolt. Only ever amplifies. */
    public static void shake(float s) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Only a stronger jolt replaces the remaining one, so a weak shake never cuts a strong one
        // short.
        if (s > currentStrength(mc.level.getGameTime(), 0f)) {
            strength = s;
            startTick = mc.level.getGameTime();
        }
    }

    /** Radius-scaled jolt from a nearby slammer (radius and strength from their weight). */
    public static void onSlam(Player slammer) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        int weight = ClientWeightCache.get(slammer.getId());
        float r = radius(weight);
        double dist = mc.player.distanceTo(slammer);
        if (dist > r) return; // outside the shockwave
        // Base strength is 1.5 up to weight 12 and 5 from weight 20.
        float base = 1.5f + 3.5f * Math.min(1f, Math.max(0, weight - 12) / 8f);
        // At the edge the shake keeps 25% of base. Weight 20 at 16 blocks (r = 32) gives 5 × 0.625
        // = 3.125.
        float s = base * (float) (1.0 - 0.75 * dist / r); // falls off with distance
        if (s > currentStrength(mc.level.getGameTime(), 0f)) {
            strength = s;
            startTick = mc.level.getGameTime();
        }
    }

    private static float currentStrength(long now, float partial) {
        if (startTick < 0) return 0f;
        // Adding the partial tick makes the fade smooth between ticks.
        float age = (now - startTick) + partial;
        if (age < 0 || age >= DURATION_TICKS) return 0f; // a start after now is from another level's clock
        float fade = 1f - age / DURATION_TICKS;
        // At age 10 the fade is 0.5, leaving 25% of the strength.
        return strength * fade * fade; // quadratic ease-out: strong snap, quick settle
    }

    /** Weight from which your own footfalls bob the camera. */
    public static final int STEP_BOB_WEIGHT = 16;

    private static float stepBob;      // decaying downward bob kick, degrees
    private static float stepBobPrev;
    private static double walked;
    private static Vec3 lastPos;

    /** Client tick: detect your own footfalls for the step bounce. */
    public static void tickFootsteps() {
        Minecraft mc = Minecraft.getInstance();
        // The previous value is saved before decay so onCamera can interpolate between ticks.
        stepBobPrev = stepBob;
        stepBob *= 0.55f; // quick decay: a smooth bounce, not a jolt
        if (mc.player == null) {
            // Clearing lastPos means a respawn or world change is not measured as a step.
            lastPos = null;
            return;
        }
        Vec3 pos = mc.player.position();
        Vec3 prev = lastPos;
        // lastPos is updated before the early returns, so the next step is always measured from
        // this tick.
        lastPos = pos;
        int weight = ClientWeightCache.get(mc.player.getId());
        if (prev == null || weight < STEP_BOB_WEIGHT || !mc.player.onGround() || mc.player.isPassenger()) return;

        double step = Math.sqrt(pos.subtract(prev).horizontalDistanceSqr());
        if (step > 2.0) return; // teleport / respawn / pull, not a footfall
        walked += step;
        // One bounce per ~1.6 blocks walked.
        if (walked < 1.6) return;
        // Subtracting keeps the leftover distance, so the bounce cadence stays even.
        walked -= 1.6;
        // Weight 20 gives 0.6 + 0.25 × 4 = 1.6°.
        stepBob = 0.6f + 0.25f * (weight - STEP_BOB_WEIGHT); // 0.6° at 16, +0.25° per level above
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float partial = (float) event.getPartialTick();
        float bob = stepBobPrev + (stepBob - stepBobPrev) * partial;
        // Skips the negligible tail of the decay.
        if (bob > 0.01f) event.setPitch(event.getPitch() + bob);

        float s = currentStrength(mc.level.getGameTime(), partial);
        if (s <= 0f) return;
        float t = (mc.level.getGameTime() + partial) * 1.7f;
        // Sum of incommensurate sines reads as irregular shake rather than one oscillation.
        event.setPitch(event.getPitch() + s * (float) Math.sin(t * 2.3f));
        event.setYaw(event.getYaw() + s * 0.7f * (float) Math.sin(t * 1.9f + 1.0f));
        event.setRoll(event.getRoll() + s * 0.8f * (float) Math.sin(t * 2.9f + 2.0f));
    }
}
