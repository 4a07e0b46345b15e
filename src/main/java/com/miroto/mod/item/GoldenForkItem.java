/*
 * Off-hand utility item that raises saturation after a meal. holdsFork checks only the off-hand
 * slot. The nested Events handler runs server-side on each finished item use by a player holding
 * the fork and tops up saturation based on the food's nutrition value.
 */
package com.miroto.mod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

public class GoldenForkItem extends Item {

    public GoldenForkItem(Properties props) {
        super(props.stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    /**
     * Only the off hand counts; a fork in the main hand returns false.
     */
    public static boolean holdsFork(LivingEntity e) {
        return e.getOffhandItem().getItem() instanceof GoldenForkItem;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("In the off hand: eat 40% faster,").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("and meals fill you up more").withStyle(ChatFormatting.GRAY));
    }

    /** Event-bus subscriber that adds the fork's saturation bonus when a meal is finished */
    public static class Events {

        @SubscribeEvent
        public void onFinish(LivingEntityUseItemEvent.Finish event) {
            // Limited to players on the logical server, where food data is authoritative.
            if (!(event.getEntity() instanceof Player p) || p.level().isClientSide) return;
            if (!holdsFork(p)) return;
            FoodProperties food = event.getItem().getFoodProperties(p);
            // Finished uses of non-food items, such as potions or bows, have no food properties
            // and are ignored.
            if (food == null) return;
            FoodData data = p.getFoodData();
            // Bonus is 0.5 plus one fifth of nutrition, capped at the current food level. For
            // example, with nutrition 8, saturation 10 and food level 20, the result is 10 + 0.5 +
            // 1.6 = 12.1. With food level 11, it is capped to 11.
            data.setSaturation(Math.min(data.getFoodLevel(),
                    data.getSaturationLevel() + 0.5f + food.nutrition() * 0.2f));
        }

    }
}
