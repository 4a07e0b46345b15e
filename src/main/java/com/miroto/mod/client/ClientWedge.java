/*
 * Tracks which entities are wedged and, for the local player, the lock flag and escape meter that
 * WedgePacket delivers. onPacket updates this shared state. While the local player is locked,
 * onInput blanks movement and onTick sends a WigglePacket for each new left or right press that
 * alternates with the previous one. onHud draws the meter as a bar with key hints.
 */
package com.miroto.mod.client;

import com.miroto.mod.event.Squeeze;
import com.miroto.mod.network.WedgePacket;
import com.miroto.mod.network.WigglePacket;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client half of the wedge: movement input is zeroed while locked, alternating
 * left/right key presses send wiggles, and a text + progress bar overlay shows
 * the escape meter.
 */
public final class ClientWedge {
    private ClientWedge() {}

    private static final Set<Integer> WEDGED = new HashSet<>();
    private static boolean localLocked;
    private static float meter;
    private static int need = 1;
    private static int lastSide;
    private static boolean wasLeft, wasRight;

    static {
        // Gives WedgePacket read access to the local lock flag through a supplier, set when this
        // class initialises.
        WedgePacket.localLock = () -> localLocked;
    }

    public static boolean isWedged(int entityId) {
        return WEDGED.contains(entityId);
    }

    public static void onPacket(WedgePacket p) {
        Minecraft mc = Minecraft.getInstance();
        boolean local = mc.player != null && mc.player.getId() == p.entityId();
        // Any state other than LOCKED removes the entity from the wedged set.
        if (p.state() == WedgePacket.LOCKED) WEDGED.add(p.entityId());
        else WEDGED.remove(p.entityId());
        if (!local) return;
        // Every non-FREE state plays the squeeze effect.
        if (p.state() != WedgePacket.FREE) Squeeze.clientSqueeze(mc.player); // jam clank / escape gasp
        localLocked = p.state() == WedgePacket.LOCKED;
        meter = p.meter();
        // need is held at 1 or more so the HUD ratio meter / need never divides by zero.
        need = Math.max(1, p.need());
        // Clearing lastSide lets the first wiggle of the next lock use either key.
        if (!localLocked) lastSide = 0;
    }

    /** Freeze movement input while wedged. */
    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent e) {
        if (!localLocked) return;
        e.getInput().forwardImpulse = 0;
        e.getInput().leftImpulse = 0;
        e.getInput().jumping = false;
        e.getInput().up = e.getInput().down = e.getInput().left = e.getInput().right = false;
    }

    /** Rising-edge wiggle detection — each new press must be the side opposite the last one. */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // No player means no world is loaded, so stale wedge state is dropped.
        if (p == null) {
            WEDGED.clear();
            localLocked = false;
            return;
        }
        if (!localLocked) return;
        boolean left = mc.options.keyLeft.isDown();
        boolean right = mc.options.keyRight.isDown();
        // A side counts only on the tick its key goes down; left wins when both keys go down on
        // the same tick.
        int side = left && !wasLeft ? -1 : (right && !wasRight ? 1 : 0);
        wasLeft = left;
        wasRight = right;
        // Pressing the same side again sends nothing, so left, left, right yields two wiggles.
        if (side != 0 && side != lastSide) {
            lastSide = side;
            PacketDistributor.sendToServer(new WigglePacket(mc.options.keyShift.isDown()));
            JiggleState.kick(p.getId(), 0.3f, 0.2f, 0.05f); // wiggle visual
        }
    }

    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (!localLocked || mc.player == null || mc.options.hideGui) return;
        GuiGraphics g = e.getGuiGraphics();
        int w = 102, x = (g.guiWidth() - w) / 2, y = g.guiHeight() - 68;
        // Example: meter 3 with need 8 gives f 0.375 and a 38-pixel fill of the 102-pixel bar;
        // above 0.75 the fill turns green.
        float f = Math.min(1f, meter / need);
        g.fill(x - 1, y - 1, x + w + 1, y + 7, 0xFF000000);
        g.fill(x, y, x + w, y + 6, 0xFF3A2A2A);
        g.fill(x, y, x + Math.round(w * f), y + 6, f > 0.75f ? 0xFF7CFC6A : 0xFFE8B040);
        String keys = mc.options.keyLeft.getTranslatedKeyMessage().getString()
                + " / " + mc.options.keyRight.getTranslatedKeyMessage().getString();
        String text = "WIGGLE! " + keys + (mc.options.keyShift.isDown() ? "  (breathing in)" : "");
        g.drawCenteredString(mc.font, text, g.guiWidth() / 2, y - 11, 0xFFFFFF);
    }
}
