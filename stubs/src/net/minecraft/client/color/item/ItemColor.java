// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

public interface ItemColor {
    int getColor(ItemStack stack, int tintIndex);
}
