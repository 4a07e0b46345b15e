package com.miroto.mod.gym;

import com.miroto.mod.event.Physique;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Gym food item, eaten or drunk depending on the drink flag; finishing it on
 * the server reports it to the gym rewards.
 */
public class GymFood extends Item {
    private final boolean drink;

    public GymFood(Item.Properties props, boolean drink) {
        super(props);
        this.drink = drink;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return drink ? UseAnim.DRINK : UseAnim.EAT;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only server players get the strength bonus and the reward report; clients and other mobs
        // just eat. super runs last to apply the food and shrink the stack.
        if (entity instanceof ServerPlayer sp) {
            // The protein shake also builds strength.
            if (this == com.miroto.mod.gym.Gym.PROTEIN_SHAKE.get()) {
                Physique.strength(sp, 0.6f);
            }
            GymRewards.ateFastFood(sp, this);
        }
        return super.finishUsingItem(stack, level, entity);
    }
}
