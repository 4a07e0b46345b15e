// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item.crafting;

/**
 * Provides no codec or stream codec here, unlike the game's serializer.
 */
public class SimpleCraftingRecipeSerializer<T extends CustomRecipe> implements RecipeSerializer<T> {
    private final Factory<T> constructor;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor) { this.constructor = constructor; }

    public T create(CraftingBookCategory category) { return constructor.create(category); }

    @FunctionalInterface
    public interface Factory<T extends CustomRecipe> {
        T create(CraftingBookCategory category);
    }
}
