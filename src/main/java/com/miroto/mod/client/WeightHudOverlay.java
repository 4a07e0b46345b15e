package com.miroto.mod.client;

import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.item.WeightItems;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Shows the current weight number left of the hotbar, the meal multiplier cookie
 * right of the hotbar, and a fading calorie notification above the XP bar.
 */
@OnlyIn(Dist.CLIENT)
public class WeightHudOverlay implements LayeredDraw.Layer {

    /** Calorie delta to display (positive = gain, negative = lose). 0 = nothing shown. */
    public static volatile int  notifCalories = 0;
    /**
     * Wall-clock millis from System.currentTimeMillis() when notifCalories was set. The
     * notification lasts NOTIF_SHOW_MS from this moment.
     */
    public static volatile long notifShownAt  = 0L;

    private static final long NOTIF_SHOW_MS = 3_000L;
    /**
     * The last 800 ms of the 3 000 ms window fade out, so fading starts at 2 200 ms.
     */
    private static final long NOTIF_FADE_MS =   800L;

    @Override
    public void render(GuiGraphics gfx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // --- Weight (stored in a local cache keyed by player ID) ---
        int weight = ClientWeightCache.get(mc.player.getId());
        if (weight > 0) {
            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();

            String text = String.valueOf(weight);
            // The hotbar's half-width is 91, so the number's right edge ends 6 px left of it. For
            // example, sw=320 and text width 12 give x = 160-91-12-6 = 51.
            int x = sw / 2 - 91 - mc.font.width(text) - 6;
            int y = sh - 11 - mc.font.lineHeight / 2;
            gfx.drawString(mc.font, text, x + 1, y + 1, 0x80000000, false);
            gfx.drawString(mc.font, text, x, y, 0xFFFFFFFF, false);
        }

        // --- Cookie multiplier indicator (gain x2 / loss x0.5) ---
        float mult = WeightCapability.getWeightData(mc.player)
                .map(d -> d.getMealMultiplier()).orElse(1.0f);
        // A multiplier of exactly 1.0, or missing weight data (orElse), shows no cookie.
        if (mult != 1.0f) {
            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();
            boolean gain = mult > 1.0f;
            ItemStack icon = new ItemStack(gain ? WeightItems.GAIN_COOKIE.get() : WeightItems.LOSS_COOKIE.get());
            int x = sw / 2 + 91 + 6;   // mirror of weight slot, right side of hotbar
            int y = sh - 19;
            if (!mc.player.getOffhandItem().isEmpty()) x += 29; // shift past offhand slot
            gfx.renderItem(icon, x, y);
            gfx.drawString(mc.font, gain ? "x2" : "x½", x + 17, y + 5,
                    gain ? 0xFFAA00 : 0x44CC88, true);
        }

        // --- Calorie delta notification (above hotbar and XP bar) ---
        if (notifCalories == 0) return;
        long elapsed = System.currentTimeMillis() - notifShownAt;
        // Clearing the delta lets later frames return at the check above without reading the
        // clock.
        if (elapsed >= NOTIF_SHOW_MS) { notifCalories = 0; return; }

        // Calculate opacity: full until fade start, then fade linearly
        long fadeStart = NOTIF_SHOW_MS - NOTIF_FADE_MS;
        // At elapsed=2 600 this gives 1 - 400/800 = 0.5, so alphaInt is 127.
        float alpha = elapsed < fadeStart ? 1f : 1f - (float)(elapsed - fadeStart) / NOTIF_FADE_MS;
        int alphaInt = Math.max(0, Math.min(255, (int)(alpha * 255)));

        // Color: orange for positive, green for negative, gray for zero
        int cal = notifCalories;
        String text = cal > 0 ? "+" + cal + " cal" : cal + " cal";
        int baseColor = cal > 0 ? 0xFFAA00 : cal < 0 ? 0x44CC88 : 0x888888;
        // The base colours have no alpha byte, so the computed alpha fills bits 24-31.
        int color = (alphaInt << 24) | baseColor;

        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        int tx = sw / 2 - mc.font.width(text) / 2;
        int ty = sh - 43; // above the hotbar+XP area
        gfx.drawString(mc.font, text, tx, ty, color, true);
    }
}
