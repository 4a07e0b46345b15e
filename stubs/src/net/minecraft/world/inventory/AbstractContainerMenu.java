// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final List<ContainerData> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) { dataSlots.add(data); }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack carried) { this.carried = carried; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * Does nothing here; Minecraft returns the carried stack to the player or drops it when the
     * menu closes.
     */
    public void removed(Player player) { }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.getItem();
                if (there.isEmpty() || !ItemStack.isSameItemSameComponents(stack, there)) continue;
                int move = Math.min(slot.getMaxStackSize(there) - there.getCount(), stack.getCount());
                if (move <= 0) continue;
                there.grow(move);
                stack.shrink(move);
                slot.setChanged();
                moved = true;
            }
        }
        // Minecraft fills only the first empty slot that accepts the stack and then stops, while
        // this loop keeps splitting the rest into further empty slots.
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            slot.setByPlayer(stack.split(Math.min(slot.getMaxStackSize(stack), stack.getCount())));
            moved = true;
        }
        return moved;
    }
}
