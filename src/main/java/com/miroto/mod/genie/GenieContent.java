/*
 * Declares the lamp blocks, their shared block entity type, their block items, the genie entity
 * type and a refilling cookie on deferred registers kept in WeightBlocks and WeightItems. The
 * suppliers run when those registers fire, so LAMP_BE can resolve both lamp blocks. init must be
 * called with the mod event bus so the genie type receives the attribute set from
 * Genie.createAttributes.
 */
package com.miroto.mod.genie;

import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.item.WeightItems;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

public final class GenieContent {

    private GenieContent() {}

    /**
     * Both lamps share these properties. They glow at light level 7 until SPENT is true, then give
     * no light.
     */
    public static final DeferredBlock<MagicLampBlock> LAMP =
            WeightBlocks.BLOCKS.register("magic_lamp",
                    () -> new MagicLampBlock(BlockBehaviour.Properties.of()
                            .strength(1F).sound(SoundType.METAL).noOcclusion()
                            .lightLevel(s -> s.getValue(MagicLampBlock.SPENT) ? 0 : 7)));

    /**
     * The extra true argument makes this lamp summon fitness genies and serialise through
     * MagicLampBlock.FIT_CODEC.
     */
    public static final DeferredBlock<MagicLampBlock> FIT_LAMP =
            WeightBlocks.BLOCKS.register("fitness_lamp",
                    () -> new MagicLampBlock(BlockBehaviour.Properties.of()
                            .strength(1F).sound(SoundType.METAL).noOcclusion()
                            .lightLevel(s -> s.getValue(MagicLampBlock.SPENT) ? 0 : 7), true));

    /**
     * One block entity type serves both lamp blocks, so either lamp's position holds a
     * MagicLampBlockEntity. Passing null to build means no data-fixer type.
     */
    public static final Supplier<BlockEntityType<MagicLampBlockEntity>> LAMP_BE =
            WeightBlocks.BLOCK_ENTITIES.register("magic_lamp", () -> BlockEntityType.Builder.of(
                    MagicLampBlockEntity::new, LAMP.get(), FIT_LAMP.get()).build(null));

    /**
     * Lamps do not stack, so each item places exactly one lamp.
     */
    public static final DeferredItem<BlockItem> LAMP_ITEM =
            WeightItems.ITEMS.register("magic_lamp", () -> new BlockItem(LAMP.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> FIT_LAMP_ITEM =
            WeightItems.ITEMS.register("fitness_lamp", () -> new BlockItem(FIT_LAMP.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredHolder<EntityType<?>, EntityType<Genie>> GENIE =
            WeightBlocks.ENTITIES.register("genie", () -> EntityType.Builder.of(
                            Genie::new, MobCategory.MISC)
                    .sized(1.2F, 2.4F).fireImmune().clientTrackingRange(10)
                    .build("genie"));

    /** Eating it never uses it up: the stack is handed back as it was before the bite. */
    public static final DeferredItem<Item> BOTTOMLESS_COOKIE =
            WeightItems.ITEMS.register("bottomless_cookie", () -> new Item(new Item.Properties()
                    .stacksTo(1).rarity(Rarity.RARE)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F)
                            .alwaysEdible().build())) {
                @Override
                public ItemStack finishUsingItem(ItemStack stack, Level level,
                                                 LivingEntity entity) {
                    // The copy must be taken before super runs, because super applies the food and
                    // may shrink the stack it is given.
                    ItemStack copy = stack.copy();
                    super.finishUsingItem(stack, level, entity);
                    return copy;
                }
            });

    public static void init(IEventBus modBus) {
        // The genie needs this attribute set, because a Mob builds its attribute map from the
        // registered supplier when it is created.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(GENIE.get(), Genie.createAttributes().build()));
    }
}
