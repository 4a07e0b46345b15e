// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Lacks Minecraft's defense, toughness, enchantability and sound fields.
 */
public record ArmorMaterial(Supplier<Ingredient> repairIngredient, List<Layer> layers) {
    public record Layer(ResourceLocation outerTexture, ResourceLocation innerTexture, boolean dyeable) {
        public ResourceLocation texture(boolean inner) { return inner ? innerTexture : outerTexture; }
    }
}
