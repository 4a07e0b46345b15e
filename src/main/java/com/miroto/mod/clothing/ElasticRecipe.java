/*
 * Turns one non-elastic pair of jeans into an elastic pair when the grid holds exactly one slime
 * ball and one string. matches and assemble both scan the grid through jeans(), so they accept the
 * same grids.
 */
package com.miroto.mod.clothing;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Jeans + one slime ball + one string = elastic jeans. */
public class ElasticRecipe extends CustomRecipe {

    public ElasticRecipe(CraftingBookCategory cat) {
        super(cat);
    }

    /** The single non-elastic jeans in the grid, or EMPTY if the grid holds anything else. */
    private static ItemStack jeans(CraftingInput input) {
        ItemStack jeans = ItemStack.EMPTY;
        int slime = 0;
        int string = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            if (s.isEmpty()) continue;
            // A second pair of jeans or an already elastic pair matches no branch and falls to the
            // final else, which rejects the grid.
            if (ClothingWear.isJeans(s) && !ClothingWear.of(s).elastic() && jeans.isEmpty())
                jeans = s;
            else if (s.is(Items.SLIME_BALL)) slime++;
            else if (s.is(Items.STRING)) string++;
            else return ItemStack.EMPTY;
        }
        // A grid with slime and string but no jeans still returns EMPTY here, so matches is false.
        return slime == 1 && string == 1 ? jeans : ItemStack.EMPTY;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return !jeans(input).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider prov) {
        // The existing wear is kept, so a popped or split state carries over with elastic added.
        ItemStack out = jeans(input).copyWithCount(1);
        out.set(Clothing.WEAR.get(), ClothingWear.of(out).withElastic());
        return out;
    }

    @Override
    public boolean canCraftInDimensions(int w, int h) {
        // Three ingredients need at least three cells: a 1x3 grid passes, a 2x1 grid does not.
        return w * h >= 3;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return Clothing.ELASTIC_RECIPE.get();
    }
}
