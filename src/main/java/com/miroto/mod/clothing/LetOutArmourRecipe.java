package com.miroto.mod.clothing;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Lets a chestplate or leggings out, using two of its repair material.
 * A piece that has already been let out is not accepted again.
 */
public class LetOutArmourRecipe extends CustomRecipe {
    /**
     * The category only decides where the recipe is shown in the recipe book; matching is done
     * entirely in armour().
     */
    public LetOutArmourRecipe(CraftingBookCategory category) {
        super(category);
    }

    /** Has this piece been let out already. */
    public static boolean letOut(ItemStack stack) {
        return Boolean.TRUE.equals(stack.get(Clothing.LET_OUT.get()));
    }

    /** Which pieces can be let out: chest and leg armour. */
    public static boolean aroundBelly(ItemStack s) {
        return s.getItem() instanceof ArmorItem a
                && (a.getEquipmentSlot() == EquipmentSlot.CHEST || a.getEquipmentSlot() == EquipmentSlot.LEGS);
    }

    /**
     * The armour piece to let out: exactly one such piece not yet let out and two
     * of its repair material; otherwise empty.
     */
    private static ItemStack armour(CraftingInput input) {
        ItemStack armour = ItemStack.EMPTY;
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            // A piece that was already let out is not a candidate. The second loop then sees it as
            // just another item, and it must pass the repair test or the recipe fails.
            if (!aroundBelly(s) || letOut(s)) continue;
            // Two candidate pieces make the grid ambiguous, so there is no match.
            if (!armour.isEmpty()) return ItemStack.EMPTY;
            armour = s;
        }
        if (armour.isEmpty()) return ItemStack.EMPTY;
        // The material comes from the chosen piece's own armour material, so each armour type
        // needs its own repair item.
        Ingredient repair = ((ArmorItem) armour.getItem()).getMaterial().value().repairIngredient().get();
        int material = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            // This is an identity check, so only the chosen stack itself is skipped, not an equal
            // copy of it.
            if (s.isEmpty() || s == armour) continue;
            // Any stray item fails the whole recipe.
            if (!repair.test(s)) return ItemStack.EMPTY;
            material++;
        }
        // It must be exactly two; one or three material items give no match.
        return material == 2 ? armour : ItemStack.EMPTY;
    }

    @Override public boolean matches(CraftingInput input, Level level) { return !armour(input).isEmpty(); }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // Exactly one piece comes out, keeping the input's other components. The grid stack itself
        // is left unchanged.
        ItemStack out = armour(input).copyWithCount(1);
        out.set(Clothing.LET_OUT.get(), true);
        return out;
    }

    /**
     * Three cells is the minimum, so the 2x2 inventory grid (4 cells) can hold it.
     */
    @Override public boolean canCraftInDimensions(int w, int h) { return w * h >= 3; } // armour plus two material
    @Override public RecipeSerializer<?> getSerializer() { return Clothing.LET_OUT_RECIPE.get(); }
}
