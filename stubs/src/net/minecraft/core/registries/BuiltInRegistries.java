// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.core.registries;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * The registries as plain maps. REGISTRY holds every registry in the order the host fills them
 * (blocks before items and block entity types, mob effects before potions); the data-driven
 * registries the stand-in loads no data for are at the end and stay empty.
 */
public class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, null);
    /**
     * Only BLOCK and ITEM get a default id here. The host also makes FLUID default to empty,
     * ENTITY_TYPE to pig, VILLAGER_TYPE to plains and VILLAGER_PROFESSION to none, so get and
     * getKey give null where the host gives those entries.
     */
    public static final Registry<Fluid> FLUID = add(Registries.FLUID, null);
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT, null);
    public static final Registry<Block> BLOCK = add(Registries.BLOCK, "air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE, null);
    public static final Registry<Item> ITEM = add(Registries.ITEM, "air");
    public static final Registry<Potion> POTION = add(Registries.POTION, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU, null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(Registries.RECIPE_SERIALIZER, null);
    public static final Registry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE, null);
    public static final Registry<VillagerType> VILLAGER_TYPE = add(Registries.VILLAGER_TYPE, null);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = add(Registries.VILLAGER_PROFESSION, null);
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = add(Registries.POINT_OF_INTEREST_TYPE, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPES = add(Registries.TRIGGER_TYPE, null);

    static {
        // The host's BuiltInRegistries.REGISTRY holds no data-driven registries such as these
        // four; here they sit in it as empty MappedRegistry instances and can be found through
        // fromRegistryOfRegistries.
        add(Registries.DAMAGE_TYPE, null);
        add(Registries.ENCHANTMENT, null);
        add(Registries.STRUCTURE, null);
        add(Registries.TEMPLATE_POOL, null);
        net.neoforged.neoforge.registries.NeoForgeRegistries.init();
    }

    /** Creates a registry and adds it to REGISTRY; NeoForge's own registries come in the same way. */
    public static <T> Registry<T> add(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        MappedRegistry<T> registry = new MappedRegistry<>(key,
                defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath));
        REGISTRY.register(ResourceKey.create(REGISTRY.key(), key.location()), registry);
        return registry;
    }
}
