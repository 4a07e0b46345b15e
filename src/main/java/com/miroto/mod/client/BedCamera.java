package com.miroto.mod.client;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Holds the camera in a fixed third-person view over the bed for a number of
 * ticks, then restores the player's previous camera type.
 */
@OnlyIn(Dist.CLIENT)
public final class BedCamera {

    private static CameraType saved;
    private static int ticksLeft;
    private static float yaw;

    private BedCamera() {}

    /** Starts (or restarts) the hold for the given ticks. The camera type in use
     *  before the first start is remembered for restoring. */
    public static void start(int ticks, float bedYaw) {
        Minecraft mc = Minecraft.getInstance();
        // The camera type is saved only when no hold is running. Otherwise a restart would save
        // the forced third-person view and later restore that.
        if (ticksLeft <= 0) saved = mc.options.getCameraType();
        ticksLeft = ticks;
        // The yaw is fixed here for the whole hold.
        yaw = bedYaw + 125f;
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // close the in-bed chat screen if it's open
        if (mc.screen instanceof InBedChatScreen) mc.setScreen(null);
    }

    public static boolean active() {
        return ticksLeft > 0;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        if (ticksLeft <= 0) return;
        Minecraft mc = Minecraft.getInstance();
        // Decrements before testing, so start(1) ends on the next tick. A missing player also ends
        // the hold and restores the camera.
        if (--ticksLeft == 0 || mc.player == null) {
            ticksLeft = 0;
            // restore whatever camera type the player had
            if (saved != null) mc.options.setCameraType(saved);
            // Cleared so the next start saves a fresh camera type.
            saved = null;
            return;
        }
        aim(mc.player);
    }

    // Re-aim every frame so the view stays fixed between ticks.
    @SubscribeEvent
    public static void onFrame(RenderFrameEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (ticksLeft > 0 && mc.player != null) aim(mc.player);
    }

    // Keep the in-bed chat screen from opening while the camera is held.
    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (ticksLeft > 0
                && event.getNewScreen() instanceof InBedChatScreen) {
            event.setCanceled(true);
        }
    }

    // Hide the sleep overlay while the camera is held.
    @SubscribeEvent
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (ticksLeft > 0
                && event.getName().equals(VanillaGuiLayers.SLEEP_OVERLAY)) {
            event.setCanceled(true);
        }
    }

    private static void aim(LocalPlayer player) {
        player.setYRot(yaw);
        // Setting the previous rotation equal to the new one stops partial-tick interpolation from
        // swinging the view.
        player.yRotO = yaw;
        player.setXRot(38f);                // looking down
        player.xRotO = 38f;
    }
}
