// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * No weight or capacity is tracked here, unlike the game's bundle contents.
 */
public record BundleContents(List<ItemStack> items) { }
