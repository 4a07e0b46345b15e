/*
 * Registers a metabolism mob effect and three potions that carry it under the "miroto" namespace,
 * and adds their brewing recipes. register must receive the mod event bus so both deferred
 * registers are filled; the brewing listener goes on the game event bus. While the effect is
 * active on a server player, each tick burns calories through the weight capability, adds exercise
 * and adds food exhaustion.
 */
package com.miroto.mod.effect;

import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.event.Exercise;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class WeightEffects {

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, "miroto");
    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(BuiltInRegistries.POTION, "miroto");

    // Metabolism: burns calories and adds exercise every tick while active.
    public static final DeferredHolder<MobEffect, MetabolismEffect> METABOLISM =
            EFFECTS.register("metabolism", MetabolismEffect::new);

    /**
     * Durations are in ticks at 20 per second; all three potions share the base name "metabolism".
     */
    public static final DeferredHolder<Potion, Potion> METABOLISM_POTION =
            POTIONS.register("metabolism",
                    () -> new Potion("metabolism", new MobEffectInstance(METABOLISM, 3600)));
    public static final DeferredHolder<Potion, Potion> LONG_METABOLISM_POTION =
            POTIONS.register("long_metabolism",
                    () -> new Potion("metabolism", new MobEffectInstance(METABOLISM, 9600)));
    /**
     * Amplifier 1 doubles the per-tick rates for half the base duration, so both burn the same
     * total: 3600 * 0.5 = 1800 calories versus 1800 * 1.0 = 1800.
     */
    public static final DeferredHolder<Potion, Potion> STRONG_METABOLISM_POTION =
            POTIONS.register("strong_metabolism",
                    () -> new Potion("metabolism", new MobEffectInstance(METABOLISM, 1800, 1)));

    public static void register(IEventBus modEventBus) {
        EFFECTS.register(modEventBus);
        POTIONS.register(modEventBus);
        // The brewing event is posted on the game bus rather than the mod bus, so the listener is
        // added there.
        NeoForge.EVENT_BUS.addListener(WeightEffects::onRegisterBrewing);
    }

    /** Brewing chain: awkward potion + dried kelp gives metabolism (3 min); redstone
     * extends it to 8 min and glowstone gives the strong variant (1:30). */
    private static void onRegisterBrewing(RegisterBrewingRecipesEvent event) {
        PotionBrewing.Builder builder = event.getBuilder();
        builder.addMix(Potions.AWKWARD, Items.DRIED_KELP, METABOLISM_POTION);
        builder.addMix(METABOLISM_POTION, Items.REDSTONE, LONG_METABOLISM_POTION);
        builder.addMix(METABOLISM_POTION, Items.GLOWSTONE_DUST, STRONG_METABOLISM_POTION);
    }

    /** Applies every tick: 0.5 calories burned and 0.1 exercise per amplifier
     * level, plus a little food exhaustion. */
    public static class MetabolismEffect extends MobEffect {
        public MetabolismEffect() {
            super(MobEffectCategory.BENEFICIAL, 0x9BE35A);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Only server players are affected; other entities carry the effect with no change.
            if (entity instanceof ServerPlayer player) {
                // Rates scale with power = amplifier + 1, so the strong potion burns 1.0 calories,
                // adds 0.2 exercise and adds 0.01 exhaustion per tick.
                int power = amplifier + 1;
                WeightCapability.getWeightData(player)
                        .ifPresent(data -> data.burnCalories(0.5f * power));
                Exercise.add(player, 0.1f * power);
                player.causeFoodExhaustion(0.005f * power);
            }
            // Returning true keeps the effect active.
            return true;
        }
    }
}
