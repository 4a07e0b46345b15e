// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;

/**
 * Holds the Item itself, unlike Minecraft's ItemCost, which holds a Holder<Item> and a component
 * predicate.
 */
public record ItemCost(Item item, int count) { }
