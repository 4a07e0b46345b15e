/*
 * Resolves the levels of two enchantments on an item stack, each identified by a registry key in
 * the "miroto" namespace, and maps a Lift level to a gravity penalty. Both per-key getters
 * delegate to getEnchantLevel, which scans the stack's enchantments for the matching holder.
 */
package com.miroto.mod.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Keys and level lookups for the data-driven Stretchy and Lift enchantments.
 */
public final class WeightEnchantments {

    private WeightEnchantments() {}

    /**
     * Keys are built directly from ids, so the getters only find a level when an enchantment under
     * the same id exists in the registry and is on the stack; otherwise they return 0.
     */
    public static final ResourceKey<Enchantment> STRETCHY =
            ResourceKey.create(Registries.ENCHANTMENT,
                    ResourceLocation.fromNamespaceAndPath("miroto", "stretchy"));
    public static final ResourceKey<Enchantment> LIFT =
            ResourceKey.create(Registries.ENCHANTMENT,
                    ResourceLocation.fromNamespaceAndPath("miroto", "lift"));

    public static int getStretchyLevel(ItemStack stack) {
        return getEnchantLevel(stack, STRETCHY);
    }

    public static int getLiftLevel(ItemStack stack) {
        return getEnchantLevel(stack, LIFT);
    }

    /**
     * Gravity penalty by Lift level; levels other than 1 and 2 give none.
     */
    public static double liftGravityPenalty(int liftLevel) {
        // Level 2 maps to a smaller value than level 1 (0.012 vs 0.025); 0, 3 and any other level
        // fall to 0.0.
        return switch (liftLevel) {
            case 1 -> 0.025;
            case 2 -> 0.012;
            default -> 0.0;
        };
    }

    /**
     * Holder.is(key) matches by registry key, so no registry lookup is needed; an empty stack or
     * an absent key yields 0, which callers can read as "not enchanted".
     */
    public static int getEnchantLevel(ItemStack stack, ResourceKey<Enchantment> key) {
        if (stack.isEmpty()) {
            return 0;
        }
        ItemEnchantments enchantments = stack.getEnchantments();
        for (Holder<Enchantment> entry : enchantments.keySet()) {
            if (entry.is(key)) {
                return enchantments.getLevel(entry);
            }
        }
        return 0;
    }
}
