// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;

/**
 * Registers a small set of vanilla ids, each as a plain Item: none has the block, bucket, bundle,
 * elytra or other item class the game gives it, so their special use behaviour is absent.
 */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item APPLE = food("apple", 4, 0.3f, false, 64);
    public static final Item BAKED_POTATO = food("baked_potato", 5, 0.6f, false, 64);
    public static final Item BEEF = food("beef", 3, 0.3f, false, 64);
    public static final Item BEETROOT = food("beetroot", 1, 0.6f, false, 64);
    public static final Item BEETROOT_SOUP = food("beetroot_soup", 6, 0.6f, false, 1);
    public static final Item BLUE_WOOL = register("blue_wool", new Item(new Item.Properties().stacksTo(64)));
    public static final Item BREAD = food("bread", 5, 0.6f, false, 64);
    public static final Item BUNDLE = register("bundle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item CAKE = register("cake", new Item(new Item.Properties().stacksTo(1)));
    public static final Item CARROT = food("carrot", 3, 0.6f, false, 64);
    public static final Item CHICKEN = food("chicken", 2, 0.3f, false, 64);
    public static final Item CHORUS_FRUIT = food("chorus_fruit", 4, 0.3f, true, 64);
    public static final Item COD = food("cod", 2, 0.1f, false, 64);
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 0.8f, false, 64);
    public static final Item COOKED_CHICKEN = food("cooked_chicken", 6, 0.6f, false, 64);
    public static final Item COOKED_COD = food("cooked_cod", 5, 0.6f, false, 64);
    public static final Item COOKED_MUTTON = food("cooked_mutton", 6, 0.8f, false, 64);
    public static final Item COOKED_PORKCHOP = food("cooked_porkchop", 8, 0.8f, false, 64);
    public static final Item COOKED_RABBIT = food("cooked_rabbit", 5, 0.6f, false, 64);
    public static final Item COOKED_SALMON = food("cooked_salmon", 6, 0.8f, false, 64);
    public static final Item COOKIE = food("cookie", 2, 0.1f, false, 64);
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties().stacksTo(64)));
    public static final Item DRIED_KELP = food("dried_kelp", 1, 0.3f, false, 64);
    public static final Item EGG = register("egg", new Item(new Item.Properties().stacksTo(16)));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432).rarity(Rarity.UNCOMMON)));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties().stacksTo(64)));
    public static final Item ENCHANTED_GOLDEN_APPLE = food("enchanted_golden_apple", 4, 1.2f, true, 64);
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item(new Item.Properties().stacksTo(64)));
    public static final Item GLOW_BERRIES = food("glow_berries", 2, 0.1f, false, 64);
    public static final Item GOLDEN_APPLE = food("golden_apple", 4, 1.2f, true, 64);
    public static final Item GOLDEN_CARROT = food("golden_carrot", 6, 1.2f, false, 64);
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties().stacksTo(64)));
    public static final Item HONEY_BOTTLE = food("honey_bottle", 6, 0.1f, false, 16);
    public static final Item KELP = register("kelp", new Item(new Item.Properties().stacksTo(64)));
    public static final Item MELON_SLICE = food("melon_slice", 2, 0.3f, false, 64);
    public static final Item MILK_BUCKET = register("milk_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item MUSHROOM_STEW = food("mushroom_stew", 6, 0.6f, false, 1);
    public static final Item MUTTON = food("mutton", 2, 0.3f, false, 64);
    public static final Item POISONOUS_POTATO = food("poisonous_potato", 2, 0.3f, false, 64);
    public static final Item PORKCHOP = food("porkchop", 3, 0.3f, false, 64);
    public static final Item POTATO = food("potato", 1, 0.3f, false, 64);
    public static final Item PUFFERFISH = food("pufferfish", 1, 0.1f, false, 64);
    public static final Item PUMPKIN_PIE = food("pumpkin_pie", 8, 0.3f, false, 64);
    public static final Item RABBIT = food("rabbit", 3, 0.3f, false, 64);
    public static final Item RABBIT_STEW = food("rabbit_stew", 10, 0.6f, false, 1);
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties().stacksTo(64)));
    public static final Item ROTTEN_FLESH = food("rotten_flesh", 4, 0.1f, false, 64);
    public static final Item SALMON = food("salmon", 2, 0.1f, false, 64);
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties().stacksTo(64)));
    public static final Item SPIDER_EYE = food("spider_eye", 2, 0.8f, false, 64);
    public static final Item STONE_BUTTON = register("stone_button", new Item(new Item.Properties().stacksTo(64)));
    public static final Item STRING = register("string", new Item(new Item.Properties().stacksTo(64)));
    public static final Item SUGAR = register("sugar", new Item(new Item.Properties().stacksTo(64)));
    public static final Item SUSPICIOUS_STEW = food("suspicious_stew", 6, 0.6f, true, 1);
    public static final Item SWEET_BERRIES = food("sweet_berries", 2, 0.1f, false, 64);
    public static final Item TROPICAL_FISH = food("tropical_fish", 1, 0.1f, false, 64);
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties().stacksTo(64)));
    public static final Item WHITE_WOOL = register("white_wool", new Item(new Item.Properties().stacksTo(64)));

    /**
     * Food gets only nutrition, saturation and the always-edible flag; the game's foods also carry
     * effects, such as poison from pufferfish or regeneration from golden apples, and fast eating
     * for dried kelp.
     */
    private static Item food(String id, int nutrition, float saturationModifier, boolean alwaysEdible, int maxStackSize) {
        FoodProperties.Builder food = new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier);
        if (alwaysEdible) food.alwaysEdible();
        return register(id, new Item(new Item.Properties().stacksTo(maxStackSize).food(food.build())));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
