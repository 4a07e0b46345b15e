/*
 * Registers one particle type, snore, in the mod's namespace through a deferred register that
 * MiroTo attaches to the mod bus.
 */
package com.miroto.mod;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class WeightParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, MiroTo.MODID);

    /**
     * The false argument is overrideLimiter, so this particle obeys the client's particle setting
     * and its limits instead of always spawning.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SNORE =
            PARTICLES.register("snore", () -> new SimpleParticleType(false));

    public static void register(net.neoforged.bus.api.IEventBus modEventBus) {
        PARTICLES.register(modEventBus);
    }
}
