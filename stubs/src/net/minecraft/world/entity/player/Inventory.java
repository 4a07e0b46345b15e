// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public Component getDisplayName() { return Component.translatable("container.inventory"); }

    public static int getSelectionSize() { return 9; }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    public ItemStack getArmor(int slot) { return armor.get(slot); }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Moves as much of the stack in as fits; true when all of it went in (the stack is then empty). */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Only main-inventory slots are merged into, in order; Minecraft first tries the selected
        // hotbar slot and then the offhand.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(moved);
                stack.shrink(moved);
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) return false;
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(free, stack.copyWithCount(moved));
            stack.shrink(moved);
        }
        return true;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack)) player.drop(stack, false);
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments)
            for (ItemStack here : list)
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) return true;
        return false;
    }

    public int countItem(Item item) {
        int total = 0;
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack here = getItem(slot);
            if (here.is(item)) total += here.getCount();
        }
        return total;
    }

    private NonNullList<ItemStack> listFor(int slot) {
        if (slot < INVENTORY_SIZE) return items;
        if (slot < SLOT_OFFHAND) return armor;
        return offhand;
    }

    private int indexIn(int slot) {
        if (slot < INVENTORY_SIZE) return slot;
        if (slot < SLOT_OFFHAND) return slot - INVENTORY_SIZE;
        return slot - SLOT_OFFHAND;
    }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments)
            for (ItemStack here : list) if (!here.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return listFor(slot).get(indexIn(slot));
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack here = getItem(slot);
        if (here.isEmpty() || count <= 0) return ItemStack.EMPTY;
        return here.split(count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack here = getItem(slot);
        if (!here.isEmpty()) listFor(slot).set(indexIn(slot), ItemStack.EMPTY);
        return here;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) listFor(slot).set(indexIn(slot), stack);
    }

    /**
     * Does nothing here; Minecraft's inventory counts each change.
     */
    @Override
    public void setChanged() { }

    /**
     * The asking player is ignored; Minecraft also requires it to be within reach of this
     * inventory's owner.
     */
    @Override
    public boolean stillValid(Player player) { return !this.player.isRemoved(); }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
    }

    public ListTag save(ListTag list) {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack here = getItem(slot);
            if (here.isEmpty()) continue;
            CompoundTag tag = (CompoundTag) here.save(player.registryAccess());
            tag.putByte("Slot", (byte) (slot < INVENTORY_SIZE ? slot : slot < SLOT_OFFHAND ? 100 + slot - INVENTORY_SIZE : 150));
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), tag);
            if (slot < INVENTORY_SIZE) items.set(slot, stack);
            else if (slot >= 100 && slot < 104) armor.set(slot - 100, stack);
            else if (slot == 150) offhand.set(0, stack);
        }
    }
}
