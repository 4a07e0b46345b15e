package com.miroto.mod.client;

import com.miroto.mod.event.Combat;
import com.miroto.mod.network.PlayerActionPacket;
import com.miroto.mod.network.SquashPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side combat flavour: the sideways dodge (double-tap a strafe key) and
 *  the squash animation for entities named in a squash packet. */
public final class ClientCombat {

    private ClientCombat() {}

    private static boolean wasLeft, wasRight;
    /**
     * Starting at -100 keeps the first press from counting as a double tap.
     */
    private static int lastLeft = -100, lastRight = -100, ready;

    /** Double-tapping a strafe key within 7 ticks dodges that way, with a 40-tick
     *  cooldown, and tells the server. Also counts down the squash timers. */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.isPaused() || mc.screen != null) return;

        // Squash timers count down only on ticks that pass the pause and screen check above.
        SQUASHED.replaceAll((id, t) -> t - 1);
        SQUASHED.values().removeIf(t -> t <= 0);

        boolean left = mc.options.keyLeft.isDown(), right = mc.options.keyRight.isDown();
        int sideways = 0, now = p.tickCount;
        // Only a fresh press counts. If both keys are double-tapped on the same tick, right wins.
        if (left && !wasLeft) { if (now - lastLeft <= 7) sideways = 1; lastLeft = now; }
        if (right && !wasRight) { if (now - lastRight <= 7) sideways = -1; lastRight = now; }
        wasLeft = left; wasRight = right;
        // Taps are still recorded during the cooldown, so a tap made then can pair with one after
        // it.
        if (sideways == 0 || now < ready) return;
        if (!p.onGround() || p.isPassenger() || ClientWedge.isWedged(p.getId())) return;
        // players above weight 5 cannot dodge
        if (ClientWeightCache.get(p.getId()) > Combat.DODGE_MAX) return;
        // The cooldown starts only once every check has passed.
        ready = now + Combat.DODGE_COOLDOWN;
        // push sideways relative to the facing, with a small hop
        double yaw = Math.toRadians(p.getYRot());
        // (cos, sin) is perpendicular to the facing. sideways = 1 comes from the left key.
        Vec3 side = new Vec3(Math.cos(yaw), 0, Math.sin(yaw)).scale(sideways * 0.85);
        p.setDeltaMovement(p.getDeltaMovement().add(side.x, 0.18, side.z));
        PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.DODGE));
    }

    /** entity id → ticks of visible squash remaining (decays out client-side). */
    private static final Map<Integer, Integer> SQUASHED = new HashMap<>();

    public static void onSquash(SquashPacket p) {
        // A new squash restarts the timer at 30 ticks.
        for (int id : p.ids()) SQUASHED.put(id, 30);
    }

    /**
     * Tracks pushes so that the Post handler pops only the entities that Pre scaled.
     */
    private static final java.util.Set<Integer> PUSHED = new java.util.HashSet<>();

    @SubscribeEvent
    public static void onRenderPre(RenderLivingEvent.Pre<?, ?> event) {
        Integer left = SQUASHED.get(event.getEntity().getId());
        if (left == null) return;
        // At 30 ticks left, u is 1, giving 1.4× width and 0.3× height. At 4 ticks left, u is 0.5.
        float u = Math.min(1, left / 8f); // flat for 22 ticks, then an 8-tick linear recovery
        event.getPoseStack().pushPose();
        event.getPoseStack().scale(1f + 0.4f * u, 1f - 0.7f * u, 1f + 0.4f * u);
        PUSHED.add(event.getEntity().getId());
    }

    @SubscribeEvent
    public static void onRenderPost(RenderLivingEvent.Post<?, ?> event) {
        if (PUSHED.remove(event.getEntity().getId())) event.getPoseStack().popPose();
    }
}
