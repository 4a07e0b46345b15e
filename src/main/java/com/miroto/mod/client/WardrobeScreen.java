package com.miroto.mod.client;

import com.miroto.mod.clothing.ClothingSlot;
import com.miroto.mod.clothing.ClothingWear;
import com.miroto.mod.clothing.CustomizePacket;
import com.miroto.mod.clothing.Wardrobe;
import com.miroto.mod.clothing.WardrobeMenu;
import com.miroto.mod.clothing.ZipPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The wardrobe inventory with the recolour panel to its left, painted by hand rather than through
 * the inventory textures.
 */
public class WardrobeScreen extends AbstractContainerScreen<WardrobeMenu> {
    private Button toggle;
    private ColourPicker picker;
    // Which of the character's two colours the picker is editing: a commit sends the other one
    // along untouched.
    private boolean editSkin = true;
    // The colour just chosen, previewed at once; -1 once the server has confirmed it.
    private int pending = -1;
    private Button skinTab, underwearTab, resetBtn;

    public WardrobeScreen(WardrobeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void init() {
        super.init();
        this.toggle = addRenderableWidget(Button.builder(Component.empty(), b -> flip())
                .bounds(this.leftPos + 28, this.topPos - 22, 120, 20)
                .build());
        refreshToggle();

        // The picker column is 72 wide and sits 6 pixels left of the frame. The panel drawn in
        // renderBg extends 4 pixels past it on each side.
        int px = this.leftPos - ColourPicker.WIDTH - 6;
        // The picker starts on whichever colour is being edited. Live changes only set the preview
        // colour, and the second callback sends the colour to the server.
        this.picker = new ColourPicker(this.font, px, this.topPos + 28,
                editSkin ? mine().skin() : mine().underwear(), c -> pending = c, this::commit);
        addRenderableWidget(picker.hexBox);

        // Tabs choosing which colour the picker edits.
        int w = ColourPicker.WIDTH, half = w / 2;
        this.skinTab = addRenderableWidget(Button.builder(Component.literal("Skin"), b -> edit(true))
                .bounds(px, this.topPos + 6, half, 16).build());
        this.underwearTab = addRenderableWidget(Button.builder(Component.literal("Undies"), b -> edit(false))
                .bounds(px + half, this.topPos + 6, w - half, 16).build());
        // Reset previews the local skin tone at once and sends it, the same as a confirmed pick.
        this.resetBtn = addRenderableWidget(Button.builder(Component.literal("Reset skin"), b -> {
            int tone = ClothingTextures.localSkinTone();
            picker.show(tone);
            pending = tone;
            commit(tone);
        }).bounds(px, this.topPos + 28 + 72 + 4, ColourPicker.WIDTH, 16).build());
        refreshPicker();
    }

    /**
     * A pending colour belongs to the tab being left, so it is dropped rather than shown on the
     * other colour.
     */
    private void edit(boolean skin) {
        editSkin = skin;
        pending = -1;
        picker.show(skin ? mine().skin() : mine().underwear());
        refreshPicker();
    }

    /**
     * The tab for the colour being edited is disabled, which marks it as selected. Reset applies
     * only to skin, so it shows only on the skin tab.
     */
    private void refreshPicker() {
        boolean on = mine().custom();
        picker.hexBox.visible = on;
        skinTab.visible = underwearTab.visible = on;
        skinTab.active = !editSkin;
        underwearTab.active = editSkin;
        resetBtn.visible = on && editSkin;
    }

    /**
     * Every packet carries both colours, so the one not being edited is resent unchanged from the
     * current state.
     */
    private void commit(int rgb) {
        Wardrobe w = mine();
        PacketDistributor.sendToServer(new CustomizePacket(w.custom(),
                editSkin ? rgb : w.skin(), editSkin ? w.underwear() : rgb, new byte[0], new byte[0]));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The picker is offered clicks only while the custom look is on, because it is hidden
        // otherwise.
        if (mine().custom() && picker.mouseClicked(mx, my, button)) {
            return true;
        }
        // Right-clicking a jacket with a zip, with nothing on the cursor, works the zip.
        Slot s = this.hoveredSlot;
        // This compares the menu slot index with the ClothingSlot ordinal, so the wardrobe slots
        // must come first in the menu and in ClothingSlot order. The label lookups in render and
        // renderBg rely on the same layout.
        if (button == 1 && s != null && s.index == ClothingSlot.JACKET.ordinal()
                && ClothingWear.zips(s.getItem()) && menu.getCarried().isEmpty()) {
            PacketDistributor.sendToServer(new ZipPacket());
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (picker.mouseDragged(mx, my)) {
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (picker.mouseReleased()) {
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    /**
     * This never returns null: without a player or a cached wardrobe it falls back to
     * Wardrobe.NONE.
     */
    private Wardrobe mine() {
        Wardrobe w = minecraft == null || minecraft.player == null
                ? null : ClothingClient.wardrobe(minecraft.player.getId());
        return w == null ? Wardrobe.NONE : w;
    }

    private void flip() {
        Wardrobe w = mine();
        // Turning it on for the first time seeds the skin colour from the player's own skin, and
        // picks a random underwear colour.
        int skin = !w.custom() && !w.given() ? ClothingTextures.localSkinTone() : w.skin();
        // Underwear chosen earlier is kept, and otherwise a random Wardrobe.UNDERWEAR entry is
        // picked. Skin is seeded from the local skin only when the look is off and nothing was
        // given yet.
        int under = w.given() ? w.underwear() : Wardrobe.UNDERWEAR[(int) (Math.random() * Wardrobe.UNDERWEAR.length)];
        ClothingClient.sendCustomize(!w.custom(), skin, under);
    }

    private void refreshToggle() {
        toggle.setMessage(Component.literal(mine().custom() ? "Custom look: ON" : "Custom look: OFF"));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Labels and picker visibility follow server state, which arrives by echo, so they are
        // refreshed every tick.
        refreshToggle();
        refreshPicker();
        // The server's echo has caught up with what we sent, so the live preview yields back to it.
        if (pending == (editSkin ? mine().skin() : mine().underwear())) {
            pending = -1;
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
        Slot hovered = this.hoveredSlot;
        // An empty wardrobe slot shows its ClothingSlot label as a tooltip. Indices of
        // Wardrobe.SLOTS and above are not wardrobe slots.
        if (hovered != null && !hovered.hasItem() && hovered.index < Wardrobe.SLOTS) {
            g.renderTooltip(this.font,
                    Component.literal(ClothingSlot.values()[hovered.index].label), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos, y = this.topPos;
        // The frame: a flat face with a simple bevel.
        g.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFFC6C6C6);
        // Light top and left edges over dark bottom and right edges give the raised bevel.
        g.fill(x, y, x + this.imageWidth - 1, y + 2, 0xFFFFFFFF);
        g.fill(x, y, x + 2, y + this.imageHeight - 1, 0xFFFFFFFF);
        g.fill(x + 2, y + this.imageHeight - 2, x + this.imageWidth, y + this.imageHeight, 0xFF555555);
        g.fill(x + this.imageWidth - 2, y + 2, x + this.imageWidth, y + this.imageHeight, 0xFF555555);

        // The preview pane.
        g.fill(x + 30, y + 7, x + 148, y + 79, 0xFF000000);
        g.fill(x + 31, y + 8, x + 147, y + 78, 0xFF2B2B2B);

        // Slots: a sunken well per slot, and each empty wardrobe slot shows its first letter.
        for (Slot s : menu.slots) {
            // A slot's x/y is the item position, so the 18x18 well starts one pixel up and left.
            // Its dark top-left and light bottom-right edges make it look sunken.
            int sx = x + s.x - 1, sy = y + s.y - 1;
            g.fill(sx, sy, sx + 18, sy + 18, 0xFF8B8B8B);
            g.fill(sx, sy, sx + 17, sy + 1, 0xFF373737);
            g.fill(sx, sy, sx + 1, sy + 17, 0xFF373737);
            g.fill(sx + 1, sy + 17, sx + 18, sy + 18, 0xFFFFFFFF);
            g.fill(sx + 17, sy + 1, sx + 18, sy + 18, 0xFFFFFFFF);
            if (s.index < Wardrobe.SLOTS && !s.hasItem()) {
                String letter = ClothingSlot.values()[s.index].label.substring(0, 1);
                g.drawString(this.font, letter, sx + 6, sy + 5, 0xFF6E6E6E, false);
            }
        }

        // The recolour panel to the left of the inventory.
        if (mine().custom()) {
            // The panel is taller while editing skin so it holds the reset button: 124 with it,
            // since the button ends at 120, and 104 without.
            int px = leftPos - ColourPicker.WIDTH - 10, ph = 100 + (editSkin ? 24 : 4);
            g.fill(px, y, px + ColourPicker.WIDTH + 8, y + ph, 0xFFC6C6C6);
            g.renderOutline(px, y, ColourPicker.WIDTH + 8, ph, 0xFF555555);
            picker.render(g);
        }

        // The character, following the mouse; a pending colour is previewed on it until the
        // server confirms it.
        if (minecraft != null && minecraft.player != null) {
            Wardrobe w = mine();
            // The pending colour is swapped into a copy of the wardrobe for this one draw.
            if (pending >= 0) {
                ClothingClient.preview = new Wardrobe(w.custom(),
                        editSkin ? pending : w.skin(), editSkin ? w.underwear() : pending,
                        w.given(), w.slots());
            }
            // The finally clears the static preview even if drawing throws, so it never reaches
            // later renders of the player.
            try {
                // These bounds match the inner preview pane.
                InventoryScreen.renderEntityInInventoryFollowsMouse(g, x + 31, y + 8, x + 147, y + 78,
                        30, 0.0625F, mouseX, mouseY, minecraft.player);
            } finally {
                ClothingClient.preview = null;
            }
        }

        if (!mine().custom()) {
            // x + 89 is the pane's horizontal centre, halfway across 30..148.
            g.drawCenteredString(this.font, "Using your own skin", x + 89, y + 68, 0xFFAAAAAA);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // No title or inventory labels.
    }
}
