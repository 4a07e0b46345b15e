package com.miroto.mod.food;

import com.miroto.mod.gym.Gym;
import com.miroto.mod.item.WeightItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Calorie value per edible item. Vanilla foods listed below get explicit values (some negative,
 * some zero); the cream puff and gym items have their own values; any other food falls back to
 *
 * <pre>
 *   value = Math.max(50, (int) (nutrition * (saturation + 0.5) * 40))
 * </pre>
 *
 * Anything without {@code FoodProperties} that isn't listed counts as 0.
 */
public final class FoodCalorieValues {

    /**
     * Explicit values for items listed here override every other source below.
     */
    private static final Map<Item, Integer> CALORIES = new HashMap<>();

    static {
        put(-200, Items.KELP);                                                // hollow raw vegetable
        put(-100, Items.APPLE, Items.MELON_SLICE, Items.CARROT, Items.BEETROOT, // light and virtuous
                Items.SWEET_BERRIES, Items.GLOW_BERRIES, Items.DRIED_KELP, Items.CHORUS_FRUIT);
        put(0, Items.MUSHROOM_STEW, Items.SUSPICIOUS_STEW, Items.BEETROOT_SOUP, // bland or harmful stuff
                Items.SPIDER_EYE, Items.POISONOUS_POTATO, Items.PUFFERFISH, Items.TROPICAL_FISH);
        put(150, Items.POTATO);                                               // sneaky starch
        put(180, Items.BAKED_POTATO);                                         // a real meal
        put(200, Items.COOKED_CHICKEN, Items.COOKED_RABBIT);                  // cooked protein
        put(220, Items.RABBIT_STEW, Items.COOKED_COD, Items.COOKED_SALMON, Items.COOKED_MUTTON);
        put(250, Items.ROTTEN_FLESH);                                         // meaty, but eww
        put(270, Items.BREAD);                                                // the baseline meal
        put(290, Items.COOKIE);                                               // carbs, gimme more carbs
        put(330, Items.PUMPKIN_PIE);                                          // dessert
        put(340, Items.GOLDEN_CARROT, Items.HONEY_BOTTLE);
        put(370, Items.CHICKEN, Items.COD, Items.SALMON, Items.RABBIT);       // raw meat and fish
        put(400, Items.BEEF, Items.PORKCHOP, Items.MUTTON);                   // red meat
        put(440, Items.COOKED_BEEF, Items.COOKED_PORKCHOP);                   // proper steak
        put(350, Items.CAKE);                                                 // the whole cake
        put(580, Items.GOLDEN_APPLE);                                         // concentrated everything
        put(850, Items.ENCHANTED_GOLDEN_APPLE);                               // the richest of all
    }

    private static void put(int value, Item... items) {
        // If an item is listed twice, the later value wins.
        for (Item item : items) CALORIES.put(item, value);
    }

    /** Calories one consumption of this item adds. 0 = not food. */
    public static int getCalories(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        Item item = stack.getItem();

        Integer explicit = CALORIES.get(item);
        if (explicit != null) return explicit;

        // the mod's own cream puff has a fixed value
        if (item == WeightItems.CREAM_PUFF.get()) return 450;

        // gym items report their own calories; a negative result means it isn't one
        int gym = Gym.calories(item);
        if (gym >= 0) return gym;

        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) return 0;

        // Nutrition 4 with saturation 0.3 gives 4 * 0.8 * 40 = 128. Weak foods are lifted to a
        // floor of 50.
        return Math.max(50, (int) (food.nutrition() * (food.saturation() + 0.5F) * 40F));
    }
}
