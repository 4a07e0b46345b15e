// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class VillagerType {
    public static final VillagerType PLAINS = Registry.register(BuiltInRegistries.VILLAGER_TYPE,
            ResourceLocation.withDefaultNamespace("plains"), new VillagerType("plains"));

    private final String name;

    public VillagerType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
