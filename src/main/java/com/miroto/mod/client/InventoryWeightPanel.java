/*
 * Draws a weight panel into the free margin left of the survival inventory on each background
 * render. It reads the weight level and settled point from the client weight cache, calories and
 * exercise progress from the player's weight data, and muscle and curse state from the client body
 * record. From these it draws text and fill bars for fat, muscle, calories to the next level and
 * exercise to burn one. It also shows how much of each activity would close the remaining exercise
 * gap. Nothing is drawn when the screen is not the inventory, the recipe book is open, there is no
 * local player, or the margin is narrower than the panel.
 */
package com.miroto.mod.client;

import com.miroto.mod.MiroTo;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.event.Exercise;
import com.miroto.mod.event.Physique;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;

/**
 * The Weight panel in the margin left of the player inventory, in vanilla window style.
 * Hidden while the recipe book is open or when the margin has no room for it.
 */
@OnlyIn(Dist.CLIENT)
public final class InventoryWeightPanel {

    /**
     * Panel size in GUI pixels. The height matches the inventory window so both tops line up.
     */
    private static final int W = 124;
    private static final int H = 166;
    /**
     * Text colors without an alpha byte, as used by drawString.
     */
    private static final int TEXT = 0x404040;
    private static final int MUTED = 0x707070;

    private InventoryWeightPanel() {}

    @SubscribeEvent
    public static void onRender(ContainerScreenEvent.Render.Background event) {
        if (!(event.getContainerScreen() instanceof InventoryScreen inv)) return;
        // An open recipe book fills the left margin, so the panel is skipped.
        if (inv.getRecipeBookComponent().isVisible()) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        // The panel ends 2 pixels left of the inventory window. For example, with the window's
        // left edge at 100, x = -26 and the panel is hidden.
        int x = inv.getGuiLeft() - W - 2;
        int y = inv.getGuiTop();
        if (x < 2) return;          // no room in the margin

        // Without weight data, calories and exercise show as zero.
        WeightData data = WeightCapability.getWeightData(player).orElse(null);
        int level = ClientWeightCache.get(player.getId());
        int cal = data == null ? 0 : data.getCalories();
        float exercise = data == null ? 0f : data.getExerciseProgress();
        // The milestone is at least 1, so exercise / milestone never divides by zero.
        int milestone = Math.max(1, ClientWeightCache.exerciseRequired);

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;
        panel(g, x, y);
        int px = x + 7;
        int bw = W - 14;

        g.drawString(font, "Weight", px, y + 7, TEXT, false);
        ClientBody.Body body = ClientBody.get(player.getId());
        // The cap sets the scale of the fat bar and the level where calories stop counting.
        int cap = body.cursed() ? 40 : MiroTo.MAX_WEIGHT;                       // cursed players have a higher cap
        // The level line is drawn in a distinct color only when the cap is above the normal
        // maximum.
        g.drawString(font, "Level " + level + " / " + cap, px, y + 18, cap > MiroTo.MAX_WEIGHT ? 0xFF8A2BB0 : MUTED, false);

        int set = ClientWeightCache.getSetPoint(player.getId());
        // A negative settled point means none is known, and no label is drawn.
        if (set >= 0) {
            String ts = "settled " + set;
            // Right-aligned 7 pixels inside the panel edge. It turns muted once the level has
            // reached the settled point.
            g.drawString(font, ts, x + W - 7 - font.width(ts), y + 7,
                    set == level ? MUTED : 0x8A5A20, false);
        }

        // Fat gauge 0..cap.
        bar(g, px, y + 28, bw, (float) level / cap, 0xFFD9822B);

        // Muscle label + gauge 0..20.
        float mus = body.muscle();
        // Muscle is cut to a whole number for the label, while the bar uses the exact value.
        String mt = "Muscle " + (int) mus;
        g.drawString(font, mt, x + W - 7 - font.width(mt), y + 18, 0xFF9A3030, false);
        g.fill(px + 1, y + 34, px + bw - 1, y + 36, 0xFF6E5050);
        // A thin 2-pixel muscle bar drawn between the fat bar and the calories section. Its fill
        // is muscle over the physique maximum across 108 pixels.
        g.fill(px + 1, y + 34, px + 1 + Math.round((bw - 2) * mus / Physique.MAX_MUSCLE), y + 36, 0xFFC04040);

        // Calories to next level.
        g.drawString(font, "Calories", px, y + 39, TEXT, false);
        // At or above the cap, no threshold is looked up and the bar shows full.
        if (level >= cap) {
            g.drawString(font, "Max weight reached", px, y + 50, MUTED, false);
            bar(g, px, y + 60, bw, 1f, 0xFFE0B040);
        } else {
            // The threshold belongs to the current level. A reading of 300 / 600 cal fills half
            // the bar.
            int req = WeightData.getCalorieThreshold(level);
            g.drawString(font, cal + " / " + req + " cal", px, y + 50, MUTED, false);
            bar(g, px, y + 60, bw, (float) cal / req, 0xFFE0B040);
        }

        // Exercise progress toward burning the next level, with per-activity estimates.
        g.drawString(font, "Exercise", px, y + 71, TEXT, false);
        // At level 0 there is nothing to burn, so there is no milestone text or per-activity list.
        if (level <= 0) {
            g.drawString(font, "At your lightest!", px, y + 82, MUTED, false);
            bar(g, px, y + 92, bw, 0f, 0xFF4CB85A);
        } else {
            g.drawString(font, (int) exercise + " / " + milestone + " pts", px, y + 82, MUTED, false);
            bar(g, px, y + 92, bw, exercise / milestone, 0xFF4CB85A);
            // Clamped at zero so a milestone that is already passed gives 0 for every activity,
            // not a negative count.
            float need = Math.max(0f, milestone - exercise);
            g.drawString(font, "To burn 1 level:", px, y + 103, TEXT, false);
            int ay = y + 114;
            // Each count is the remaining points divided by that activity's rate, rounded up.
            g.drawString(font, "Sprint: " + ceil(need / Exercise.SPRINT_PER_BLOCK) + " blocks", px, ay, MUTED, false);
            g.drawString(font, "Swim: " + ceil(need / Exercise.SWIM_PER_BLOCK) + " blocks", px, ay + 10, MUTED, false);
            g.drawString(font, "Climb: " + ceil(need / Exercise.CLIMB_PER_BLOCK) + " blocks", px, ay + 20, MUTED, false);
            g.drawString(font, "Jump: " + ceil(need / Exercise.PER_JUMP) + " times", px, ay + 30, MUTED, false);
            // Seconds are split into minutes and seconds, so 130 seconds shows as "2m 10s".
            int sec = ceil(need / Exercise.TREADMILL_PER_SECOND);
            g.drawString(font, "Treadmill: " + (sec / 60) + "m " + (sec % 60) + "s", px, ay + 40, MUTED, false);
        }
    }

    private static int ceil(float v) {
        // Rounds up so a partial block, jump or second counts as a full one.
        return (int) Math.ceil(v);
    }

    /**
     * Vanilla window bevel: a black border, a grey fill, a white top-left highlight, then a dark
     * bottom-right shadow drawn last so it overlaps the highlight at the corners.
     */
    private static void panel(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + W, y + H, 0xFF000000);
        g.fill(x + 1, y + 1, x + W - 1, y + H - 1, 0xFFC6C6C6);
        g.fill(x + 1, y + 1, x + W - 2, y + 3, 0xFFFFFFFF);
        g.fill(x + 1, y + 1, x + 3, y + H - 2, 0xFFFFFFFF);
        g.fill(x + 3, y + H - 3, x + W - 1, y + H - 1, 0xFF555555);
        g.fill(x + W - 3, y + 3, x + W - 1, y + H - 1, 0xFF555555);
    }

    /**
     * Clamps the fraction to 0..1 first, so overfull or negative values still fit the frame. With
     * the panel's width of 110, the inner width is 108 and a fraction of 0.5 fills 54 pixels. A
     * fill that rounds to 0 is not drawn.
     */
    private static void bar(GuiGraphics g, int x, int y, int w, float frac, int color) {
        frac = Math.max(0f, Math.min(1f, frac));
        g.fill(x, y, x + w, y + 6, 0xFF373737);
        g.fill(x + 1, y + 1, x + w - 1, y + 5, 0xFF8B8B8B);
        int fw = Math.round((w - 2) * frac);
        if (fw > 0) g.fill(x + 1, y + 1, x + 1 + fw, y + 5, color);
    }
}
