/*
 * Shows a wheel of emotes around the screen centre and a two-column grid of mood icons on the
 * right, then sends the pick to the server as a PlayerActionPacket. Each render recomputes which
 * mood and which emote slot the mouse is over, and choose() reads those fields, so a pick uses the
 * last drawn frame. Emotes whose minWeight is above the player's cached weight show their required
 * level instead of a preview and can't be chosen. Previews temporarily pose the local player
 * facing the viewer and set the WeightAnimations preview fields, restoring both after each draw.
 */
package com.miroto.mod.client;

import com.mojang.math.Axis;
import com.miroto.mod.event.Emotes;
import com.miroto.mod.event.Expression;
import com.miroto.mod.network.PlayerActionPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A wheel of emotes, with a grid of mood buttons down the right side.
 * Releasing the emote key or clicking picks the hovered entry. Emotes that
 * need more weight than the player has are shown locked.
 */
@OnlyIn(Dist.CLIENT)
public class EmoteScreen extends Screen {

    /**
     * Distance in pixels from the screen centre to each emote tile's centre.
     */
    private static final int RADIUS = 86;
    /**
     * Dead zone: with the mouse within 26 px of the centre, no emote is hovered.
     */
    private static final int INNER = 26;

    /**
     * Emote slot under the mouse, or -1 for none; written by render and read by choose.
     */
    private int hovered = -1;

    /**
     * The constructor is private, so this is the only way to open the screen.
     */
    public static void open() {
        Minecraft.getInstance().setScreen(new EmoteScreen());
    }

    private EmoteScreen() {
        super(Component.literal("Emotes"));
    }

    private int count() {
        return Emotes.ALL.size();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        super.render(g, mouseX, mouseY, delta);

        // Moods render before the player check below.
        renderMoods(g, mouseX, mouseY);

        LocalPlayer player = minecraft.player;
        if (player == null) return;
        int cx = width / 2, cy = height / 2;

        double dx = mouseX - cx, dy = mouseY - cy;
        hovered = -1;
        // Squared distances are compared, which avoids a square root.
        if (dx * dx + dy * dy > INNER * INNER) {
            // atan2(x, -y) puts 0 at 12 o'clock and increases clockwise.
            double a = Math.atan2(dx, -dy);
            if (a < 0) a += (float) (Math.PI * 2);
            // Adding half a slot centres each slot on its tile's angle and the modulo folds the
            // last half-slot back into slot 0; with 8 emotes (45° slots) 350° gives
            // floor(372.5/45) = 8 % 8 = 0, and 100° gives floor(122.5/45) = 2.
            hovered = (int) Math.floor((a + Math.PI / count()) / ((float) (Math.PI * 2) / count())) % count();
        }

        // Adding the partial tick gives a fractional time, so previews move smoothly between
        // ticks.
        float time = player.tickCount + delta;
        int weight = ClientWeightCache.get(player.getId());

        for (int i = 0; i < count(); i++) {
            // sin for x and minus cos for y put slot 0 at the top and go clockwise, the same
            // layout the hover angle uses.
            double a = i * (float) (Math.PI * 2) / count();
            int x = cx + (int) (RADIUS * Math.sin(a));
            int y = cy - (int) (RADIUS * Math.cos(a));
            boolean locked = weight < Emotes.ALL.get(i).minWeight();
            boolean on = i == hovered && !locked;
            // Dark translucent tile with an outline, label under it.
            g.fill(x - 24, y - 30, x + 24, y + 22,
                    locked ? 0x90202020 : on ? 0xC04FC3F7 : 0x90101820);
            g.renderOutline(x - 24, y - 30, 48, 52,
                    locked ? 0xFF555555 : on ? 0xFFFFFFFF : 0xFF4FC3F7);
            if (locked) {
                g.drawCenteredString(font, "Lv " + Emotes.ALL.get(i).minWeight() + "+", x, y - 6, 0x888888);
            } else {
                // Locked tiles show the level text instead of this preview.
                renderEmote(g, player, i, time, x, y + 6, 15F);
            }
            g.drawCenteredString(font, Emotes.ALL.get(i).name(), x, y + 24,
                    locked ? 0x666666 : on ? 0xFFFFFF : 0xBBCCDD);
        }
        // A locked tile can't be picked, so drop the selection.
        if (hovered >= 0 && weight < Emotes.ALL.get(hovered).minWeight()) hovered = -1;

        // Backdrop for the larger preview of the hovered emote.
        g.fill(cx - 22, cy - 34, cx + 22, cy + 26, 0xA0000000);
        if (hovered >= 0) {
            renderEmote(g, player, hovered, time, cx, cy + 8, 22F);
            g.drawCenteredString(font, Emotes.ALL.get(hovered).name(), cx, cy - 46, 0xFFFFAA);
        } else {
            g.drawCenteredString(font, "Pick an emote", cx, cy - 4, 0xAAAAAA);
        }
    }

    /** Draws the player facing the viewer, doing that emote at the given point in its loop. */
    private void renderEmote(GuiGraphics g, LocalPlayer player, int index, float time, int x, int y, float scale) {
        var e = Emotes.ALL.get(index);
        // Emotes with zero or negative ticks loop their preview every 60 ticks; for example time
        // 130 gives age 130 % 60 = 10.
        int loop = e.ticks() > 0 ? e.ticks() : 60;

        // The current and previous rotations are saved so the live player can be put back exactly
        // after the draw.
        float bodyRot = player.yBodyRot, bodyRotO = player.yBodyRotO;
        float yRot = player.getYRot(), yRotO = player.yRotO;
        float xRot = player.getXRot(), xRotO = player.xRotO;
        float headRot = player.yHeadRot, headRotO = player.yHeadRotO;

        // Setting both the current and previous values to 180 makes interpolation give the same
        // facing at any partial tick.
        player.yBodyRotO = 180F; player.yBodyRot = 180F;
        player.setYRot(180F); player.yRotO = 180F;
        player.setXRot(0F); player.xRotO = 0F;
        player.yHeadRotO = 180F; player.yHeadRot = 180F;

        WeightAnimations.previewEmote = index;
        WeightAnimations.previewEmoteAge = time % loop;
        // The finally block restores the rotations and clears the preview index even if drawing
        // throws.
        try {
            Quaternionf pose = Axis.ZP.rotationDegrees(180F).mul(Axis.YP.rotationDegrees(-20F));
            InventoryScreen.renderEntityInInventory(g, x, y, scale,
                    new Vector3f(0, player.getBbHeight() / 2F, 0), pose, null, player);
        } finally {
            WeightAnimations.previewEmote = -1;
            player.yBodyRot = bodyRot; player.yBodyRotO = bodyRotO;
            player.setYRot(yRot); player.yRotO = yRotO;
            player.setXRot(xRot); player.xRotO = xRotO;
            player.yHeadRot = headRot; player.yHeadRotO = headRotO;
        }
    }

    // ---- mood shortcuts ----------------------------------------------

    private int moodHovered = -1;

    private int moodX(int i) { return width - 56 + (i % 2) * 24; }
    private int moodY(int i) {
        // rows is the number of mood pairs rounded up; 5 moods give 3 rows, so the grid starts 36
        // px above the centre and rows step by 24.
        int rows = (Expression.Mood.values().length + 1) / 2;
        return height / 2 - rows * 12 + (i / 2) * 24;
    }

    private void renderMoods(GuiGraphics g, int mouseX, int mouseY) {
        var moods = Expression.Mood.values();
        // Reset every frame so a stale hover can't be picked once the mouse leaves the grid.
        moodHovered = -1;
        for (int i = 0; i < moods.length; i++) {
            int x = moodX(i), y = moodY(i);
            // The 20 px hit box matches the filled tile, and the 16 px icon is inset 2 px inside
            // it.
            boolean over = mouseX >= x && mouseX < x + 20 && mouseY >= y && mouseY < y + 20;
            if (over) moodHovered = i;
            g.fill(x, y, x + 20, y + 20, over ? 0xAAFFFFFF : 0x66000000);
            g.blit(ResourceLocation.fromNamespaceAndPath("miroto",
                    "textures/mood/" + moods[i].id + ".png"), x + 2, y + 2, 0F, 0F, 16, 16, 16, 16);
        }
        String label = moodHovered >= 0 ? moods[moodHovered].id : "Moods";
        g.drawCenteredString(font, label, width - 32, moodY(0) - 12, moodHovered >= 0 ? 0xFFFFAA : 0xAAAAAA);
    }

    private void choose() {
        // Action ids: 100 + mood index, 10 + emote index.
        if (moodHovered >= 0) {
            PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.MOOD_BASE + moodHovered));
            onClose();
            return;
        }
        if (hovered >= 0) {
            PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.EMOTE_BASE + hovered));
        }
        // The screen closes even when nothing is hovered, so picking with the mouse in a dead zone
        // simply dismisses it.
        onClose();
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Releasing the emote key picks the hovered entry.
        if (WeightKeybinds.KEY_EMOTE.matches(keyCode, scanCode)) {
            choose();
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any mouse button picks, and the click is always consumed.
        choose();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
