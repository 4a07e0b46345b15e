/*
 * Defines a ranged illager that throws a random food from THROWN as a FoodProjectile, in an arc,
 * at its target. It targets players, and it retaliates against attackers other than raiders,
 * alerting others when it does. It spawns holding a pumpkin pie. Its aggressive flag follows
 * whether it has a target. It gets no raid buffs, and it plays the vindicator's celebrate sound.
 */
package com.miroto.mod.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A raiding illager that fights by throwing food (FoodProjectile) at its target.
 */
public class ChefIllager extends AbstractIllager implements RangedAttackMob {

    /** What the chef throws; rotten flesh also brings hunger (FoodProjectile). */
    private static final Item[] THROWN = {
            Items.PUMPKIN_PIE, Items.BREAD, Items.COOKIE, Items.CAKE, Items.ROTTEN_FLESH
    };

    public ChefIllager(EntityType<? extends ChefIllager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 24 health is twelve hearts; the 16-block follow range bounds how far away a target can
        // be picked.
        return Monster.createMonsterAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void registerGoals() {
        // These goals are added after whatever the parent registers.
        super.registerGoals();
        // Priority 0 keeps the chef swimming above any other movement goal.
        goalSelector.addGoal(0, new FloatGoal(this));
        // Speed modifier 1.0, one throw every 30 ticks, and a 12-block attack radius.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 30, 12.0f));
        // Attacks from other Raider mobs are ignored, and the other mobs are alerted to the
        // attacker.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class).setAlertOthers());
        // The true flag requires line of sight before a player becomes the target.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Spawns with a pie in hand: the renderer draws the main-hand item while the chef is aggressive. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type,
                                        SpawnGroupData data) {
        // The pie goes in the main hand before the parent's spawn setup runs.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.PUMPKIN_PIE));
        return super.finalizeSpawn(level, difficulty, type, data);
    }

    @Override
    protected void customServerAiStep() {
        // The renderer shows the food in hand only while the chef is after someone.
        setAggressive(getTarget() != null);
        // The flag is refreshed each server AI step, before the parent step runs.
        super.customServerAiStep();
    }

    /** Throws one of the foods in an arc at the target. */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // The index is picked uniformly from 0 to THROWN.length - 1, so each food is equally
        // likely.
        FoodProjectile food = new FoodProjectile(level(), this, new ItemStack(THROWN[getRandom().nextInt(THROWN.length)]));
        double dx = target.getX() - getX();
        // Aims at one third of the target's height, measured from where the projectile starts.
        double dy = target.getY(0.3333) - food.getY();
        double dz = target.getZ() - getZ();
        // The lift grows with horizontal distance: a target 10 blocks away adds 2 to the upward
        // aim.
        double arc = Math.sqrt(dx * dx + dz * dz) * 0.2;
        // Speed 1.2 with an inaccuracy of 6.0.
        food.shoot(dx, dy + arc, dz, 1.2F, 6.0F);
        playSound(SoundEvents.SNOWBALL_THROW, 1.0F, 0.8F);
        // Added to the level after its velocity is set.
        level().addFreshEntity(food);
    }

    /**
     * Left empty, so raid waves give the chef nothing extra.
     */
    @Override
    public void applyRaidBuffs(ServerLevel level, int wave, boolean unused) {
    }

    @Override
    public SoundEvent getCelebrateSound() {
        return SoundEvents.VINDICATOR_CELEBRATE;
    }
}
