/*
 * A small food item that carries a fixed multiplier. Eating it gives 2 nutrition and 0.1
 * saturation, and the multiplier is read by other code through multiplier().
 */
package com.miroto.mod.item;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * A cookie that scales the eater's next meal by its multiplier (2.0 counts double, 0.5 half).
 * WeightEventHandler sets the multiplier when one is eaten.
 */
public class WeightCookieItem extends Item {

    private final float multiplier;

    public WeightCookieItem(float multiplier, Properties props) {
        super(props.food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1f).build()));
        this.multiplier = multiplier;
    }

    public float multiplier() {
        return multiplier;
    }
}
