/*
 * Draws the belly storage screen with solid fills and text instead of a texture. Slot state, the
 * unlocked count and digestion progress all come from the menu. The background pass paints the
 * panel, the slot frames and the meter, and labels follow in panel-relative coordinates.
 */
package com.miroto.mod.client;

import com.miroto.mod.event.BellyStorage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The belly storage screen, drawn with plain fills: up to 9 belly slots, those
 * past the unlocked count marked as locked, and a digestion meter.
 */
public class BellyScreen extends AbstractContainerScreen<BellyStorage.Menu> {

    public BellyScreen(BellyStorage.Menu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // The parent draws the background, slots and items, so the tooltip is drawn last to sit on
        // top.
        super.render(g, mouseX, mouseY, delta);
        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float delta, int mouseX, int mouseY) {
        int x = this.leftPos, y = this.topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFFC6C6C6);
        g.fill(x, y, x + imageWidth - 1, y + 2, 0xFFFFFFFF);     // bevel
        g.fill(x, y, x + 2, y + imageHeight - 1, 0xFFFFFFFF);
        g.fill(x + 2, y + imageHeight - 2, x + imageWidth, y + imageHeight, 0xFF555555);
        g.fill(x + imageWidth - 2, y + 2, x + imageWidth, y + imageHeight, 0xFF555555);

        // the belly area behind the slots
        g.fill(x + 56, y + 11, x + 120, y + 75, 0xFFE8B4A8);

        int unlocked = menu.unlocked();
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot s = menu.slots.get(i);
            // Slot coordinates mark the item's corner relative to the panel, so the 18-pixel frame
            // starts one pixel up and left of it.
            int sx = x + s.x - 1, sy = y + s.y - 1;
            // Only indices below MAX_SLOTS can be locked; for example, with 4 unlocked, indices 4
            // to MAX_SLOTS - 1 are drawn locked.
            boolean locked = i < BellyStorage.MAX_SLOTS && i >= unlocked;
            g.fill(sx, sy, sx + 18, sy + 18, locked ? 0xFF6E5A56 : 0xFF8B8B8B);
            // The dark top and left edges against the light bottom and right edges make the slot
            // look sunken.
            g.fill(sx, sy, sx + 17, sy + 1, 0xFF373737);
            g.fill(sx, sy, sx + 1, sy + 17, 0xFF373737);
            g.fill(sx + 1, sy + 17, sx + 18, sy + 18, 0xFFFFFFFF);
            g.fill(sx + 17, sy + 1, sx + 18, sy + 18, 0xFFFFFFFF);
            if (locked) g.drawString(font, "x", sx + 6, sy + 5, 0xFF4A3A36, false);
        }

        // the digestion meter shows while any unlocked slot holds an item
        boolean any = false;
        for (int i = 0; i < unlocked; i++) any |= menu.slots.get(i).hasItem();
        if (any) {
            g.fill(x + 126, y + 17, x + 132, y + 69, 0xFF373737);
            // digest() scales a bar of up to 50 pixels that grows upward from y + 68; for example,
            // 0.5 gives h = 25, which fills from y + 43 to y + 68.
            int h = Math.round(50 * menu.digest());
            g.fill(x + 127, y + 68 - h, x + 131, y + 68, 0xFF9AD068);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 6, 0xFF404040, false);
        g.drawString(font, menu.unlocked() + "/9 slots", 8, 18, 0xFF6E6E6E, false);
        g.drawString(font, "Digests", 8, 30, 0xFF6E6E6E, false);
        g.drawString(font, "1 a minute", 8, 40, 0xFF6E6E6E, false);
        g.drawString(font, playerInventoryTitle, 8, inventoryLabelY, 0xFF404040, false);
    }
}
