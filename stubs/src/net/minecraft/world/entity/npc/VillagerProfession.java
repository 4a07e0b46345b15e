// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.entity.npc;

import com.google.common.collect.ImmutableSet;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public record VillagerProfession(String name, Predicate<Holder<PoiType>> heldJobSite,
                                 Predicate<Holder<PoiType>> acquirableJobSite, ImmutableSet<Item> requestedItems,
                                 ImmutableSet<Block> secondaryPoi, SoundEvent workSound) {
    /**
     * No job site is acquirable here; Minecraft's none profession accepts any site tagged as an
     * acquirable job site.
     */
    public static final VillagerProfession NONE = Registry.register(BuiltInRegistries.VILLAGER_PROFESSION,
            ResourceLocation.withDefaultNamespace("none"),
            new VillagerProfession("none", h -> false, h -> false, ImmutableSet.of(), ImmutableSet.of(), null));

    @Override
    public String toString() { return name; }
}
