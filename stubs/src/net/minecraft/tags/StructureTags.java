// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public class StructureTags {
    public static final TagKey<Structure> VILLAGE = create("village");

    private static TagKey<Structure> create(String name) {
        return TagKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace(name));
    }
}
