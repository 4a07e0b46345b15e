// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the awkward potion is registered here.
 */
public class Potions {
    public static final Holder<Potion> AWKWARD = register("awkward", new Potion("awkward"));

    private static Holder<Potion> register(String id, Potion potion) {
        return Registry.registerForHolder(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(id), potion);
    }
}
