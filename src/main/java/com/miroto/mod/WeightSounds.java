/*
 * Registers the burp sound event in the mod's namespace through a deferred register that MiroTo
 * attaches to the mod bus.
 */
package com.miroto.mod;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class WeightSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, MiroTo.MODID);

    /**
     * A variable-range event's audible distance scales with the volume it is played at. The id
     * miroto:burp must have a matching entry in the mod's sounds.json for any file to play.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BURP = SOUND_EVENTS.register("burp",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath(MiroTo.MODID, "burp")));

    public static void register(net.neoforged.bus.api.IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}
