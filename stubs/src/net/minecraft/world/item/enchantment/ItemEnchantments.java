// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

/**
 * Has no tooltip-visibility flag and no level bounds check here; the game's version keeps
 * showInTooltip and rejects levels outside 0 to 255.
 */
public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    private final Map<Holder<Enchantment>, Integer> enchantments;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) { this.enchantments = enchantments; }

    public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getOrDefault(enchantment, 0); }

    public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }

    public int size() { return enchantments.size(); }

    public boolean isEmpty() { return enchantments.isEmpty(); }

    public ItemEnchantments withLevel(Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> copy = new LinkedHashMap<>(enchantments);
        if (level > 0) copy.put(enchantment, level);
        else copy.remove(enchantment);
        return new ItemEnchantments(copy);
    }

    public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.enchantments.equals(enchantments); }

    public int hashCode() { return enchantments.hashCode(); }
}
