package com.miroto.mod.client;

import com.miroto.mod.event.Physique;
import com.miroto.mod.network.BodySyncPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Client copy of the server's synced body state, the stamina HUD, and the local
 * heavy player's sprint run-up ramp and post-sprint momentum carry.
 */
public final class ClientBody {

    private ClientBody() {}

    /** @param exhausted stops sprinting and tints the HUD lungs */
    public record Body(float muscle, float bloat, boolean exhausted, boolean sore, boolean cursed) {}

    private static final Body NONE = new Body(0, 0, false, false, false);
    /**
     * Holds the last synced body per entity id. It is emptied whenever there is no local player.
     */
    private static final Map<Integer, Body> BODIES = new HashMap<>();

    /** Lets shared code read an entity's muscle from the synced client state. */
    static {
        // This runs when ClientBody is first loaded. Physique reads muscle through this hook.
        Physique.clientMuscle = p -> ClientBody.get(p.getId()).muscle();
    }

    public static Body get(int entityId) {
        // Ids that have never been synced read as zero muscle and bloat with every flag off.
        return BODIES.getOrDefault(entityId, NONE);
    }

    /** Muscle tier 0–4, one tier per 5 muscle. */
    public static int muscleTier(int entityId) {
        // The small epsilon absorbs float error just below a multiple of 5. For example, 15 still
        // gives tier 3 if the division yields 2.9999998. Negative muscle gives tier 0, and 20 or
        // more gives tier 4.
        return Mth.clamp((int) (get(entityId).muscle() / 5f + 0.0001f), 0, 4);
    }

    /** Bloat tier 0–4: 0 up to 0.02 bloat, otherwise one tier per quarter. */
    public static int bloatTier(int entityId) {
        float b = get(entityId).bloat();
        if (b <= 0.02f) return 0;
        // Bloat of 0.03 gives ceil(0.12) = 1, bloat of 0.26 gives 2, and 1.0 or more is clamped to
        // 4.
        return Mth.clamp((int) Math.ceil(b * 4f), 1, 4);
    }

    public static void onPacket(BodySyncPacket p) {
        // Flag bits: 1 is exhausted, 2 is sore, 4 is cursed.
        BODIES.put(p.entityId(), new Body(p.muscle(), p.bloat(),
                (p.flags() & BodySyncPacket.EXHAUSTED) != 0, (p.flags() & BodySyncPacket.SORE) != 0, (p.flags() & BodySyncPacket.CURSED) != 0));
        Minecraft mc = Minecraft.getInstance();
        // Stamina is taken only from packets about the local player.
        if (mc.player != null && mc.player.getId() == p.entityId()) stamina = p.stamina();
    }

    /** The local player's stamina as last synced by the server. */
    private static float stamina = 100f;

    /** Sprint speed factor in [0..1]: 1 for light players, otherwise the ramp progress. */
    public static float runRamp() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 1;
        int w = ClientWeightCache.get(mc.player.getId());
        // Weight 8 ramps over 20 ticks and weight 18 over 50. The ratio is capped at 1.
        return w < RAMP_WEIGHT ? 1 : Math.min(1, (float) ramp / rampTicks(w));
    }

    /** Weight from which the sprint run-up applies; heavier players take longer to reach full speed. */
    public static final int RAMP_WEIGHT = 8;
    /**
     * Three more ticks of run-up for each point of weight above RAMP_WEIGHT.
     */
    private static int rampTicks(int w) { return 20 + (w - RAMP_WEIGHT) * 3; }
    private static int ramp;   // ticks sprinted, +1/tick, halved on a sharp turn
    private static int skid;   // ticks of momentum carry left after a full sprint
    private static float lastYaw;
    private static Vec3 lastSpeed = Vec3.ZERO;

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null) { BODIES.clear(); return; }
        if (mc.isPaused()) return;

        // Exhausted players cannot sprint.
        if (get(p.getId()).exhausted() && p.isSprinting()) p.setSprinting(false);

        int w = ClientWeightCache.get(p.getId());
        boolean engaged = w >= RAMP_WEIGHT
                && !p.isPassenger() && !p.getAbilities().flying && !p.isInWater()
                && !p.isFallFlying();

        // lastYaw and lastSpeed are not updated while disengaged, so the first engaged tick
        // compares against older values.
        if (!engaged) { ramp = 0; return; }
        Vec3 v = p.getDeltaMovement();

        if (p.isSprinting() && p.onGround()) {
            // A turn of more than 40° in one tick halves the run-up before this tick's increment.
            if (Math.abs(Mth.wrapDegrees(p.getYRot() - lastYaw)) > 40) ramp /= 2;
            ramp = Math.min(rampTicks(w), ramp + 1);
            // target speed factor: 0.55 at the start of the run-up, 1.0 once fully ramped
            float s = 0.55f + 0.45f * runRamp();
            // Velocity is scaled every tick. s = 1 gives f = 1, while s = 0.55 gives 0.55 / 0.7543
            // ≈ 0.73.
            double f = s / (0.454 + s * 0.546);
            p.setDeltaMovement(v.x * f, v.y, v.z * f);
            skid = runRamp() >= 1 ? 8 : 0; // only a full-speed sprint carries momentum
        } else if (skid > 0 && p.onGround()) {
            // after a full sprint, don't drop below 70% of the last tick's speed
            skid--;
            // These are squared horizontal speeds.
            double h = v.horizontalDistanceSqr(), hp = lastSpeed.horizontalDistanceSqr();
            if (h < hp * 0.7) p.setDeltaMovement(lastSpeed.x * 0.7, v.y, lastSpeed.z * 0.7);
            ramp = 0;
        } else {
            // Outside a sprint the run-up drains 3 ticks per tick.
            ramp = Math.max(0, ramp - 3);
        }
        lastYaw = p.getYRot();
        // This is read after this tick's adjustments, so the next tick compares against the scaled
        // velocity.
        lastSpeed = p.getDeltaMovement();
    }

    /** The stamina HUD: a pair of lungs and a 40px gauge above the food bar, raised
     *  a row while the air bubbles show. Hidden when stamina is full and in creative. */
    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || stamina >= 99.5f
                || mc.player.isCreative()) return;
        var g = event.getGuiGraphics();
        // Hotbar centre + 91 is its right edge. Starting 50 px left of it, the lungs and gauge end
        // flush with that edge.
        int x = g.guiWidth() / 2 + 91 - 50;
        int y = g.guiHeight() - 59 - (mc.player.getAirSupply() < mc.player.getMaxAirSupply() ? 10 : 0);
        boolean winded = get(mc.player.getId()).exhausted();
        // two little lung silhouettes with a windpipe between them
        int lung = winded ? 0xFFB04040 : 0xFFE07A86;
        g.fill(x, y + 1, x + 3, y + 7, lung);
        g.fill(x + 4, y + 1, x + 7, y + 7, lung);
        g.fill(x + 3, y, x + 4, y + 4, 0xFFDDDDDD);
        // the gauge: dark background, filled in proportion to stamina
        g.fill(x + 10, y + 2, x + 50, y + 5, 0xFF373737);
        // Assumes stamina is on a 0–100 scale. For example, 50 fills 20 of the 40 px.
        int w = Math.round(40f * stamina / 100f);
        if (w > 0) g.fill(x + 10, y + 2, x + 10 + w, y + 5,
                winded ? 0xFFB04040 : 0xFF8FD0FF);
    }
}
