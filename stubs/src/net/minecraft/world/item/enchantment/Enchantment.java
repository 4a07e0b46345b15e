// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/**
 * Holds only the description; the game's record also holds the definition, exclusive set and
 * effects.
 */
public record Enchantment(Component description) { }
