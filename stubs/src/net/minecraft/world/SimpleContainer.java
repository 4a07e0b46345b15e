// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) { this.items = NonNullList.withSize(size, ItemStack.EMPTY); }

    public NonNullList<ItemStack> getItems() { return items; }

    public int getContainerSize() { return items.size(); }

    public boolean isEmpty() {
        for (ItemStack s : items) if (!s.isEmpty()) return false;
        return true;
    }

    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack out = ContainerHelper.removeItem(items, slot, amount);
        if (!out.isEmpty()) setChanged();
        return out;
    }

    public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /**
     * This is empty here, while Minecraft's SimpleContainer tells its added listeners of each
     * change; this stub keeps no listeners.
     */
    public void setChanged() { }

    public boolean stillValid(Player player) { return true; }

    public void clearContent() {
        items.clear();
        setChanged();
    }
}
