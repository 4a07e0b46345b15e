// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class CraftingInput {
    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    /**
     * Keeps the grid as given; the game's factory trims empty outer rows and columns first.
     */
    public static CraftingInput of(int width, int height, List<ItemStack> items) { return new CraftingInput(width, height, List.copyOf(items)); }

    public int width() { return width; }

    public int height() { return height; }

    public int size() { return items.size(); }

    public ItemStack getItem(int index) { return items.get(index); }
}
