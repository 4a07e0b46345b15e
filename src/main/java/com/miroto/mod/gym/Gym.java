/*
 * Declares the gym content as static fields, each handing a factory to a deferred register from
 * WeightBlocks, WeightItems or Bakery, so nothing is built until those registers fire. Field order
 * matters because later factories and keys read earlier fields: block items wrap the block
 * holders, the dance-pad block entity and both POIs call get() on blocks, and each profession
 * tests against a POI key built from its POI's id. calories(Item) ties the food holders to fixed
 * calorie counts.
 */
package com.miroto.mod.gym;

import com.google.common.collect.ImmutableSet;
import com.miroto.mod.bakery.Bakery;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.item.WeightItems;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * All of the gym content: blocks, items, foods with their calorie table,
 * workstation POIs and the villager professions that use them.
 */
public final class Gym {
    /**
     * Only static members exist; calling init() forces class initialization, which runs every
     * register call below in declaration order.
     */
    private Gym() {}

    /** Touches this class so its registrations run. */
    public static void init() {
    }

    // --- blocks ---------------------------------------------------------
    public static final DeferredBlock<FryerBlock> FRYER = WeightBlocks.BLOCKS.register("fryer",
            () -> new FryerBlock(BlockBehaviour.Properties.of()
                    .strength(2f).sound(SoundType.METAL).noOcclusion()
                    .lightLevel(s -> 4)));

    public static final DeferredBlock<YogaMatBlock> YOGA_MAT = WeightBlocks.BLOCKS.register("yoga_mat",
            () -> new YogaMatBlock(BlockBehaviour.Properties.of()
                    .strength(0.3f).sound(SoundType.WOOL).noOcclusion()));

    /**
     * Light level 6 applies to every state because the lambda ignores s; the fryer does the same
     * with 4.
     */
    public static final DeferredBlock<DancePadBlock> DANCE_PAD = WeightBlocks.BLOCKS.register("dance_pad",
            () -> new DancePadBlock(BlockBehaviour.Properties.of()
                    .strength(1f).sound(SoundType.METAL).noOcclusion()
                    .lightLevel(s -> 6)));

    /**
     * Every possible state of this block becomes the trainer's workstation POI further down, so
     * any state property added later also counts.
     */
    public static final DeferredBlock<ExerciseBikeBlock> EXERCISE_BIKE = WeightBlocks.BLOCKS.register("exercise_bike",
            () -> new ExerciseBikeBlock(BlockBehaviour.Properties.of()
                    .strength(2f).sound(SoundType.METAL).noOcclusion()));

    /**
     * Its factory calls DANCE_PAD.get(), so it can only run after blocks are registered;
     * build(null) passes no data-fixer type.
     */
    public static final Supplier<BlockEntityType<DancePadBlockEntity>> DANCE_PAD_BE =
            WeightBlocks.BLOCK_ENTITIES.register("dance_pad", () ->
                    BlockEntityType.Builder.of(DancePadBlockEntity::new, DANCE_PAD.get()).build(null));

    /**
     * A tiny 0.1 × 0.1 entity; noSummon keeps the summon command from creating it, and clients
     * track it within 8 chunks.
     */
    public static final Supplier<EntityType<BikeSeatEntity>> BIKE_SEAT = WeightBlocks.ENTITIES.register("bike_seat",
            () -> EntityType.Builder.<BikeSeatEntity>of(BikeSeatEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f).noSummon().clientTrackingRange(8).build("bike_seat"));

    // --- items ----------------------------------------------------------
    public static final DeferredItem<BlockItem> FRYER_ITEM = WeightItems.ITEMS.registerSimpleBlockItem(FRYER);
    public static final DeferredItem<BlockItem> YOGA_MAT_ITEM = WeightItems.ITEMS.registerSimpleBlockItem(YOGA_MAT);
    public static final DeferredItem<BlockItem> DANCE_PAD_ITEM = WeightItems.ITEMS.registerSimpleBlockItem(DANCE_PAD);
    public static final DeferredItem<BlockItem> EXERCISE_BIKE_ITEM = WeightItems.ITEMS.registerSimpleBlockItem(EXERCISE_BIKE);

    public static final DeferredItem<JumpRopeItem> JUMP_ROPE = WeightItems.ITEMS.register("jump_rope",
            () -> new JumpRopeItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<TowelItem> TOWEL = WeightItems.ITEMS.register("towel",
            () -> new TowelItem(new Item.Properties().stacksTo(1)));

    // Gym foods; their calorie counts live in calories(Item).
    public static final DeferredItem<Item> BURGER = food("burger", 8, 0.7f, false);
    /**
     * Arguments are name, nutrition, saturation modifier and drink flag; the flag picks the drink
     * animation in GymFood.
     */
    public static final DeferredItem<Item> FRIES = food("fries", 5, 0.4f, false);
    public static final DeferredItem<Item> NUGGETS = food("nuggets", 5, 0.5f, false);
    public static final DeferredItem<Item> MILKSHAKE = food("milkshake", 6, 0.5f, true);
    public static final DeferredItem<Item> PROTEIN_SHAKE = food("protein_shake", 3, 0.6f, true);

    /**
     * The builder derives saturation as nutrition × modifier × 2, so the burger (8, 0.7f) gives
     * 11.2; the lambda captures the arguments, so each item gets its own values when the register
     * fires.
     */
    private static DeferredItem<Item> food(String name, int nutrition, float sat, boolean drink) {
        return WeightItems.ITEMS.register(name, () -> new GymFood(new Item.Properties()
                .food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(sat).build()),
                drink));
    }

    /** Calories a gym food delivers, or -1 for any other item. */
    public static int calories(Item item) {
        // Matches by identity against each registered food; passing the fries item fails the
        // burger test and returns 420.
        if (item == BURGER.get()) return 650;
        if (item == FRIES.get()) return 420;
        if (item == NUGGETS.get()) return 380;
        if (item == MILKSHAKE.get()) return 520;
        if (item == PROTEIN_SHAKE.get()) return 160;
        // Any other item falls through to -1, so a caller must check for a negative result before
        // treating it as a count.
        return -1; // not a gym food
    }

    // --- POIs and professions -------------------------------------------
    // The fryer is the fry cook's workstation, the exercise bike the trainer's.
    public static final DeferredHolder<PoiType, PoiType> FRYER_POI =
            Bakery.POI_TYPES.register("fryer", () -> new PoiType(
                    ImmutableSet.copyOf(Gym.FRYER.get().getStateDefinition().getPossibleStates()),
                    1, 1));
    /**
     * Built from the holder's id, which exists at registration time, so the professions can
     * reference the key before the POI object is created.
     */
    public static final ResourceKey<PoiType> FRYER_POI_KEY = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE,
            FRYER_POI.getId());

    /**
     * In both POIs the 1, 1 are the ticket count and valid range: one villager claims each bike,
     * within one block.
     */
    public static final DeferredHolder<PoiType, PoiType> BIKE_POI =
            Bakery.POI_TYPES.register("exercise_bike", () -> new PoiType(
                    ImmutableSet.copyOf(Gym.EXERCISE_BIKE.get().getStateDefinition().getPossibleStates()),
                    1, 1));
    public static final ResourceKey<PoiType> BIKE_POI_KEY = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE,
            BIKE_POI.getId());

    /**
     * Both predicates test FRYER_POI_KEY, so a fry cook keeps and acquires only fryers; the empty
     * sets mean no requested items and no secondary POI blocks.
     */
    public static final DeferredHolder<VillagerProfession, VillagerProfession> FRY_COOK =
            Bakery.PROFESSIONS.register("fry_cook", () -> new VillagerProfession("fry_cook",
                    h -> h.is(FRYER_POI_KEY), h -> h.is(FRYER_POI_KEY),
                    ImmutableSet.of(), ImmutableSet.of(), SoundEvents.VILLAGER_WORK_BUTCHER));

    /**
     * Same shape as FRY_COOK but bound to the exercise-bike POI and the weaponsmith work sound.
     */
    public static final DeferredHolder<VillagerProfession, VillagerProfession> TRAINER =
            Bakery.PROFESSIONS.register("trainer", () -> new VillagerProfession("trainer",
                    h -> h.is(BIKE_POI_KEY), h -> h.is(BIKE_POI_KEY),
                    ImmutableSet.of(), ImmutableSet.of(), SoundEvents.VILLAGER_WORK_WEAPONSMITH));
}
