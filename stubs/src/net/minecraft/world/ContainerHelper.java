// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ContainerHelper {
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || items.get(slot).isEmpty() || amount <= 0) return ItemStack.EMPTY;
        return items.get(slot).split(amount);
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.EMPTY;
        return items.set(slot, ItemStack.EMPTY);
    }

    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            CompoundTag entry = (CompoundTag) items.get(i).save(registries);
            // Slot is written as an int here; the game writes a byte and reads it back masked to
            // 0..255.
            entry.putInt("Slot", i);
            list.add(entry);
        }
        tag.put("Items", list);
        return tag;
    }

    public static void loadAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = tag.getList("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = (CompoundTag) list.get(i);
            int slot = entry.getInt("Slot");
            if (slot >= 0 && slot < items.size()) items.set(slot, ItemStack.parseOptional(registries, entry));
        }
    }
}
