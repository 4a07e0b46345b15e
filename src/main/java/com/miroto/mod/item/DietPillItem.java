/*
 * A food item with no nutrition that can be eaten at any hunger level. When a server player
 * finishes eating it, Possession.end is called with true before vanilla consumption runs.
 */
package com.miroto.mod.item;

import com.miroto.mod.event.Possession;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An edible pill; swallowed by a possessed player it drives the Gluttony Spirit out. */
public class DietPillItem extends Item {

    public DietPillItem(Properties props) {
        // alwaysEdible lets a full player eat it anyway; zero nutrition and saturation mean it
        // adds no food.
        super(props.food(new FoodProperties.Builder().nutrition(0).saturationModifier(0f).alwaysEdible().build()));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // end() does nothing for a player who is not possessed.
        if (entity instanceof ServerPlayer sp) {
            Possession.end(sp, true);
        }
        // The parent call consumes the stack and applies the empty food values, after possession
        // has been handled.
        return super.finishUsingItem(stack, level, entity);
    }
}
