/*
 * Declares deferred registrations for the blocks, their block entity types and entities, each held
 * in a static holder that other classes resolve with get() after registration. Block suppliers fix
 * hardness, sound, occlusion, push behaviour and light; the vending machine emits light 7 only
 * while its LIT value is true. Each block entity type is tied to the single block it serves, and
 * entity types carry hitbox size and tracking range. register attaches the three registers to the
 * mod event bus and adds the listener that gives the two mob types their attributes.
 */
package com.miroto.mod.block;

import com.miroto.mod.bakery.BakersOvenBlock;
import com.miroto.mod.bakery.TripleCakeBlock;
import com.miroto.mod.entity.ChefIllager;
import com.miroto.mod.entity.FoodProjectile;
import com.miroto.mod.entity.GluttonySpirit;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's blocks, block entity types and entities under the miroto namespace.
 * Nothing here exists until register() attaches the registers to the mod bus.
 */
public class WeightBlocks {
    /**
     * Each registry name below becomes a miroto:<name> id, and renaming one changes the id
     * saved in worlds.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("miroto");
    /**
     * Block entity suppliers call get() on blocks, so they only work once the block registry has
     * been filled.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "miroto");

    // Treadmill — metal exercise block
    public static final DeferredBlock<TreadmillBlock> TREADMILL = BLOCKS.register("treadmill",
            () -> new TreadmillBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)));

    // Scale — weighing block
    public static final DeferredBlock<ScaleBlock> SCALE = BLOCKS.register("scale",
            () -> new ScaleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.5f, 6.0f)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));

    // Mirror — glass-sounding, destroyed when pushed
    public static final DeferredBlock<MirrorBlock> MIRROR = BLOCKS.register("mirror",
            () -> new MirrorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(0.8f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));

    // Weight Bench — gym bench
    public static final DeferredBlock<WeightBenchBlock> WEIGHT_BENCH = BLOCKS.register("weight_bench",
            () -> new WeightBenchBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * Valid only at the weight bench block; WeightBenchBlockEntity's constructor reads this
     * holder, so the type has to be registered before a bench entity is created. build(null)
     * passes no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeightBenchBlockEntity>> WEIGHT_BENCH_BE =
            BLOCK_ENTITIES.register("weight_bench", () -> BlockEntityType.Builder.of(
                    WeightBenchBlockEntity::new, WEIGHT_BENCH.get()).build(null));

    // Vending machine — 2-tall candy dispenser, glows when powered
    public static final DeferredBlock<VendingMachineBlock> VENDING_MACHINE = BLOCKS.register("vending_machine",
            () -> new VendingMachineBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)
                    .lightLevel(s -> s.getValue(VendingMachineBlock.LIT) ? 7 : 0)));

    // Bean bag chair
    public static final DeferredBlock<BeanBagBlock> BEAN_BAG = BLOCKS.register("bean_bag",
            () -> new BeanBagBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOL)
                    .strength(0.6f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()));

    /**
     * Same pattern for the bean bag: BEAN_BAG.get() runs inside the supplier, so the type is built
     * after the block exists and is valid only at that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BeanBagBlockEntity>> BEAN_BAG_BE =
            BLOCK_ENTITIES.register("bean_bag", () -> BlockEntityType.Builder.of(
                    BeanBagBlockEntity::new, BEAN_BAG.get()).build(null));

    // Hammock — drops no loot
    public static final DeferredBlock<HammockBlock> HAMMOCK = BLOCKS.register("hammock",
            () -> new HammockBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOL)
                    .strength(0.4f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .noLootTable()
                    .ignitedByLava()));

    /**
     * Valid only at the hammock block, which has noLootTable and so drops nothing when broken.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HammockBlockEntity>> HAMMOCK_BE =
            BLOCK_ENTITIES.register("hammock", () -> BlockEntityType.Builder.of(
                    HammockBlockEntity::new, HAMMOCK.get()).build(null));

    // Baker's Oven — always emits light level 10
    public static final DeferredBlock<BakersOvenBlock> BAKERS_OVEN = BLOCKS.register("bakers_oven",
            () -> new BakersOvenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .lightLevel(s -> 10)));

    // Triple layer cake
    public static final DeferredBlock<TripleCakeBlock> TRIPLE_CAKE = BLOCKS.register("triple_layer_cake",
            () -> new TripleCakeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .strength(0.5f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));

    // ── Entities ──────────────────────────────────────────────────────────────

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "miroto");

    /** Seat entity for the weight bench. */
    public static final DeferredHolder<EntityType<?>, EntityType<BenchSeatEntity>> BENCH_SEAT =
            ENTITIES.register("bench_seat", () -> EntityType.Builder
                    .of(BenchSeatEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .noSummon()
                    .clientTrackingRange(8)
                    .build("bench_seat"));

    /** Fire-immune hostile spirit. See {@link GluttonySpirit}. */
    public static final DeferredHolder<EntityType<?>, EntityType<GluttonySpirit>> GLUTTONY_SPIRIT =
            ENTITIES.register("gluttony_spirit", () -> EntityType.Builder
                    .of(GluttonySpirit::new, MobCategory.MONSTER)
                    .sized(0.9f, 1.9f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("gluttony_spirit"));

    /** Seat entity for hammocks. */
    public static final DeferredHolder<EntityType<?>, EntityType<HammockSeatEntity>> HAMMOCK_SEAT =
            ENTITIES.register("hammock_seat", () -> EntityType.Builder
                    .of(HammockSeatEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .noSummon()
                    .clientTrackingRange(8)
                    .build("hammock_seat"));

    /** Hostile chef illager. */
    public static final DeferredHolder<EntityType<?>, EntityType<ChefIllager>> CHEF_ILLAGER =
            ENTITIES.register("chef_illager", () -> EntityType.Builder
                    .of(ChefIllager::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(8)
                    .build("chef_illager"));

    /** Thrown food projectile. */
    public static final DeferredHolder<EntityType<?>, EntityType<FoodProjectile>> FOOD_PROJECTILE =
            ENTITIES.register("thrown_food", () -> EntityType.Builder
                    .of(FoodProjectile::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f)
                    .clientTrackingRange(6)
                    .updateInterval(10)
                    .build("thrown_food"));

    /** Seat entity for the bean bag. */
    public static final DeferredHolder<EntityType<?>, EntityType<BeanBagSeatEntity>> BEAN_BAG_SEAT =
            ENTITIES.register("bean_bag_seat", () -> EntityType.Builder
                    .of(BeanBagSeatEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .noSummon()
                    .clientTrackingRange(8)
                    .build("bean_bag_seat"));

    /**
     * Still part of BLOCK_ENTITIES even though it is declared after the entities; each register
     * call only queues a supplier, and SCALE.get() runs when that supplier does.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ScaleBlockEntity>> SCALE_BE =
            BLOCK_ENTITIES.register("scale", () -> BlockEntityType.Builder.of(
                    ScaleBlockEntity::new, SCALE.get()).build(null));

    /**
     * Valid only at the treadmill block, whose holder is read when this supplier runs rather than
     * when the class loads.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TreadmillBlockEntity>> TREADMILL_BE =
            BLOCK_ENTITIES.register("treadmill", () -> BlockEntityType.Builder.of(
                    TreadmillBlockEntity::new, TREADMILL.get()).build(null));

    /**
     * Expects the mod event bus; the registers add their entries when that bus posts the registry
     * events.
     */
    public static void register(IEventBus modEventBus) {
        // Blocks, block entity types and entities are attached in that order, while the game
        // decides when each registry is filled.
        BLOCKS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ENTITIES.register(modEventBus);

        // A living entity type needs an attribute entry, so the two mob types get theirs here.
        modEventBus.addListener((EntityAttributeCreationEvent event) -> {
            // get() works here because attribute creation fires after entity registration has
            // finished.
            event.put(WeightBlocks.GLUTTONY_SPIRIT.get(), GluttonySpirit.createAttributes().build());
            event.put(WeightBlocks.CHEF_ILLAGER.get(), ChefIllager.createAttributes().build());
        });
    }
}
