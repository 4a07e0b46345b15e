/*
 * A throwable entity that carries a food stack and, when it strikes a server player, feeds that
 * food to them and adds its calories to the weight system. Feeding happens in onHitEntity, which
 * the vanilla onHit dispatch reaches through super.onHit before this class's onHit runs. After
 * that, onHit spawns splat particles and discards the entity on the server for any kind of impact,
 * so each projectile acts at most once.
 */
package com.miroto.mod.entity;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.block.WeightBlocks;
import com.miroto.mod.event.WeightEventHandler;
import com.miroto.mod.food.FoodCalorieValues;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A thrown food item. Hitting a player feeds that food to them:
 *
 * <ul>
 *   <li>hunger + saturation restored from the food's properties</li>
 *   <li>calories added via the weight handler</li>
 *   <li>a short slowness effect</li>
 *   <li>rotten flesh specifically: also applies hunger</li>
 * </ul>
 *
 * On any impact it splats into item particles and vanishes.
 */
public class FoodProjectile extends ThrowableItemProjectile {

    public FoodProjectile(EntityType<? extends FoodProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * The superclass places the projectile at the thrower. setItem makes this the stack that
     * getItem returns later for calories, food properties and the particle texture.
     */
    public FoodProjectile(Level level, LivingEntity thrower, ItemStack food) {
        super(WeightBlocks.FOOD_PROJECTILE.get(), thrower, level);
        setItem(food);
    }

    @Override
    protected Item getDefaultItem() {
        // Fallback stack when none has been set, for example when the entity is built from its
        // type through the two-argument constructor.
        return Items.PUMPKIN_PIE;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        // Only server players are fed; mobs and client-side copies get nothing here but still
        // splat in onHit.
        if (!(hit.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack food = getItem();
        // Null for a stack with no food properties; then hunger and saturation are skipped, but
        // calories, the advancement and slowness still apply.
        FoodProperties props = food.getFoodProperties(player);

        if (props != null) {
            player.getFoodData().eat(props);
        }
        WeightEventHandler.consumeCalories(player, FoodCalorieValues.getCalories(food));
        WeightAdvancements.grant(player, "chef_fed");
        // Amplifier 1 is Slowness II, lasting 60 ticks (3 seconds at 20 ticks per second).
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));

        if (food.is(Items.ROTTEN_FLESH)) {
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 100, 0));
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_EAT,
                SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // The client side does nothing here; the server-side discard removes the entity for every
        // viewer.
        if (level() instanceof ServerLevel sl) {
            // Splat: item-crack particles on impact, then vanish.
            sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, getItem()),
                    getX(), getY(), getZ(), 10, 0.15, 0.15, 0.15, 0.08);
            sl.playSound(null, blockPosition(), SoundEvents.SLIME_SQUISH_SMALL,
                    SoundSource.NEUTRAL, 1.0F, 1.2F);
            // Removing it on the first hit of any kind stops a single throw from feeding twice or
            // lingering on a block.
            discard();
        }
    }
}
