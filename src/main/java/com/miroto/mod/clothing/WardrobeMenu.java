/*
 * Defines a container menu. It lays out one single-item slot per ClothingSlot, backed by the worn
 * container, and each slot accepts only a ClothingItem whose slot() matches. After those come the
 * 27 main-inventory slots and then the 9 hotbar slots. quickMoveStack sends worn items into the
 * player inventory and sends inventory garments to their own wardrobe slot; other items stay where
 * they are. Validity is delegated to the worn container.
 */
package com.miroto.mod.clothing;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The wardrobe: slots 0-4 hold what is worn, in ClothingSlot order (WardrobeScreen and ZipPacket
 * take the slot index for the ordinal), then the player's inventory. The wardrobe slots stand
 * left and right of the preview pane.
 */
public class WardrobeMenu extends AbstractContainerMenu {
    /**
     * The worn slots are added first, so this only lines up when Wardrobe.SLOTS equals the number
     * of ClothingSlot values.
     */
    private static final int INV_START = Wardrobe.SLOTS;
    /**
     * 36 = 27 main-inventory slots + 9 hotbar slots.
     */
    private static final int INV_END = INV_START + 36;

    private final Container worn;

    /** The client's menu; the server's contents arrive through the menu sync. */
    public WardrobeMenu(int id, Inventory inv) {
        // A blank container of the right size, so the slot layout matches the server's menu.
        this(id, inv, new SimpleContainer(Wardrobe.SLOTS));
    }

    public WardrobeMenu(int id, Inventory inv, Container worn) {
        super(Clothing.WARDROBE_MENU.get(), id);
        this.worn = worn;
        for (ClothingSlot cs : ClothingSlot.values()) {
            // The ordinal serves as both the container index and the menu slot index.
            int i = cs.ordinal();
            // Four down the left of the preview, the fifth at the top right.
            int x = i < 4 ? 8 : 152, y = 8 + 18 * (i < 4 ? i : 0);
            addSlot(new Slot(worn, i, x, y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // A garment made for another ClothingSlot, or any item that is not clothing,
                    // is rejected.
                    return stack.getItem() instanceof ClothingItem c && c.slot() == cs;
                }

                @Override
                public int getMaxStackSize() { return 1; }
            });
        }
        // Inventory indices 9–35 form the three main rows, drawn at y = 84, 102 and 120.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        // Hotbar indices 0–8, drawn on their own row at y = 142.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, 8 + col * 18, 142));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // The copy is returned when anything moved; returning EMPTY tells the caller to stop
        // repeating the shift-click.
        ItemStack before = stack.copy();
        if (index < INV_START) {
            // Worn garment → inventory.
            if (!moveItemStackTo(stack, INV_START, INV_END, true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof ClothingItem c) {
            // Garment → its own wardrobe slot.
            int target = c.slot().ordinal();
            // The range is that one slot; the move fails when the slot is already occupied, since
            // its stack limit is 1.
            if (!moveItemStackTo(stack, target, target + 1, false)) return ItemStack.EMPTY;
        } else {
            // Items that are not clothing stay in the inventory.
            return ItemStack.EMPTY;
        }
        // An emptied slot is cleared through setByPlayer; a partial move only marks the slot
        // changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return worn.stillValid(player);
    }
}
