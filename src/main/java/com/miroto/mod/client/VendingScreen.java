/*
 * Shows one row per entry in VendingMachineBlock.OFFERS: the item's icon and name, with a price
 * button on the right. Pressing a button sends the machine's position and the offer's list index
 * to the server. The order of OFFERS is therefore what decides which item is bought. All layout
 * comes from left() and top(), which centre a panel of height 40 + 22 per offer.
 */
package com.miroto.mod.client;

import com.miroto.mod.block.VendingMachineBlock;
import com.miroto.mod.network.VendPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/** The vending menu — one button per stocked item, paid in emeralds (or gold). */
@OnlyIn(Dist.CLIENT)
public class VendingScreen extends Screen {

    private static final int W = 220;
    private static final int ROW = 22;

    private final BlockPos machine;

    public static void open(BlockPos machine) {
        Minecraft.getInstance().setScreen(new VendingScreen(machine));
    }

    private VendingScreen(BlockPos machine) {
        super(Component.literal("Vending Machine"));
        this.machine = machine;
    }

    private int left() { return (width - W) / 2; }
    private int top() {
        // With 5 offers the panel is 40 + 110 = 150 pixels high, centred vertically.
        return (height - (40 + ROW * VendingMachineBlock.OFFERS.size())) / 2;
    }

    @Override
    protected void init() {
        for (int i = 0; i < VendingMachineBlock.OFFERS.size(); i++) {
            // The lambda needs an effectively final copy of the loop counter.
            int index = i;
            VendingMachineBlock.Offer o = VendingMachineBlock.OFFERS.get(i);
            String price = o.emeralds() + (o.emeralds() == 1 ? " emerald" : " emeralds");
            // Each button is 80 wide and sits 6 pixels inside the panel's right edge. Its row
            // starts 24 pixels below the panel top, so it lines up with the icon and name drawn in
            // render.
            addRenderableWidget(Button.builder(Component.literal(price), b ->
                            PacketDistributor.sendToServer(new VendPacket(machine, index)))
                    .bounds(left() + W - 80 - 6, top() + 24 + i * ROW, 80, 20)
                    .build());
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partialTick) {
        // The panel is filled after the default background, so it sits on top of it.
        super.renderBackground(g, mx, my, partialTick);
        int h = 40 + ROW * VendingMachineBlock.OFFERS.size();
        g.fill(left(), top(), left() + W, top() + h, 0xEE1B2433);
        g.renderOutline(left(), top(), W, h, 0xFF4FC3F7);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        super.render(g, mx, my, partialTick);
        g.drawCenteredString(font, "SNACKS", left() + W / 2, top() + 8, 0x4FC3F7);
        for (int i = 0; i < VendingMachineBlock.OFFERS.size(); i++) {
            ItemStack stack = VendingMachineBlock.OFFERS.get(i).stack();
            int y = top() + 24 + i * ROW;
            g.renderItem(stack, left() + 8, y + 2);
            g.renderItemDecorations(font, stack, left() + 8, y + 2);
            g.drawString(font, stack.getHoverName(), left() + 30, y + 6, 0xFFFFFF);
        }
        // This footer lies 26 + 22 per offer below the top. That leaves it 14 pixels clear of the
        // panel's bottom edge.
        g.drawCenteredString(font, "or 6 gold nuggets per emerald",
                left() + W / 2, top() + 26 + ROW * VendingMachineBlock.OFFERS.size(), 0x8899AA);
    }

    /**
     * The game keeps running while the menu is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
