/*
 * Registers every item of the "miroto" namespace and one creative tab through NeoForge deferred
 * registers. Each field holds a lazy reference that resolves only after register has attached both
 * registers to the mod event bus. Items backed by blocks or entity types take those holders from
 * WeightBlocks. The tab lists whatever ITEMS holds when it is built, so a newly added field
 * appears there without further wiring.
 */
package com.miroto.mod.item;

import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.capability.WeightData;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class WeightItems {

    /**
     * Registry names passed to register become item ids under this namespace; changing one breaks
     * existing saved stacks of that item.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("miroto");

    // --- Gender pills ---

    public static final DeferredItem<GenderPillItem> TESTOSTERONE_PILL =
            ITEMS.register("testosterone_pill",
                    () -> new GenderPillItem(WeightData.Gender.MALE, new Item.Properties().stacksTo(16)));

    public static final DeferredItem<GenderPillItem> ESTROGEN_PILL =
            ITEMS.register("estrogen_pill",
                    () -> new GenderPillItem(WeightData.Gender.FEMALE, new Item.Properties().stacksTo(16)));

    // --- Diet pill ---

    public static final DeferredItem<DietPillItem> DIET_PILL =
            ITEMS.register("diet_pill",
                    () -> new DietPillItem(new Item.Properties().stacksTo(16)));

    // --- Block items ---

    public static final DeferredItem<BlockItem> TREADMILL =
            ITEMS.registerSimpleBlockItem(WeightBlocks.TREADMILL);

    public static final DeferredItem<BlockItem> SCALE =
            ITEMS.registerSimpleBlockItem(WeightBlocks.SCALE);

    public static final DeferredItem<BlockItem> MIRROR =
            ITEMS.registerSimpleBlockItem(WeightBlocks.MIRROR);

    public static final DeferredItem<BlockItem> WEIGHT_BENCH =
            ITEMS.registerSimpleBlockItem(WeightBlocks.WEIGHT_BENCH);

    public static final DeferredItem<BlockItem> VENDING_MACHINE =
            ITEMS.registerSimpleBlockItem(WeightBlocks.VENDING_MACHINE);

    public static final DeferredItem<BlockItem> BEAN_BAG =
            ITEMS.registerSimpleBlockItem(WeightBlocks.BEAN_BAG);

    // --- Weight cookies ---

    public static final DeferredItem<WeightCookieItem> GAIN_COOKIE =
            ITEMS.register("weight_gain_cookie",
                    () -> new WeightCookieItem(2.0f, new Item.Properties()));

    public static final DeferredItem<WeightCookieItem> LOSS_COOKIE =
            ITEMS.register("weight_loss_cookie",
                    () -> new WeightCookieItem(0.5f, new Item.Properties()));

    public static final DeferredItem<HammockItem> HAMMOCK =
            ITEMS.register("hammock",
                    () -> new HammockItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<BlockItem> BAKERS_OVEN =
            ITEMS.registerSimpleBlockItem(WeightBlocks.BAKERS_OVEN);

    /**
     * The block is read inside the supplier, so get() runs during item registration, after blocks
     * are already registered, rather than when the class loads.
     */
    public static final DeferredItem<BlockItem> TRIPLE_CAKE =
            ITEMS.register("triple_layer_cake",
                    () -> new BlockItem(WeightBlocks.TRIPLE_CAKE.get(), new Item.Properties().stacksTo(1)));

    /**
     * Plain food item with no custom class; its eating behaviour comes entirely from these food
     * properties.
     */
    public static final DeferredItem<Item> CREAM_PUFF =
            ITEMS.register("cream_puff",
                    () -> new Item(new Item.Properties()
                            .food(new FoodProperties.Builder()
                                    .nutrition(5).saturationModifier(0.4f).build())));

    public static final DeferredItem<Item> LADLE =
            ITEMS.register("ladle",
                    () -> new Item(new Item.Properties().stacksTo(1)));

    /**
     * The two hex values are the egg's base and spot colours; the entity type holder is resolved
     * lazily by DeferredSpawnEggItem.
     */
    public static final DeferredItem<DeferredSpawnEggItem> CHEF_ILLAGER_SPAWN_EGG =
            ITEMS.register("chef_illager_spawn_egg",
                    () -> new DeferredSpawnEggItem(WeightBlocks.CHEF_ILLAGER, 0x959B9B, 0xF5F5F0,
                            new Item.Properties()));

    public static final DeferredItem<WeightSwapTotemItem> WEIGHT_SWAP_TOTEM =
            ITEMS.register("weight_swap_totem",
                    () -> new WeightSwapTotemItem(new Item.Properties()));

    public static final DeferredItem<Item> ECTOPLASM =
            ITEMS.register("ectoplasm",
                    () -> new Item(new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> GLUTTONY_SPIRIT_SPAWN_EGG =
            ITEMS.register("gluttony_spirit_spawn_egg",
                    () -> new DeferredSpawnEggItem(WeightBlocks.GLUTTONY_SPIRIT, 0xDDEEFF, 0x9966CC,
                            new Item.Properties()));

    public static final DeferredItem<GoldenForkItem> GOLDEN_FORK =
            ITEMS.register("golden_fork",
                    () -> new GoldenForkItem(new Item.Properties()));

    // --- Creative Tab ---

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "miroto");

    /**
     * The icon supplier defers TREADMILL.get() until the tab is drawn, when the item registry is
     * populated.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("miroto", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.miroto"))
                    .icon(() -> new ItemStack(TREADMILL.get()))
                    .displayItems((params, out) -> {
                        // Adds every entry of ITEMS, so the tab never needs a separate list kept
                        // in step with the fields above.
                        ITEMS.getEntries().forEach(item -> out.accept(item.get()));
                    })
                    .build());

    /**
     * Must run during mod construction, while the mod event bus still accepts listeners; until
     * then, none of the holders above can resolve.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        TABS.register(modEventBus);
    }
}
